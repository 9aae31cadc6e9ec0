/*
 * An image view that turns raw touch events into a held or released signal for the one
 * ITouchCallback set on it, so a caller can act for as long as the view stays pressed.
 */
package com.example.shootgame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.shootgame.interfaces.ITouchCallback;

/**
 * An image that reports to its callback while it is held: true on press, false on release.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Null until setTouchCallback runs; while it is null, touches are still consumed but nothing
     * is reported.
     */
    private ITouchCallback mTouchCallback;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchCallback(ITouchCallback callback) {
        mTouchCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchCallback != null) {
            // getActionMasked drops the pointer index, so a second finger's pointer-down falls
            // through unreported; only the first press and the final release or cancel count.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchCallback.onTouchCallback(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchCallback.onTouchCallback(false);
                    break;
            }
        }
        // Returning true claims the gesture, so the later ACTION_UP or ACTION_CANCEL is delivered
        // here; returning false on ACTION_DOWN would stop delivery and leave the callback at true.
        return true;
    }
}
