package com.valtaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.shootgame.view.ShootView;
import com.valtaria.app.LoginActivity;
import com.valtaria.base.SessionManager;
import com.valtaria.constant.AppConfig;
import com.valtaria.quweileyuan.R;
import com.valtaria.server.AppServer;
import com.valtaria.vo.UserVo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for each test, points the app at it and puts the channel switches
 * back to their defaults.
 */
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        AppConfig.SERVER_URL = server.url();
        AppConfig.isAd = true;
        AppConfig.isYsdk = false;
        ShootView.countDownSecond = 10;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in as a person would, through the launcher's button. */
    protected UserVo signIn() throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        SessionManager session = new SessionManager(login);
        await(() -> session.getUser() != null);
        return session.getUser();
    }
}
