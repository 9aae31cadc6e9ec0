package com.valtaria.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtaria.constant.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

public class BaseActivity extends AppCompatActivity {
    private static final long CLICK_INTERVAL = 1000;
    private long lastClickTime = -CLICK_INTERVAL;

    /**
     * True unless the last accepted click was under a second ago; a refused click does not
     * restart the second.
     */
    protected boolean singleClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** A spinner; back dismisses it, so a request that fails leaves no dead screen. */
    protected void showLoading() {
        ProgressDialog.show(this, null, "加载中…", true, true);
    }

    /**
     * Fetches article id (1 privacy, 2 user agreement) from the server off the UI thread and
     * shows it in a dialog; a failure shows its message.
     */
    protected void showArticle(int id) {
        final String url = AppConfig.SERVER_URL + "/article/" + id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
                    final String html = scanner.useDelimiter("\\A").next();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(BaseActivity.this)
                                    .setMessage(Html.fromHtml(html))
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                } catch (final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
