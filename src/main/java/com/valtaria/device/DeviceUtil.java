package com.valtaria.device;

import android.content.Context;

import com.valtaria.util.UIUtils;

public class DeviceUtil {

    /** The screen width in pixels. */
    public static int getWidth(Context context) {
        return UIUtils.getScreenWidth(context);
    }
}
