/*
 * Builds and shows a two-button AlertDialog whose confirm and close buttons forward to the given
 * AlertCallback; the short overload makes the dialog cancelable.
 */
package com.valtaria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm button (confirm()) and a close button (close()).
 */
public class Alert {

    public static void show(Context context, String msg, AlertCallback callback) {
        show(context, msg, true, callback);
    }

    /**
     * When cancelable is true, back dismisses the dialog and neither callback method runs.
     */
    public static void show(Context context, String msg, boolean cancelable, final AlertCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback must be non-null; each button calls into it.
                        callback.confirm();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.close();
                    }
                })
                .show();
    }
}
