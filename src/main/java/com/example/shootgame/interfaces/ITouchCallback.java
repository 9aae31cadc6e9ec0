package com.example.shootgame.interfaces;

public interface ITouchCallback {
    /** true while the control is held down. */
    void onTouchCallback(boolean isTouch);
}
