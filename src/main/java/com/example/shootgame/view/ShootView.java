/*
 * Runs a small shooting game inside one custom View: a rocket along the bottom edge, up to nine
 * targets in three columns near the top, a bullet that rises from the rocket, and a four-frame
 * explosion where a target is hit. A Timer polls the touch flags and posts left() and right() to
 * the UI thread. startGame runs a per-level CountDownTimer whose ticks fire a shot through
 * boomTranslate, and a second Timer then steps the bullet with generateBoom. onDraw does the hit
 * test on every frame: a hit clears that target's bitmap and calls startPlayBoom, which counts the
 * hit for the ITimerCountDown callback, runs the frames through playBoom and, once no target is
 * left, spawns a random new one. onSizeChanged supplies the width, the rocket position and the
 * sprite sizes that the moving, spawning and shooting code all read, so it has to run before them.
 */
package com.example.shootgame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.shootgame.interfaces.ITimerCountDown;
import com.example.shootgame.utils.DensityUtils;
import com.valtaria.quweileyuan.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all game state in plain fields that the UI thread reads and writes. The two Timer threads
 * only read the touch flags or post work back through post(), so every position change happens on
 * the UI thread.
 */
public class ShootView extends View {

    /**
     * The source rect covers the whole rocket bitmap. mDestRect is rebuilt on every move and on
     * every resize, and onDraw draws it first so targets and bullet paint over it.
     */
    Bitmap rocketImage;
    Rect mSrcRect, mDestRect;

    /**
     * Rocket edges in view pixels. left() and right() keep right minus left equal to the bitmap
     * width, and boomTranslate reads rocketLeft and rocketTop to place each new bullet.
     */
    public int rocketLeft;
    public int rocketTop;
    public int rocketRight;
    public int rocketBottom;

    int width;
    int height;

    /**
     * One bitmap per column (0, Pos1, Pos2) for this target type. A non-null bitmap means the
     * target in that column is alive: onDraw sets it to null on a hit, and startPlayBoom counts
     * the non-null ones to decide whether to respawn.
     */
    Bitmap guai1Image, guai1Pos1Image, guai1Pos2Image;
    /**
     * The source rect is shared by all three columns because each decodes the same drawable. A
     * column's dest rect stays set after its bitmap is cleared, which lets the explosion be
     * centred on a target that has just been removed.
     */
    Rect mGuai1SrcRect, mGuai1DestRect, mGuai1Pos1DestRect, mGuai1Pos2DestRect;

    /**
     * Set in onSizeChanged from a dp value; the height is derived in generateGuai so that the
     * bitmap's aspect ratio is kept.
     */
    public int guai1Width;
    public int guai1Height;

    Bitmap guai2Image, guai2Pos1Image, guai2Pos2Image;
    Rect mGuai2SrcRect, mGuai2DestRect, mGuai2Pos1DestRect, mGuai2Pos2DestRect;
    public int guai2Width;
    public int guai2Height;

    Bitmap guai3Image, guai3Pos1Image, guai3Pos2Image;
    Rect mGuai3SrcRect, mGuai3DestRect, mGuai3Pos1DestRect, mGuai3Pos2DestRect;
    public int guai3Width;
    public int guai3Height;

    /**
     * The bullet sprite. mBoomDestRect stays null until the first generateBoom tick, and until
     * then onDraw only draws the targets and runs no hit test.
     */
    Bitmap boomImage;
    Rect mBoomSrcRect, mBoomDestRect;
    public int boomWidth;
    public int boomHeight;

    /**
     * The current explosion frame, or null when no explosion is showing. animWidth is half the
     * view width and sets the width of the frame's dest rect.
     */
    Bitmap animImage;
    Rect mAnimSrcRect, mAnimDestRect;
    public int animWidth;

    Paint mPaint;
    /**
     * Touch-poll timer, created in initView and cancelled in onDetachedFromWindow.
     */
    Timer timer;

    /**
     * Hits needed to pass the current level. It starts at 3 and grows by one after each level
     * ends, so level 2 needs 4 hits.
     */
    private int mPassCount = 3;
    /**
     * Hits so far in this level. It is reset by startGame, raised by startPlayBoom and compared
     * with mPassCount in onFinish.
     */
    private int mFinishCount = 0;
    private ITimerCountDown mCallback;
    /**
     * Fraction of half the view width that one move covers; see the worked step in left().
     */
    public float stepRatio = 0.01f;
    private int curLevel = 1;
    /**
     * Stops startGame from starting a second countdown while one is running; onFinish clears it.
     */
    private boolean isPlaying = false;
    /**
     * Frame counter for the explosion. startPlayBoom resets it and playBoom advances it; it is a
     * field, so every running playBoom chain reads the same value.
     */
    private int index = 0;

    /**
     * Static and mutable, so the values are shared by every ShootView. The first is the spawn
     * delay in ms used when generateGuai gets needDelay true; the second is the length of a level
     * in seconds and also the starting point for the shot schedule.
     */
    public static int GENERATE_GUAI_TIME = 1500;
    public static int countDownSecond = 10;

    public ShootView(Context context) {
        this(context, null);
    }

    public ShootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShootView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all chain here, so initView runs exactly once per instance. The
     * four-argument View constructor it calls exists from API level 21.
     */
    public ShootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Decodes the rocket and bullet bitmaps before anything else, because onSizeChanged, left(),
     * right() and boomTranslate read their sizes without a null check.
     */
    public void initView() {
        boomImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boom);
        rocketImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flyer);
        mPaint = new Paint();
        // Filtering smooths the bitmaps as they are scaled into their dest rects, since every
        // sprite is drawn at a dp-based size rather than its own pixel size.
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // Polls the touch flags every 10 ms on a Timer thread, so holding a button moves the
        // rocket steadily. Each move is posted to the UI thread, which draws the rocket and fires
        // from it. onDetachedFromWindow ends the poll.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (leftIsTouch) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            left();
                        }
                    });
                }
                if (rightIsTouch) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            right();
                        }
                    });
                }
            }
        }, 0, 10);

        // Queues the starting targets 10 ms from now: type 0 in column 0, type 1 in column 1 and
        // type 2 in column 2, so one target stands in each column.
        generateGuai(0, 0, false);
        generateGuai(1, 1, false);
        generateGuai(2, 2, false);

    }

    /**
     * Each call moves the rocket by (width / 2) * stepRatio. The int compound assignment truncates
     * the result: with width 1080 the step is 5.4, and rocketLeft 500 becomes (int) 494.6 = 494.
     */
    public void left() {
        rocketLeft -= ((width / 2) * stepRatio);
        // Lets the rocket hang up to 20 dp past the left edge and no further.
        if (rocketLeft < -DensityUtils.dp2px(20)) {
            rocketLeft = -DensityUtils.dp2px(20);
        }
        // The right edge is derived from the clamped left edge, so the rect keeps the bitmap's
        // width and the rocket is never stretched.
        rocketRight = rocketLeft + rocketImage.getWidth();
        mDestRect = new Rect(rocketLeft, rocketTop, rocketRight, rocketBottom);

        postInvalidate();
    }

    /**
     * Mirrors left(): it moves and clamps the right edge, up to 20 dp past the right side of the
     * view, then derives the left edge from it.
     */
    public void right() {
        rocketRight += ((width / 2) * stepRatio);
        if (rocketRight > width + DensityUtils.dp2px(20)) {
            rocketRight = width + DensityUtils.dp2px(20);
        }
        rocketLeft = rocketRight - rocketImage.getWidth();
        mDestRect = new Rect(rocketLeft, rocketTop, rocketRight, rocketBottom);

        postInvalidate();
    }

    /**
     * Spawns or respawns one target. guaiType 0 to 2 picks the bitmap and guaiPos 0 to 2 picks the
     * column; any other type only triggers a redraw. The work is posted, so every field it writes
     * is written on the UI thread.
     */
    public void generateGuai(int guaiType, int guaiPos, boolean needDelay) {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (guaiType) {
                    case 0:
                        int left;
                        // Random.nextInt needs a positive bound, so the column (width / 3) must be
                        // wider than the target; with width 0, before onSizeChanged, nextInt would
                        // throw. Example: width 1080 and a 213 px target give diff 147, so left is
                        // 0 to 146 inside the column.
                        int diff = width / 3 - guai1Width;
                        left = new Random().nextInt(diff);

                        // Columns 1 and 2 shift the random offset by one and two thirds of the
                        // width, so with width 1080 a column 2 target starts between 720 and 866
                        // and ends within the view.
                        switch (guaiPos) {
                            case 0:
                                guai1Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_1);
                                // Keeps the aspect ratio: a 200 x 180 bitmap drawn 213 px wide
                                // gets height 180 * 213 / 200 = 191, with the integer division
                                // truncating.
                                guai1Height = guai1Image.getHeight() * guai1Width / guai1Image.getWidth();
                                mGuai1SrcRect = new Rect(0, 0, guai1Image.getWidth(), guai1Image.getHeight());
                                // All targets sit in one row whose top is 20 dp below the top of
                                // the view, so a bullet rising in a column meets the target there.
                                mGuai1DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai1Width, DensityUtils.dp2px(20) + guai1Height);
                                break;
                            case 1:
                                left += width / 3;
                                guai1Pos1Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_1);
                                guai1Height = guai1Pos1Image.getHeight() * guai1Width / guai1Pos1Image.getWidth();
                                mGuai1SrcRect = new Rect(0, 0, guai1Pos1Image.getWidth(), guai1Pos1Image.getHeight());
                                mGuai1Pos1DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai1Width, DensityUtils.dp2px(20) + guai1Height);
                                break;
                            case 2:
                                left += width * 2 / 3;
                                guai1Pos2Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_1);
                                guai1Height = guai1Pos2Image.getHeight() * guai1Width / guai1Pos2Image.getWidth();
                                mGuai1SrcRect = new Rect(0, 0, guai1Pos2Image.getWidth(), guai1Pos2Image.getHeight());
                                mGuai1Pos2DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai1Width, DensityUtils.dp2px(20) + guai1Height);
                                break;
                        }
                        break;
                    case 1:
                        diff = width / 3 - guai2Width;
                        left = new Random().nextInt(diff);

                        switch (guaiPos) {
                            case 0:
                                guai2Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_2);
                                guai2Height = guai2Image.getHeight() * guai2Width / guai2Image.getWidth();
                                mGuai2SrcRect = new Rect(0, 0, guai2Image.getWidth(), guai2Image.getHeight());
                                mGuai2DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai2Width, DensityUtils.dp2px(20) + guai2Height);
                                break;
                            case 1:
                                left += width / 3;
                                guai2Pos1Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_2);
                                guai2Height = guai2Pos1Image.getHeight() * guai2Width / guai2Pos1Image.getWidth();
                                mGuai2SrcRect = new Rect(0, 0, guai2Pos1Image.getWidth(), guai2Pos1Image.getHeight());
                                mGuai2Pos1DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai2Width, DensityUtils.dp2px(20) + guai2Height);
                                break;
                            case 2:
                                left += width * 2 / 3;
                                guai2Pos2Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_2);
                                guai2Height = guai2Pos2Image.getHeight() * guai2Width / guai2Pos2Image.getWidth();
                                mGuai2SrcRect = new Rect(0, 0, guai2Pos2Image.getWidth(), guai2Pos2Image.getHeight());
                                mGuai2Pos2DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai2Width, DensityUtils.dp2px(20) + guai2Height);
                                break;
                        }
                        break;
                    case 2:
                        diff = width / 3 - guai3Width;
                        left = new Random().nextInt(diff);

                        switch (guaiPos) {
                            case 0:
                                guai3Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_3);
                                guai3Height = guai3Image.getHeight() * guai3Width / guai3Image.getWidth();
                                mGuai3SrcRect = new Rect(0, 0, guai3Image.getWidth(), guai3Image.getHeight());
                                mGuai3DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai3Width, DensityUtils.dp2px(20) + guai3Height);
                                break;
                            case 1:
                                left += width / 3;
                                guai3Pos1Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_3);
                                guai3Height = guai3Pos1Image.getHeight() * guai3Width / guai3Pos1Image.getWidth();
                                mGuai3SrcRect = new Rect(0, 0, guai3Pos1Image.getWidth(), guai3Pos1Image.getHeight());
                                mGuai3Pos1DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai3Width, DensityUtils.dp2px(20) + guai3Height);
                                break;
                            case 2:
                                left += width * 2 / 3;
                                guai3Pos2Image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_guai_3);
                                guai3Height = guai3Pos2Image.getHeight() * guai3Width / guai3Pos2Image.getWidth();
                                mGuai3SrcRect = new Rect(0, 0, guai3Pos2Image.getWidth(), guai3Pos2Image.getHeight());
                                mGuai3Pos2DestRect = new Rect(left, DensityUtils.dp2px(20), left + guai3Width, DensityUtils.dp2px(20) + guai3Height);
                                break;
                        }
                        break;
                }
                postInvalidate();
            }
        }, needDelay ? GENERATE_GUAI_TIME : 10);
    }

    /**
     * The callback is stored before the isPlaying check, so calling this during a running level
     * swaps the listener that onTick and onFinish use without restarting the countdown.
     */
    public void startGame(ITimerCountDown callback) {
        mCallback = callback;
        if (isPlaying) return;
        isPlaying = true;
        mFinishCount = 0;
        // Reports 0 of mPassCount at once, so the listener shows the goal for the level before the
        // first tick.
        if (callback != null) callback.onLevelResult(mFinishCount, mPassCount);

        // Ticks once a second for countDownSecond seconds. A new timer is built for each level, so
        // the shot state below starts afresh every time.
        CountDownTimer countDownTimer = new CountDownTimer(countDownSecond * 1000, 1000) {
            // The last second at which a shot fired, starting at the level length so the first
            // shot comes two seconds in.
            int second = countDownSecond;
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int) (millisUntilFinished / 1000);
                // secondsLeft is truncated to whole seconds. A shot fires only when it equals
                // exactly two less than the last firing second, so with countDownSecond 10 shots
                // go two seconds apart from 8 down. Because the test is equality, a tick that
                // skips that value ends the shots for the level.
                if (secondsLeft == second - 2 ) {
                    second = secondsLeft;
                    boomTranslate();
                    Log.d("小游戏", "secondsLeft=" + secondsLeft + "  second=" + second);
                }
                // Reports the whole seconds left, which are truncated the same way as the value
                // used for the shot test.
                if (mCallback != null) mCallback.onCountDown(secondsLeft);
            }

            @Override
            public void onFinish() {
                isPlaying = false;
                // The level is raised before it is reported, so after level 1 ends the listener
                // receives 2.
                curLevel++;
                if (mCallback != null) mCallback.onCurrentLevel(curLevel);
                // Stops the bullet timer so the bullet no longer moves once the level is over.
                if (boomTimer != null) boomTimer.cancel();
                if (boomTask != null) boomTask.cancel();
                // The level counts as passed when hits reach the goal: with mPassCount 3, three
                // hits give true and two give false.
                if (mCallback != null) mCallback.onGameOver(mFinishCount >= mPassCount);
                stopGame();
                // Raised only after onGameOver has read it, so the next level needs one more hit.
                mPassCount++;
            }
        };
        countDownTimer.start();
    }

    public void stopGame() {

    }

    /**
     * Fires one shot. The bullet is centred above the rocket: with rocketLeft 465, a 150 px rocket
     * and a 90 px bullet, boomLeft = 465 + (75 - 45) = 495 and boomRight = 585.
     */
    public void boomTranslate() {

        boomTop = rocketTop - boomHeight;
        boomBottom = rocketTop;
        boomLeft = rocketLeft + (rocketImage.getWidth() / 2 - boomWidth / 2);
        boomRight = rocketLeft + (rocketImage.getWidth() / 2 - boomWidth / 2) + boomWidth;

        // Cancels the previous bullet's timer first, so only one bullet moves at a time and a new
        // shot replaces the old bullet.
        if (boomTimer != null) {
            boomTimer.cancel();
        }
        if (boomTask != null) {
            boomTask.cancel();
        }

        boomTimer = new Timer();
        boomTask = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        generateBoom();
                    }
                });
                Log.d("小游戏", "generateBoom");

            }
        };
        // Ticks run on the Timer thread and post each step to the UI thread, where onDraw tests
        // the bullet against the targets. The bullet keeps rising past the top until the next shot
        // or the level end cancels the timer.
        boomTimer.schedule(boomTask, 0, taskInterval);
    }

    /**
     * Gives the x at which an explosion frame is centred on a target: the target's centre minus
     * half the frame width. Example: target 100 to 313 and frame 300 wide give 100 + 106 - 150 =
     * 56. animImage must already be set, as playBoom does before calling this.
     */
    public int getGuaiLeft(int guaiType, int guaiPos) {
        switch (guaiType) {
            case 0:
                if (guaiPos == 0) {
                    return mGuai1DestRect.left + ((mGuai1DestRect.right - mGuai1DestRect.left)/2) - animImage.getWidth()/2;
                } else if (guaiPos == 1) {
                    return mGuai1Pos1DestRect.left + ((mGuai1Pos1DestRect.right - mGuai1Pos1DestRect.left)/2) - animImage.getWidth()/2;
                } else if (guaiPos == 2) {
                    return mGuai1Pos2DestRect.left + ((mGuai1Pos2DestRect.right - mGuai1Pos2DestRect.left)/2) - animImage.getWidth()/2;
                }
            // Type 0 with a position outside 0 to 2 falls through into this case and then into
            // default, which ends on type 2's column 0 rect.
            case 1:
                if (guaiPos == 0) {
                    return mGuai2DestRect.left + ((mGuai2DestRect.right - mGuai2DestRect.left)/2) - animImage.getWidth()/2;
                } else if (guaiPos == 1) {
                    return mGuai2Pos1DestRect.left + ((mGuai2Pos1DestRect.right - mGuai2Pos1DestRect.left)/2) - animImage.getWidth()/2;
                } else if (guaiPos == 2) {
                    return mGuai2Pos2DestRect.left + ((mGuai2Pos2DestRect.right - mGuai2Pos2DestRect.left)/2) - animImage.getWidth()/2;
                }
            // Serves type 2 and any other type; any position other than 1 or 2, including 0, gives
            // that type's column 0 rect.
            default:
                if (guaiPos == 1) {
                    return mGuai3Pos1DestRect.left + ((mGuai3Pos1DestRect.right - mGuai3Pos1DestRect.left)/2) - animImage.getWidth()/2;
                } else if (guaiPos == 2) {
                    return mGuai3Pos2DestRect.left + ((mGuai3Pos2DestRect.right - mGuai3Pos2DestRect.left)/2) - animImage.getWidth()/2;
                } else {
                    return mGuai3DestRect.left + ((mGuai3DestRect.right - mGuai3DestRect.left)/2) - animImage.getWidth()/2;
                }
        }
    }

    /**
     * The vertical counterpart of getGuaiLeft: the target's vertical centre minus half the frame
     * height, with the same fall-through between cases.
     */
    public int getGuaiTop(int guaiType, int guaiPos) {
        switch (guaiType) {
            case 0:
                if (guaiPos == 0) {
                    return mGuai1DestRect.top + ((mGuai1DestRect.bottom - mGuai1DestRect.top)/2) - animImage.getHeight()/2 ;
                } else if (guaiPos == 1) {
                    return mGuai1Pos1DestRect.top + ((mGuai1Pos1DestRect.bottom - mGuai1Pos1DestRect.top)/2) - animImage.getHeight()/2;
                } else if (guaiPos == 2) {
                    return mGuai1Pos2DestRect.top + ((mGuai1Pos2DestRect.bottom - mGuai1Pos2DestRect.top)/2) - animImage.getHeight()/2;
                }
            case 1:
                if (guaiPos == 0) {
                    return mGuai2DestRect.top + ((mGuai2DestRect.bottom - mGuai2DestRect.top)/2) - animImage.getHeight()/2;
                } else if (guaiPos == 1) {
                    return mGuai2Pos1DestRect.top + ((mGuai2Pos1DestRect.bottom - mGuai2Pos1DestRect.top)/2) - animImage.getHeight()/2;
                } else if (guaiPos == 2) {
                    return mGuai2Pos2DestRect.top + ((mGuai2Pos2DestRect.bottom - mGuai2Pos2DestRect.top)/2) - animImage.getHeight()/2;
                }
            default:
                if (guaiPos == 1) {
                    return mGuai3Pos1DestRect.top + ((mGuai3Pos1DestRect.bottom - mGuai3Pos1DestRect.top)/2) - animImage.getHeight()/2;
                } else if (guaiPos == 2) {
                    return mGuai3Pos2DestRect.top + ((mGuai3Pos2DestRect.bottom - mGuai3Pos2DestRect.top)/2) - animImage.getHeight()/2;
                } else {
                    return mGuai3DestRect.top + ((mGuai3DestRect.bottom - mGuai3DestRect.top)/2) - animImage.getHeight()/2;
                }
        }
    }

    /**
     * Called from onDraw once a target has been hit, after its bitmap has been cleared. It counts
     * the hit, reports the new total, queues the respawn check and starts the explosion.
     */
    public void startPlayBoom(int guaiType, int guaiPos) {
        // playBooming is only ever cleared, in the delayed task below, so this return happens only
        // while it is true.
        if (playBooming) return;
        mFinishCount++;
        if (mCallback != null) mCallback.onLevelResult(mFinishCount, mPassCount);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playBooming = false;
                // Picks the type and column for a possible new target before the check, each from
                // 0 to 2.
                int type = new Random().nextInt(3);
                int pos = new Random().nextInt(3);
                int count = 0;
                // Counts the target types that still have a live bitmap in any column, from 0 to
                // 3.
                if (guai1Image != null || guai1Pos1Image != null || guai1Pos2Image != null) {
                    count++;
                }
                if (guai2Image != null || guai2Pos1Image != null || guai2Pos2Image != null) {
                    count++;
                }
                if (guai3Image != null || guai3Pos1Image != null || guai3Pos2Image != null) {
                    count++;
                }
                Log.d("ShootView", "" + count);
                // A new target appears only when all nine bitmaps are null. With the three
                // starting targets, the first two hits spawn nothing and the third hit brings one
                // random target 200 ms later.
                if (count < 1) {
                    generateGuai(type, pos, false);
                }
            }
        }, 200);

        // Restarts the frame counter at the first frame before the chain starts; a hit made while
        // an explosion is still running restarts that counter as well.
        index = 0;
        playBoom(guaiType, guaiPos);
    }

    /**
     * Shows the four explosion frames in order. Each posted run decodes the frame for the current
     * index, places it over the target, advances the index and posts itself again, with no delay
     * between frames.
     */
    public void playBoom(int guaiType, int guaiPos) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only index values 0 to 3 load a frame; for any other value animImage keeps its
                // last value.
                switch (index) {
                    case 0:
                        animImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boom_1);
                        break;
                    case 1:
                        animImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boom_2);
                        break;
                    case 2:
                        animImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boom_3);
                        break;
                    case 3:
                        animImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_boom_4);
                        break;
                }
                if (animImage != null) {
                    mAnimSrcRect = new Rect(0, 0, animImage.getWidth(), animImage.getHeight());
                    // The frame's left and top come from the target's rect, its width is animWidth
                    // (half the view width) and its height is the frame bitmap's own height.
                    mAnimDestRect = new Rect(getGuaiLeft(guaiType, guaiPos), getGuaiTop(guaiType, guaiPos), getGuaiLeft(guaiType, guaiPos) + animWidth, getGuaiTop(guaiType, guaiPos) + animImage.getHeight());
                }
                postInvalidate();
                index++;
                // Stops after the fourth frame; clearing animImage then removes the explosion from
                // the next draw.
                if (index < 4) {
                    playBoom(guaiType, guaiPos);
                } else {
                    animImage = null;
                    postInvalidate();
                }
            }
        });
    }

    /**
     * Read at the start of startPlayBoom; the delayed task there sets it back to false.
     */
    public boolean playBooming = false;

    /**
     * Runs on the UI thread once per bullet tick. It moves the bullet up by one step and rebuilds
     * mBoomDestRect, which onDraw then uses for the hit test.
     */
    public void generateBoom() {

        // boomSpeed / taskInterval is the number of ticks a bullet takes to climb rocketTop
        // pixels: 600 / 10 = 60, so with rocketTop 1800 the step is 30 px. If rocketTop is under
        // 60 the step truncates to 0 and the bullet does not move, and if taskInterval ever
        // exceeds boomSpeed the divisor becomes 0.
        int moveStep = rocketTop/(boomSpeed/taskInterval);
        boomTop -= moveStep;
        boomBottom -= moveStep;
        mBoomDestRect = new Rect(boomLeft, boomTop, boomRight, boomBottom);
        postInvalidate();
    }

    /**
     * The bullet's edges in view pixels. boomTranslate sets them for each shot and generateBoom
     * moves only the top and bottom.
     */
    private int boomLeft, boomRight;
    private int boomTop, boomBottom;
    private int boomSpeed = 600;  // 飞机子弹发射速度（上下滑动速度）
    /**
     * Belong to the bullet that is currently moving. They are replaced on each shot and cancelled
     * when the level ends.
     */
    TimerTask boomTask;
    Timer boomTimer;
    private int taskInterval = 10; // 飞机子弹定时间隔

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        mSrcRect = new Rect(0, 0, rocketImage.getWidth(), rocketImage.getHeight());
        // Centres the rocket horizontally: width 1080 and a 150 px bitmap give left 465 and right
        // 615.
        rocketLeft = width / 2 - rocketImage.getWidth() / 2;
        rocketRight = width / 2 - rocketImage.getWidth() / 2 + rocketImage.getWidth();
        // The rocket stands on the bottom edge, so rocketBottom equals the view height.
        rocketTop = height - rocketImage.getHeight();
        rocketBottom = height - rocketImage.getHeight() + rocketImage.getHeight();
        mDestRect = new Rect(rocketLeft, rocketTop, rocketRight, rocketBottom);

        // Only the target widths are set here; generateGuai derives each height from the bitmap it
        // loads.
        guai1Width = DensityUtils.dp2px(71);
        guai2Width = DensityUtils.dp2px(73);
        guai3Width = DensityUtils.dp2px(58);

        boomWidth = DensityUtils.dp2px(30);
        // The bullet is 30 dp wide, and its height keeps the bitmap's aspect ratio.
        boomHeight = boomWidth * boomImage.getHeight() / boomImage.getWidth();
        mBoomSrcRect = new Rect(0, 0, boomImage.getWidth(), boomImage.getHeight());
        // Puts the bullet just above the rocket before any shot. mBoomDestRect stays null, so
        // nothing is drawn or hit-tested until a shot is fired.
        boomTop = rocketTop - boomHeight;
        boomBottom = rocketTop;
        animWidth = width / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the touch poll. initView runs only from the constructor, so a view that is
        // attached again does not poll again.
        timer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(rocketImage, mSrcRect, mDestRect, mPaint);

        // Until the first bullet tick there is no bullet rect, so the target is simply drawn when
        // it is alive.
        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai1Image != null) {
                canvas.drawBitmap(guai1Image, mGuai1SrcRect, mGuai1DestRect, mPaint);
            }
        } else {
            // A hit needs one vertical edge of the bullet strictly inside the target's horizontal
            // span and one horizontal edge strictly inside its vertical span. Edges that only
            // touch do not count.
            if (guai1Image != null && (
                    (mGuai1DestRect.left < mBoomDestRect.right && mGuai1DestRect.right > mBoomDestRect.right ||
                            (mGuai1DestRect.right > mBoomDestRect.left && mGuai1DestRect.left < mBoomDestRect.left)) &&
                            (mGuai1DestRect.top < mBoomDestRect.top && mGuai1DestRect.bottom > mBoomDestRect.top ||
                                    (mGuai1DestRect.top < mBoomDestRect.bottom && mGuai1DestRect.bottom > mBoomDestRect.bottom)))) {
                // Clearing the bitmap before startPlayBoom both hides the target from this frame
                // on and keeps a later frame from counting the same target again.
                guai1Image = null;
                startPlayBoom(0, 0);
            } else {
                if (guai1Image != null) {
                    canvas.drawBitmap(guai1Image, mGuai1SrcRect, mGuai1DestRect, mPaint);
                }
            }
            // The bullet is drawn after the target so it paints over it.
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        // The next eight blocks repeat the same draw-or-hit step for the remaining columns of type
        // 0 and then for types 1 and 2, each passing its own type and column to startPlayBoom.
        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai1Pos1Image != null) {
                canvas.drawBitmap(guai1Pos1Image, mGuai1SrcRect, mGuai1Pos1DestRect, mPaint);
            }
        } else {
            if (guai1Pos1Image != null && (
                    (mGuai1Pos1DestRect.left < mBoomDestRect.right && mGuai1Pos1DestRect.right > mBoomDestRect.right ||
                            (mGuai1Pos1DestRect.right > mBoomDestRect.left && mGuai1Pos1DestRect.left < mBoomDestRect.left)) &&
                            (mGuai1Pos1DestRect.top < mBoomDestRect.top && mGuai1Pos1DestRect.bottom > mBoomDestRect.top ||
                                    (mGuai1Pos1DestRect.top < mBoomDestRect.bottom && mGuai1Pos1DestRect.bottom > mBoomDestRect.bottom)))) {
                guai1Pos1Image = null;
                startPlayBoom(0, 1);
            } else {
                if (guai1Pos1Image != null) {
                    canvas.drawBitmap(guai1Pos1Image, mGuai1SrcRect, mGuai1Pos1DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai1Pos2Image != null) {
                canvas.drawBitmap(guai1Pos2Image, mGuai1SrcRect, mGuai1Pos2DestRect, mPaint);
            }
        } else {
            if (guai1Pos2Image != null && (
                    (mGuai1Pos2DestRect.left < mBoomDestRect.right && mGuai1Pos2DestRect.right > mBoomDestRect.right ||
                            (mGuai1Pos2DestRect.right > mBoomDestRect.left && mGuai1Pos2DestRect.left < mBoomDestRect.left)) &&
                            (mGuai1Pos2DestRect.top < mBoomDestRect.top && mGuai1Pos2DestRect.bottom > mBoomDestRect.top ||
                                    (mGuai1Pos2DestRect.top < mBoomDestRect.bottom && mGuai1Pos2DestRect.bottom > mBoomDestRect.bottom)))) {
                guai1Pos2Image = null;
                startPlayBoom(0, 2);
            } else {
                if (guai1Pos2Image != null) {
                    canvas.drawBitmap(guai1Pos2Image, mGuai1SrcRect, mGuai1Pos2DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai2Image != null) {
                canvas.drawBitmap(guai2Image, mGuai2SrcRect, mGuai2DestRect, mPaint);
            }
        } else {
            if (guai2Image != null && ((mGuai2DestRect.left < mBoomDestRect.right && mGuai2DestRect.right > mBoomDestRect.right ||
                    (mGuai2DestRect.right > mBoomDestRect.left && mGuai2DestRect.left < mBoomDestRect.left)) &&
                    (mGuai2DestRect.top < mBoomDestRect.top && mGuai2DestRect.bottom > mBoomDestRect.top ||
                            (mGuai2DestRect.top < mBoomDestRect.bottom && mGuai2DestRect.bottom > mBoomDestRect.bottom)))) {
                guai2Image = null;
                startPlayBoom(1, 0);
            } else {
                if (guai2Image != null) {
                    canvas.drawBitmap(guai2Image, mGuai2SrcRect, mGuai2DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai2Pos1Image != null) {
                canvas.drawBitmap(guai2Pos1Image, mGuai2SrcRect, mGuai2Pos1DestRect, mPaint);
            }
        } else {
            if (guai2Pos1Image != null && ((mGuai2Pos1DestRect.left < mBoomDestRect.right && mGuai2Pos1DestRect.right > mBoomDestRect.right ||
                    (mGuai2Pos1DestRect.right > mBoomDestRect.left && mGuai2Pos1DestRect.left < mBoomDestRect.left)) &&
                    (mGuai2Pos1DestRect.top < mBoomDestRect.top && mGuai2Pos1DestRect.bottom > mBoomDestRect.top ||
                            (mGuai2Pos1DestRect.top < mBoomDestRect.bottom && mGuai2Pos1DestRect.bottom > mBoomDestRect.bottom)))) {
                guai2Pos1Image = null;
                startPlayBoom(1, 1);
            } else {
                if (guai2Pos1Image != null) {
                    canvas.drawBitmap(guai2Pos1Image, mGuai2SrcRect, mGuai2Pos1DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai2Pos2Image != null) {
                canvas.drawBitmap(guai2Pos2Image, mGuai2SrcRect, mGuai2Pos2DestRect, mPaint);
            }
        } else {
            if (guai2Pos2Image != null && ((mGuai2Pos2DestRect.left < mBoomDestRect.right && mGuai2Pos2DestRect.right > mBoomDestRect.right ||
                    (mGuai2Pos2DestRect.right > mBoomDestRect.left && mGuai2Pos2DestRect.left < mBoomDestRect.left)) &&
                    (mGuai2Pos2DestRect.top < mBoomDestRect.top && mGuai2Pos2DestRect.bottom > mBoomDestRect.top ||
                            (mGuai2Pos2DestRect.top < mBoomDestRect.bottom && mGuai2Pos2DestRect.bottom > mBoomDestRect.bottom)))) {
                guai2Pos2Image = null;
                startPlayBoom(1, 2);
            } else {
                if (guai2Pos2Image != null) {
                    canvas.drawBitmap(guai2Pos2Image, mGuai2SrcRect, mGuai2Pos2DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai3Image != null) {
                canvas.drawBitmap(guai3Image, mGuai3SrcRect, mGuai3DestRect, mPaint);
            }
        } else {
            if (guai3Image != null && ((mGuai3DestRect.left < mBoomDestRect.right && mGuai3DestRect.right > mBoomDestRect.right ||
                    (mGuai3DestRect.right > mBoomDestRect.left && mGuai3DestRect.left < mBoomDestRect.left)) &&
                    (mGuai3DestRect.top < mBoomDestRect.top && mGuai3DestRect.bottom > mBoomDestRect.top ||
                            (mGuai3DestRect.top < mBoomDestRect.bottom && mGuai3DestRect.bottom > mBoomDestRect.bottom)))) {
                guai3Image = null;
                startPlayBoom(2, 0);
            } else {
                if (guai3Image != null) {
                    canvas.drawBitmap(guai3Image, mGuai3SrcRect, mGuai3DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai3Pos1Image != null) {
                canvas.drawBitmap(guai3Pos1Image, mGuai3SrcRect, mGuai3Pos1DestRect, mPaint);
            }
        } else {
            if (guai3Pos1Image != null && ((mGuai3Pos1DestRect.left < mBoomDestRect.right && mGuai3Pos1DestRect.right > mBoomDestRect.right ||
                    (mGuai3Pos1DestRect.right > mBoomDestRect.left && mGuai3Pos1DestRect.left < mBoomDestRect.left)) &&
                    (mGuai3Pos1DestRect.top < mBoomDestRect.top && mGuai3Pos1DestRect.bottom > mBoomDestRect.top ||
                            (mGuai3Pos1DestRect.top < mBoomDestRect.bottom && mGuai3Pos1DestRect.bottom > mBoomDestRect.bottom)))) {
                guai3Pos1Image = null;
                startPlayBoom(2, 1);
            } else {
                if (guai3Pos1Image != null) {
                    canvas.drawBitmap(guai3Pos1Image, mGuai3SrcRect, mGuai3Pos1DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        if (mBoomSrcRect == null || mBoomDestRect == null) {
            if (guai3Pos2Image != null) {
                canvas.drawBitmap(guai3Pos2Image, mGuai3SrcRect, mGuai3Pos2DestRect, mPaint);
            }
        } else {
            if (guai3Pos2Image != null && ((mGuai3Pos2DestRect.left < mBoomDestRect.right && mGuai3Pos2DestRect.right > mBoomDestRect.right ||
                    (mGuai3Pos2DestRect.right > mBoomDestRect.left && mGuai3Pos2DestRect.left < mBoomDestRect.left)) &&
                    (mGuai3Pos2DestRect.top < mBoomDestRect.top && mGuai3Pos2DestRect.bottom > mBoomDestRect.top ||
                            (mGuai3Pos2DestRect.top < mBoomDestRect.bottom && mGuai3Pos2DestRect.bottom > mBoomDestRect.bottom)))) {
                guai3Pos2Image = null;
                startPlayBoom(2, 2);
            } else {
                if (guai3Pos2Image != null) {
                    canvas.drawBitmap(guai3Pos2Image, mGuai3SrcRect, mGuai3Pos2DestRect, mPaint);
                }
            }
            canvas.drawBitmap(boomImage, mBoomSrcRect, mBoomDestRect, mPaint);
        }

        // Drawn last so the explosion covers the target row; playBoom sets animImage to null after
        // the fourth frame.
        if (animImage != null && mAnimSrcRect != null && mAnimDestRect != null) {
            canvas.drawBitmap(animImage, mAnimSrcRect, mAnimDestRect, mPaint);
        }
    }

    /**
     * Read by the poll timer every 10 ms: while a flag is true the rocket keeps moving that way,
     * and both can be true at once.
     */
    boolean leftIsTouch = false;
    boolean rightIsTouch = false;

    /**
     * Holding sets true and releasing sets false; the rocket moves only while the flag stays true.
     */
    public void setLeftTouchState(boolean flag) {
        leftIsTouch = flag;
    }


    /**
     * Same for moving right: true starts the 10 ms moves and false ends them.
     */
    public void setRightTouchState(boolean flag) {
        rightIsTouch = flag;
    }

}
