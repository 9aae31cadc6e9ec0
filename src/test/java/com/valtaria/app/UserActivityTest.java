/*
 * Checks the profile screen, UserActivity, against the test server. It covers the user's fields
 * and round avatar, the privacy and agreement articles, and closing the account. Tests sign in
 * through the shared test base before setting the activity up, and wait for anything that arrives
 * over the network. The account test follows the path from the close control through a
 * confirmation alert and a progress dialog to the login screen. It then asks the server again to
 * show that the account is gone.
 */
package com.valtaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaria.AppTestBase;
import com.valtaria.base.ResponseVo;
import com.valtaria.constant.AppConfig;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.HttpCallback;
import com.valtaria.util.HttpUtil;
import com.valtaria.vo.UserVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends AppTestBase {

    private static String text(UserActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Taps the control and waits for the server's article to show. */
    public static String article(View control) throws Exception {
        // The alert that was latest before the tap, which may be null, is kept so the wait ends
        // only when a different alert becomes the latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        control.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * NATIVE graphics mode draws real pixels into bitmaps, and the alpha checks on the avatar
     * below depend on that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsTheUserAndBackCloses() throws Exception {
        UserVo user = signIn();
        UserActivity profile = Robolectric.setupActivity(UserActivity.class);
        assertEquals("昵称：" + user.getNickname(), text(profile, R.id.nickname));
        assertEquals("UID：" + user.getId(), text(profile, R.id.uid));
        // The expected date is today's in yyyy-MM-dd form, so this holds only for a user
        // registered on the day the test runs.
        assertEquals("注册时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(profile, R.id.tvTime));
        assertEquals("版本号：1.0.0", text(profile, R.id.tvVersion));

        ImageView avatar = profile.findViewById(R.id.avatar);
        await(() -> avatar.getDrawable() != null);
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // An unsigned shift right by 24 keeps only the alpha byte. A transparent corner gives 0
        // and an opaque centre gives 0xFF (0xFFFF8F00 >>> 24 = 0xFF), which shows the avatar was
        // cropped round rather than drawn square.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);

        profile.findViewById(R.id.back).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void privacyAndAgreementShowTheirArticles() throws Exception {
        signIn();
        UserActivity profile = Robolectric.setupActivity(UserActivity.class);
        // Each article's message starts with its heading, and that is how the two controls are
        // told apart.
        assertTrue(article(profile.findViewById(R.id.privacy)).startsWith("隐私政策"));
        assertTrue(article(profile.findViewById(R.id.agreement)).startsWith("用户协议"));
    }

    @Test
    public void closingTheAccountRemovesItAndReturnsToLogin() throws Exception {
        signIn();
        // With the flags as this test finds them, the close-account control is hidden; turning
        // isAd off shows it.
        assertEquals(View.GONE, Robolectric.setupActivity(UserActivity.class).findViewById(R.id.user_close).getVisibility());

        AppConfig.isAd = false;
        UserActivity profile = Robolectric.setupActivity(UserActivity.class);
        View close = profile.findViewById(R.id.user_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming posts work to the main looper, so the looper is idled before checking for the
        // progress dialog shown while the close request runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The login screen starts only after the server answers, so the test waits for a started
        // intent; FLAG_ACTIVITY_CLEAR_TOP must be its only flag.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());

        // the server holds the account no more
        String[] failure = new String[1];
        // Once the account is gone, a second close request is refused with 用户不存在. The one-element
        // array lets the callback pass the message to the waiting lambda, which can only capture
        // effectively final locals.
        HttpUtil.getInstance().post(profile, "/user/user/close", null, new HttpCallback() {
            public void onSuccess(ResponseVo res) {
            }

            public void onFailed(Throwable ex) {
                failure[0] = ex.getMessage();
            }

            public void onFinish(ResponseVo res) {
            }
        });
        await(() -> failure[0] != null);
        assertEquals("用户不存在", failure[0]);
    }
}
