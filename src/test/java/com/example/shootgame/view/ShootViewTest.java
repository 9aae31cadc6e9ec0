/*
 * Robolectric tests of the shooting game on the home screen. Each test signs in, opens
 * MainActivity and lets the first targets appear, then drives ShootView through touches on the
 * arrows, clicks on start, direct draw calls and its package-visible fields. Idling the main
 * looper advances game time, while Thread.sleep gives real time to the view's Timer thread, whose
 * moves run once the looper idles.
 */
package com.example.shootgame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtaria.AppTestBase;
import com.valtaria.app.MainActivity;
import com.valtaria.quweileyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShootViewTest extends AppTestBase {
    private MainActivity home;
    private ShootView shootView;
    private Canvas canvas;

    @Before
    public void openHome() throws Exception {
        signIn();
        home = Robolectric.setupActivity(MainActivity.class);
        shootView = home.findViewById(R.id.shootView);
        idle(Duration.ofMillis(20)); // the first targets appear
        // A bitmap canvas the size of the laid-out view lets tests call draw, which is where the
        // hit checks run.
        canvas = new Canvas(Bitmap.createBitmap(shootView.getWidth(), shootView.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void hold(int id, long millis) throws InterruptedException {
        View arrow = home.findViewById(id);
        // Real sleep between down and up gives the poll thread time to tick while the arrow is
        // held.
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(millis);
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Thread.sleep(20); // a tick under way ends
        idle(Duration.ZERO); // the moves run on the UI thread
    }

    @Test
    public void holdingAnArrowMovesTheRocket() throws Exception {
        int start = shootView.rocketLeft;
        hold(R.id.ivLeft, 100);
        int left = shootView.rocketLeft;
        assertTrue(left < start);
        Thread.sleep(50);
        idle(Duration.ZERO);
        // After release the rocket must stay put, showing the poll stopped moving it.
        assertEquals(left, shootView.rocketLeft);
        hold(R.id.ivRight, 100);
        assertTrue(shootView.rocketLeft > left);
    }

    @Test
    public void closingTheScreenEndsItsTouchPoll() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> polls = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !before.contains(t)) polls.add(t);
        }
        assertEquals(1, polls.size());
        screen.destroy();
        Thread poll = polls.iterator().next();
        // Destroying the screen must end its poll thread within a second.
        poll.join(1000);
        assertFalse(poll.isAlive());
    }

    @Test
    public void aLevelCountsDownFiresCountsHitsAndEnds() throws Exception {
        home.findViewById(R.id.ivStart).performClick();
        idle(Duration.ofSeconds(2));
        // Two seconds into a 10-second level the timer shows 8, and the level needs three hits.
        assertEquals("8", text(R.id.tvTime));
        assertEquals("通关数:3", text(R.id.tvTips1));

        // the shot fired at 8 climbs through the middle target
        for (int i = 0; i < 400 && shootView.guai2Pos1Image != null; i++) {
            // Draw checks the hit each frame while the sleep and idle let the shot climb; 400
            // frames cap the wait.
            shootView.draw(canvas);
            Thread.sleep(5);
            idle(Duration.ZERO);
        }
        assertNull(shootView.guai2Pos1Image);
        // The hit count reaches the text through a posted callback, so the looper is idled before
        // reading it.
        idle(Duration.ZERO);
        assertEquals("击中数:1", text(R.id.tvTips));
        assertNotNull(shootView.mAnimDestRect); // the explosion played over it

        // Nine more seconds pass the level's end: one hit of three fails it, level 2 shows, and
        // the countdown has grown from 10 to 13.
        idle(Duration.ofSeconds(9));
        assertEquals("第2关", text(R.id.tvLevel));
        assertEquals(13, ShootView.countDownSecond);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvResult).getVisibility());
        assertEquals("很遗憾，通关失败！", text(R.id.tvResult));
    }

    @Test
    public void aLevelPassesWithItsHitsAndTheNextNeedsOneMore() {
        // Two rounds: three booms pass level 1, but the same three fail level 2, which needs one
        // more hit.
        for (int level = 1; level <= 2; level++) {
            home.findViewById(R.id.ivStart).performClick();
            for (int hit = 0; hit < 3; hit++) {
                // Calling startPlayBoom directly counts a hit without any shot reaching a target.
                shootView.startPlayBoom(0, 0);
            }
            // countDownSecond is read after the click, so the idle covers this level's full length
            // plus one second.
            idle(Duration.ofSeconds(ShootView.countDownSecond + 1));
            assertEquals(level == 1 ? "恭喜通关成功！" : "很遗憾，通关失败！", text(R.id.tvResult));
        }
    }

    @Test
    public void onlyAnOverlapHitsAndTargetsRespawnWhenAllAreGone() {
        Rect target = shootView.mGuai1DestRect;
        // The shot's top equals the target's bottom, so the rectangles only touch; the one-pixel
        // offset below makes them share a row.
        shootView.mBoomDestRect = new Rect(target.left + 1, target.bottom, target.left + 31, target.bottom + 24);
        shootView.draw(canvas);
        assertNotNull(shootView.guai1Image); // touching the edge is no hit

        shootView.mBoomDestRect.offset(0, -1);
        shootView.draw(canvas);
        assertNull(shootView.guai1Image);

        // the other two targets go too: one new target comes
        shootView.guai2Pos1Image = null;
        shootView.guai3Pos2Image = null;
        // With all three targets gone, a quarter second of idling is enough for a single
        // replacement to spawn.
        idle(Duration.ofMillis(250));
        int alive = 0;
        // Counts every target slot, three kinds at three positions, to prove exactly one came
        // back.
        for (Bitmap b : new Bitmap[] {shootView.guai1Image, shootView.guai1Pos1Image, shootView.guai1Pos2Image,
                shootView.guai2Image, shootView.guai2Pos1Image, shootView.guai2Pos2Image,
                shootView.guai3Image, shootView.guai3Pos1Image, shootView.guai3Pos2Image}) {
            alive += b == null ? 0 : 1;
        }
        assertEquals(1, alive);
    }
}
