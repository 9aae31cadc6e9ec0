/*
 * Checks which HttpUtil callbacks a post calls, and in what order, against the test server from
 * the shared base. The helper records each callback as a string and waits until two have arrived:
 * the outcome, then onFinish. One test runs three posts in a row on the same server and stops the
 * server before the last one.
 */
package com.valtaria.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valtaria.AppTestBase;
import com.valtaria.base.ResponseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest extends AppTestBase {

    /** The callbacks a post answers with, in order. */
    private List<String> post(String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        HttpUtil.getInstance().post(app, path, null, new HttpCallback() {
            public void onSuccess(ResponseVo res) {
                calls.add("success " + res.getCode());
            }

            public void onFailed(Throwable ex) {
                calls.add("failed");
            }

            public void onFinish(ResponseVo res) {
                // onFinish records the server's msg, or "no answer" when no response was parsed
                // and res is null.
                calls.add("finish " + (res == null ? "no answer" : res.getMsg()));
            }
        });
        await(() -> calls.size() == 2);
        return calls;
    }

    @Test
    public void eachOutcomeReachesItsCallbackThenFinish() throws Exception {
        assertEquals(List.of("success 0", "finish ok"), post("/user/user/login"));
        // no stored user: the server holds no such account
        assertEquals(List.of("failed", "finish 用户不存在"), post("/user/user/close"));
        // With the server stopped, no response arrives, so onFailed runs and onFinish gets null.
        server.stop();
        assertEquals(List.of("failed", "finish no answer"), post("/user/user/login"));
    }
}
