package com.example.shootgame.interfaces;

/**
 * What ShootView reports while a level runs.
 */
public interface ITimerCountDown {
    /** Whole seconds left in the level. */
    void onCountDown(int finishSeconds);

    /** The level that comes next. */
    void onCurrentLevel(int passNumber);

    /** Hits so far and the hits the level needs. */
    void onLevelResult(int currentCount, int passCount);

    /** The level ended: true when enough hits were made. */
    void onGameOver(boolean isPassed);
}
