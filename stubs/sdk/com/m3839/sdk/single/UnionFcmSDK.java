package com.m3839.sdk.single;

import android.app.Activity;

/**
 * Stand-in for the HYKB channel's anti-addiction SDK, which is not to be had here. The check stays
 * in force: no anti-addiction service is reachable, so initSDK always answers with a refusal.
 */
public class UnionFcmSDK {
    /** Neither 100 (passed) nor 2005 (leave at once): the app shows the message. */
    public static final int CODE_UNREACHABLE = 1001;

    public static void initSDK(Activity activity, UnionFcmParam param, UnionFcmListener listener) {
        listener.onFcm(CODE_UNREACHABLE, "无法连接防沉迷服务，请稍后再试");
    }

    /** Signs nobody in: only a passed check (code 100) leads here, and this stand-in never passes. */
    public static void getUser() {
    }
}
