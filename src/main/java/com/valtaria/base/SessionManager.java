/*
 * Persists the signed-in user as a Gson JSON string under one key of the private "session"
 * preferences file, and reads it back into a UserVo.
 */
package com.valtaria.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtaria.util.HttpUtil;
import com.valtaria.vo.UserVo;

/**
 * Keeps the signed-in user in SharedPreferences.
 */
public class SessionManager {
    private static final String KEY_USER = "user";
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public UserVo getUser() {
        String json = preferences.getString(KEY_USER, null);
        // A key that was never stored yields null, meaning no one is signed in.
        return json == null ? null : HttpUtil.GSON.fromJson(json, UserVo.class);
    }

    public void setUser(UserVo user) {
        preferences.edit().putString(KEY_USER, HttpUtil.GSON.toJson(user)).apply();
    }
}
