/*
 * Sends JSON POSTs to the app's server. post copies the params, adds the stored user's id and runs
 * the request on a new thread; answer then posts one runnable to the main looper that chooses
 * onFailed or onSuccess from the transport error and the response code, and calls onFinish last.
 * The shared GSON instance also writes and reads stored users.
 */
package com.valtaria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtaria.base.ResponseVo;
import com.valtaria.base.SessionManager;
import com.valtaria.constant.AppConfig;
import com.valtaria.vo.UserVo;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts JSON to the app's server off the UI thread and answers on the UI thread.
 */
public class HttpUtil {
    /** The server's JSON, dates included. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * One shared instance; it keeps no per-request state, so concurrent posts don't share data.
     */
    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Posts params (may be null) to AppConfig.SERVER_URL + path, with the stored user's id as
     * userId so the server knows whose account it is.
     */
    public void post(Context context, String path, Map<String, Object> params, final HttpCallback callback) {
        // Copying leaves the caller's map untouched when userId is added.
        final Map<String, Object> body = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        UserVo user = new SessionManager(context).getUser();
        if (user != null) {
            // An existing userId entry in params is overwritten.
            body.put("userId", user.getId());
        }
        final String url = AppConfig.SERVER_URL + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseVo res = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                    // An HTTP error status of 400 or above makes getInputStream throw, so the
                    // catch reports it as a failure instead of a parsed response.
                    try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        res = GSON.fromJson(in, ResponseVo.class);
                    }
                } catch (Exception e) {
                    // Any exception, including unparsable JSON, becomes the error, and res stays
                    // null.
                    error = e;
                }
                answer(callback, res, error);
            }
        }).start();
    }

    private void answer(final HttpCallback callback, final ResponseVo res, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailed(error);
                } else if (res.getCode() == 0) {
                    callback.onSuccess(res);
                } else {
                    callback.onFailed(new Exception(res.getMsg()));
                }
                // onFinish runs after either branch, with a null res when the request itself
                // failed.
                callback.onFinish(res);
            }
        });
    }
}
