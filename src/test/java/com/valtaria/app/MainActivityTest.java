/*
 * Drives MainActivity, the home screen, under Robolectric to check what it shows and what it
 * opens. Each test signs in through the shared test base before the activity is set up, because
 * the screen shows the signed-in user. Tests change the static AppConfig channel flags and then
 * set up a fresh activity, which reads the flags again. Dialogs and started screens are read back
 * through Robolectric shadows. The main looper is advanced by hand wherever a click's effect is
 * posted rather than immediate.
 */
package com.valtaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaria.AppTestBase;
import com.valtaria.constant.AppConfig;
import com.valtaria.quweileyuan.R;
import com.valtaria.vo.UserVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Signs in first, then runs the activity through create, start, resume and visible, so its
     * views and listeners are ready before a test touches them.
     */
    private MainActivity home() throws Exception {
        signIn();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * A missing id gives null from findViewById and a NullPointerException here, which fails the
     * test.
     */
    private static int visibility(MainActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void homeShowsTheStoredUserAndAvatar() throws Exception {
        UserVo user = signIn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);

        assertEquals(user.getNickname(), ((TextView) home.findViewById(R.id.nickname)).getText().toString());
        assertEquals("UID:" + user.getId(), ((TextView) home.findViewById(R.id.uid)).getText().toString());
        ImageView avatar = home.findViewById(R.id.ivAvatar);
        // The avatar is set after setup returns, so the test waits for a drawable before reading
        // its size.
        await(() -> avatar.getDrawable() != null);
        assertEquals(100, avatar.getDrawable().getIntrinsicWidth());
        assertEquals(100, avatar.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void channelSwitchesPickTheEntries() throws Exception {
        MainActivity home = home();
        // With the flags as this test finds them, all four entries (money, red packet, energy,
        // power) are shown.
        for (int id : new int[] {R.id.tvMoney, R.id.ivRedPacket, R.id.energy, R.id.ivPower}) {
            assertEquals(View.VISIBLE, visibility(home, id));
        }

        // With isYsdk set, energy and power stay but money and the red packet are hidden.
        AppConfig.isYsdk = true;
        home = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, visibility(home, R.id.energy));
        assertEquals(View.VISIBLE, visibility(home, R.id.ivPower));
        assertEquals(View.GONE, visibility(home, R.id.tvMoney));
        assertEquals(View.GONE, visibility(home, R.id.ivRedPacket));

        // With isAd off and isYsdk back off, all four entries are hidden; isAd stays off for the
        // rest of this test.
        AppConfig.isAd = false;
        AppConfig.isYsdk = false;
        home = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] {R.id.tvMoney, R.id.ivRedPacket, R.id.energy, R.id.ivPower}) {
            assertEquals(View.GONE, visibility(home, id));
        }
    }

    @Test
    public void hykbRefusalShowsItsMessageAndConfirmCloses() throws Exception {
        signIn();
        // With isYsdk set, setup runs the anti-addiction check, whose stub always refuses with
        // this message, and the home screen shows that message in an alert.
        AppConfig.isYsdk = true;
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法连接防沉迷服务，请稍后再试", shadowOf(alert).getMessage().toString());

        // close leaves home open
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An alert's button dismisses it through a message on the main looper, so the looper is
        // idled before the alert is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(home.isFinishing());

        // A fresh activity gives a fresh refusal alert, since the first is already closed; its
        // positive button finishes the home screen.
        home = Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileAreaAndWithdrawOpenTheirScreens() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.clId).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call below sees
        // only the intent from the withdraw tap.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any extra flag on the intent
        // fails this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, profile.getFlags());

        home.findViewById(R.id.ivWitdraw).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redPacketAndPowerOpenSizedDialogsOncePerSecond() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.ivRedPacket).performClick();
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble.isShowing());
        // 4/5 of the 320x470 screen; content: 376 - 248dp high, 0.97 of that wide
        assertEquals(256, bubble.getWindow().getAttributes().width);
        // Sizes are in pixels, which equal dp at Robolectric's default density: 320 × 4/5 = 256
        // wide, 470 × 4/5 = 376 high.
        assertEquals(376, bubble.getWindow().getAttributes().height);
        View content = bubble.findViewById(R.id.dialog_content);
        // Traced: 376 − 248 = 128 for the height, then 128 × 0.97 = 124.16, kept as 124 for the
        // width.
        assertEquals(128, content.getLayoutParams().height);
        assertEquals(124, content.getLayoutParams().width);

        // within the second after an accepted tap, taps are ignored and do not restart it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This tap comes 500 ms after the accepted red-packet tap, so it is dropped and the bubble
        // is still the latest dialog.
        home.findViewById(R.id.ivPower).performClick();
        assertSame(bubble, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This tap is 1000 ms after the accepted tap but only 500 ms after the dropped one, so it
        // goes through.
        home.findViewById(R.id.ivPower).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        // The bubble is closed once the recharge dialog opens.
        assertFalse(bubble.isShowing());
        assertTrue(recharge.isShowing());
        assertEquals("补充体力", ((TextView) ((ViewGroup) recharge.findViewById(R.id.dialog_content)).getChildAt(0)).getText().toString());

        // the dialog's own control closes it
        View content2 = recharge.findViewById(R.id.dialog_content);
        ((ViewGroup) content2.getParent()).getChildAt(1).performClick();
        assertFalse(recharge.isShowing());
    }
}
