/*
 * Robolectric tests of the account screen and its withdrawal log: amount selection, the withdraw
 * button's five-second lockout, the rules link that opens article 1, and the log list's rows and
 * height. Each test builds the activity with setupActivity, drives it through clicks and idles the
 * main looper to advance time.
 */
package com.valtaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaria.AppTestBase;
import com.valtaria.quweileyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AppTestBase {

    @Test
    public void tappingAnAmountSelectsItAlone() {
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        ViewGroup config = account.findViewById(R.id.config);
        // Four amount options, with the first selected when the screen opens.
        assertEquals(4, config.getChildCount());
        assertTrue(config.getChildAt(0).isSelected());

        // Clicking the third option must deselect the others and recolor them: white for the
        // selected one, #a45223 for the rest.
        config.getChildAt(2).performClick();
        for (int i = 0; i < 4; i++) {
            TextView item = (TextView) config.getChildAt(i);
            assertEquals(i == 2, item.isSelected());
            assertEquals(i == 2 ? Color.WHITE : Color.parseColor("#a45223"), item.getCurrentTextColor());
        }
    }

    @Test
    public void withdrawCountsDownFiveSecondsThenRestores() {
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        ImageView withdraw = account.findViewById(R.id.btn_withdraw);
        TextView countdown = account.findViewById(R.id.countdown);
        withdraw.performClick();
        // One second in, the button is disabled and dimmed by a color filter, and the text reads
        // four seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(withdraw.isEnabled());
        assertNotNull(withdraw.getColorFilter());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("倒计时4秒", countdown.getText().toString());

        // Four more seconds, five in all, re-enable the button, drop the filter and hide the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(withdraw.isEnabled());
        assertNull(withdraw.getColorFilter());
        assertEquals(View.INVISIBLE, countdown.getVisibility());
    }

    @Test
    public void rulesLinkShowsArticleOne() throws Exception {
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        // Article 1 is the privacy policy, so the text shown for the desc link starts with its
        // title.
        assertTrue(UserActivityTest.article(account.findViewById(R.id.desc)).startsWith("隐私政策"));
    }

    @Test
    public void logOpensWithFiveRowsSizedFromTheScreenWidth() {
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        account.findViewById(R.id.log).performClick();
        // The click only records the start of AccountLogActivity; the log is then built separately
        // to inspect it.
        assertEquals(AccountLogActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        AccountLogActivity log = Robolectric.setupActivity(AccountLogActivity.class);
        // 320 * 546 / 585 - 70dp
        assertEquals(228, log.findViewById(R.id.withdrawLog).getLayoutParams().height);
        ListView list = log.findViewById(R.id.listview);
        // Five log rows; the first shows a successful withdrawal of 0.3 at its formatted time,
        // with an icon.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现成功", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("2023-03-10 12:00", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        assertEquals("0.3", ((TextView) row.findViewById(R.id.withdraw_amount)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.image1)).getDrawable());
    }
}
