/*
 * Robolectric tests of the sign-in screen against AppServer: a successful login stores the
 * returned user and starts MainActivity, a repeated login keeps the same user id, and with the
 * server stopped a toast appears while no activity starts and no user is stored.
 */
package com.valtaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtaria.AppTestBase;
import com.valtaria.base.SessionManager;
import com.valtaria.quweileyuan.R;
import com.valtaria.vo.UserVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresTheServersUserAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        // The answer comes from another thread, so await idles the looper until the start of home
        // is recorded.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        // getNextStartedActivity consumes the recorded start, so the second await waits for a new
        // one.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserVo user = new SessionManager(login).getUser();
        assertEquals("玩家" + user.getId(), user.getNickname());

        // a second login carries the stored id and gets the same user back
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(user.getId(), new SessionManager(login).getUser().getId());
    }

    @Test
    public void withNoServerTheFailureShowsAndLoginStays() throws Exception {
        // Stopping the server first makes the connection fail, which reaches onFailed.
        server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new SessionManager(login).getUser());
    }
}
