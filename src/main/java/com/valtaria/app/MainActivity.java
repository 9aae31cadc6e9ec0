/*
 * Runs the main game screen: it fills in the signed-in user's avatar, nickname and UID from
 * SessionManager, starts the UnionFcmSDK check when AppConfig.isYsdk is set, and shows the energy
 * and red-packet controls when AppConfig.isAd is set. onCreate calls init, then the two click
 * binders, then initView, so the header views are filled before listeners are attached. Taps on
 * the red packet and power icons go through preCheck to showDialog, which keeps a single Dialog in
 * the dialog field and sizes it to the screen. The shooting game runs in ShootView, steered by the
 * left and right touch buttons, and reports back through ITimerCountDown callbacks that update the
 * level, timer and score labels.
 */
package com.valtaria.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.example.shootgame.interfaces.ITimerCountDown;
import com.example.shootgame.interfaces.ITouchCallback;
import com.example.shootgame.view.ShootView;
import com.example.shootgame.view.TouchImageView;
import com.m3839.sdk.single.UnionFcmListener;
import com.m3839.sdk.single.UnionFcmParam;
import com.m3839.sdk.single.UnionFcmSDK;
import com.valtaria.base.BaseActivity;
import com.valtaria.base.SessionManager;
import com.valtaria.constant.AppConfig;
import com.valtaria.gm.manager.AdBannerManager;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.Alert;
import com.valtaria.util.AlertCallback;
import com.valtaria.util.UIUtils;
import com.valtaria.util.ViewUtil;
import com.valtaria.vo.QuestionVo;
import com.valtaria.vo.UserVo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private static final Integer AD_RECHARGE_ID = 1;//补充体力广告位
    private static final Integer AD_GOLD_ID = 2;//通关广告位
    private static final Integer AD_BUBBLE_ID = 3;//泡泡点击广告位
    public static int counter = 1;

    private AdBannerManager mAdBannerManager;
    private GMBannerAdListener mAdBannerListener;
    private FrameLayout mBannerContainer;
    private boolean mIsLoadedAndShow;
    private boolean mIsLoaded;
    private String mAdUnitId;

    private Integer waitCounter;

    private SessionManager session;
    private long exitTime = 0;

    private QuestionVo questionVo;
    /**
     * These strings must match the case labels in showDialog's switch, because preCheck passes
     * them in and the equals checks after sizing compare against them too.
     */
    private String dialog_type_bubble = "bubble";
    private String dialog_type_pass = "pass";
    private String dialog_type_gold = "gold";
    private String dialog_type_recharge = "recharge";
    private String dialog_type_energy = "energy";
    /**
     * Holds the one dialog currently shown; showDialog dismisses it before replacing it and both
     * close handlers dismiss it, so only one referenced dialog is open at a time.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();

        bindClick();
        bindBubbleClick();

        initView();

    }

    /**
     * Reads the stored user through SessionManager and fills the header views; Glide loads the
     * avatar asynchronously, resized to 100x100 pixels.
     */
    void init(){
        session = new SessionManager(this);
        UserVo user = session.getUser();
        ImageView profile = findViewById(R.id.ivAvatar);
        Glide.with(this).load(user.getAvatar())
                .override(100, 100)
                .into(profile);
        TextView nickname = findViewById(R.id.nickname);
        nickname.setText(user.getNickname());
        TextView uid = findViewById(R.id.uid);
        uid.setText("UID:"+user.getId());

        // The UnionFcmSDK setup runs only when AppConfig.isYsdk is true; any exception it throws
        // is printed and swallowed, so the screen still opens without it.
        if(AppConfig.isYsdk){
            //HYKB   ----start
            try {
                UnionFcmSDK.initSDK(this, new UnionFcmParam.Builder()
                        .setGameId(AppConfig.HYKB_GAME_ID)
                        .setOrientation(1)
                        .build(), new UnionFcmListener() {
                    @Override
                    public void onFcm(int reqCode, String message) {
                        System.out.println(reqCode);
                        System.out.println(message);
                        if (reqCode == 100) {
                            UnionFcmSDK.getUser();
                        }else if(2005 == reqCode){
                            MainActivity.this.finish();
                        }else{

                            Alert.show(MainActivity.this,message,new AlertCallback(){

                                @Override
                                public void confirm() {
                                    MainActivity.this.finish();
                                }

                                @Override
                                public void close() {

                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With ads on, the energy label and power icon are always shown, while the money label and
        // red packet icon also need isYsdk to be false; otherwise they keep the visibility set in
        // the layout.
        if(AppConfig.isAd){

            if(!AppConfig.isYsdk){
                TextView money = findViewById(R.id.tvMoney);
                money.setVisibility(View.VISIBLE);
                ImageView redpacket = findViewById(R.id.ivRedPacket);
                redpacket.setVisibility(View.VISIBLE);
            }
            TextView energy = findViewById(R.id.energy);
            energy.setVisibility(View.VISIBLE);
            ImageView ivPower = findViewById(R.id.ivPower);
            ivPower.setVisibility(View.VISIBLE);

        }

    }


    void bindClick(){
        // If UserActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above it instead of stacking another copy; setFlags replaces any other flags on the
        // intent.
        findViewById(R.id.clId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, UserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        ImageView ivWitdraw = findViewById(R.id.ivWitdraw);
        ivWitdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(MainActivity.this, AccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Both icons get listeners even when init left them hidden; a tap is ignored when
     * singleClick() returns false, otherwise it opens the dialog for its ad slot through preCheck.
     */
    void bindBubbleClick(){
        ImageView ivRedPacket = findViewById(R.id.ivRedPacket);//泡泡点击
        ivRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!singleClick()) {
                    return;
                }
                preCheck(AD_BUBBLE_ID);

            }
        });
        ViewUtil.setClickZoomEffect(ivRedPacket);

        ImageView ivPower = findViewById(R.id.ivPower);//补充能量
        ivPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!singleClick()) {
                    return;
                }
                preCheck(AD_RECHARGE_ID);
            }
        });

        ViewUtil.setClickZoomEffect(ivPower);
    }

    /**
     * Maps an ad slot ID to a dialog type: 1 opens the recharge dialog, 2 the pass dialog, 3 the
     * bubble dialog, and any other value does nothing. The slot constants are boxed Integers, so
     * == unboxes them and compares numeric values against the int parameter.
     */
    void preCheck(int adGameId){
        if(adGameId == AD_RECHARGE_ID){
            showDialog(dialog_type_recharge);
        }
        if(adGameId == AD_GOLD_ID){
            showDialog(dialog_type_pass);
        }
        if(adGameId == AD_BUBBLE_ID){
            showDialog(dialog_type_bubble);
        }



    }


    /**
     * Inflates the layout for type, replaces any open dialog, then sizes the window and its
     * dialog_content view. Each of the five layouts must contain a LinearLayout with id
     * dialog_content, because its layout params are read below without a check.
     */
    public void showDialog(String type){


        View custom = null;
        switch (type){
            case "bubble":
                custom = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_bubble, null);
                break;
            case "pass":
                custom = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_pass, null);
                break;
            case "gold":
                custom = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_gold, null);
                break;
            case "recharge":
                custom = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_recharge, null);
                break;
            case "energy":
                custom = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_energy, null);
                break;
            default:

        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog,
        // leaving dismissal to code such as closeDialog.
        dialog = new AlertDialog.Builder(MainActivity.this)
                .setView(custom)
                .setCancelable(false)
                .show();

        //自适应屏幕
        int screenWidth = UIUtils.getScreenWidth(MainActivity.this);
        int screenHeight = UIUtils.getScreenHeight(MainActivity.this);

        // The attributes are read after show(), so the size set below replaces the window's
        // default layout.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The dialog takes 4/5 of each side. For 1080x2340 that is 864x1872.
        params.width = (screenWidth * 4 / 5);
        params.height = (screenHeight * 4 / 5);

        dialog.getWindow().setAttributes(params);
        // A transparent window background lets the inflated layout's own shapes show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 680 divided by 700, rounded to two places with HALF_UP, gives 0.97, the width-to-height
        // ratio applied to the content view.
        BigDecimal widthToHeight = BigDecimal.valueOf(680)
                .divide(BigDecimal.valueOf(700), 2, RoundingMode.HALF_UP);
        LinearLayout dialog_content = dialog.findViewById(R.id.dialog_content);
        ViewGroup.LayoutParams dialogContentLp = dialog_content.getLayoutParams();
        // Content height is the window height minus 248dp in pixels, and the width follows from
        // the ratio: with a 1872px window and 248dp as 744px, height is 1128 and width is 1128 x
        // 0.97 = 1094.16, which intValue truncates to 1094.
        dialogContentLp.height = params.height - UIUtils.dip2px(MainActivity.this, 248);
        dialogContentLp.width = BigDecimal.valueOf(dialogContentLp.height)
                .multiply(widthToHeight)
                .setScale(2, RoundingMode.HALF_UP).intValue();

        if(dialog_type_recharge.equals(type)){

        }
        if(dialog_type_energy.equals(type)){

        }
        // Setting the changed params back makes the view lay out again at the new size.
        dialog_content.setLayoutParams(dialogContentLp);
    }

    void load(){

    }


    /**
     * Has the public void (View) signature that a layout's android:onClick attribute requires; the
     * null check covers a call before any dialog was shown.
     */
    public void closeDialog(View v){
        if (dialog != null) {
            dialog.dismiss();
        }
        load();
    }
    /**
     * Does the same as closeDialog: dismisses the current dialog, if any, and then calls load().
     */
    public void closeDialogAndReload(View v){
        if (dialog != null) {
            dialog.dismiss();
        }
        load();
    }

    /**
     * Links the two TouchImageView buttons to ShootView, so each one sets the matching touch
     * state, and wires the start button to begin a game whose callbacks update the on-screen
     * labels.
     */
    void initView(){
        ShootView shootView = findViewById(R.id.shootView);
        TouchImageView ivLeft = findViewById(R.id.ivLeft);
        // Logs each isTouch change and passes it straight to ShootView's left touch state; the
        // right button below does the same for the right side without logging.
        ivLeft.setTouchCallback(new ITouchCallback() {
            @Override
            public void onTouchCallback(boolean isTouch) {
                Log.d("触摸", "isTouch="+isTouch);
                shootView.setLeftTouchState(isTouch);
            }
        });
        TouchImageView ivRight = findViewById(R.id.ivRight);
        ivRight.setTouchCallback(new ITouchCallback() {
            @Override
            public void onTouchCallback(boolean isTouch) {
                shootView.setRightTouchState(isTouch);
            }
        });
        ImageView ivStart = findViewById(R.id.ivStart);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous result label is hidden before each new game starts; onGameOver
                // shows it again.
                TextView tvResult = findViewById(R.id.tvResult);
                tvResult.setVisibility(View.GONE);
                shootView.startGame(new ITimerCountDown() {
                    @Override
                    public void onCountDown(int finishSeconds) {
                        TextView tvTime = findViewById(R.id.tvTime);
                        tvTime.setText(String.valueOf(finishSeconds));
                    }

                    @Override
                    public void onCurrentLevel(int passNumber) {
                        // Shows the level number and sets the static ShootView.countDownSecond,
                        // shared by every ShootView, to 9 + 2 x passNumber: level 1 gives 11
                        // seconds and level 3 gives 15.
                        TextView tvLevel = findViewById(R.id.tvLevel);
                        tvLevel.setText("第"+passNumber+"关");

                        //调整下一关的倒计时秒数
                        ShootView.countDownSecond = 9 + passNumber*2;

                    }

                    @Override
                    public void onLevelResult(int currentCount, int passCount) {
                        // Shows the hit count and the pass count reported at the end of each
                        // level.
                        TextView tvTips = findViewById(R.id.tvTips);
                        tvTips.setText("击中数:"+currentCount);

                        TextView tvTips1 = findViewById(R.id.tvTips1);
                        tvTips1.setText("通关数:"+passCount);
                    }

                    @Override
                    public void onGameOver(boolean isPassed) {
                        TextView tvResult = findViewById(R.id.tvResult);
                        tvResult.setVisibility(View.VISIBLE);
                        tvResult.setText(isPassed?"恭喜通关成功！":"很遗憾，通关失败！");
                    }
                });

            }
        });




    }

    /**
     * Returns the Chinese numeral for 1 through 20; 0, negatives and anything above 20 fall to the
     * default and return "--".
     */
    private String getLevelNameByIndex(int index){
        String levelName = "--";
        switch (index){
            case 1:
                levelName = "一";
                break;
            case 2:
                levelName = "二";
                break;
            case 3:
                levelName = "三";
                break;
            case 4:
                levelName = "四";
                break;
            case 5:
                levelName = "五";
                break;
            case 6:
                levelName = "六";
                break;
            case 7:
                levelName = "七";
                break;
            case 8:
                levelName = "八";
                break;
            case 9:
                levelName = "九";
                break;
            case 10:
                levelName = "十";
                break;
            case 11:
                levelName = "十一";
                break;
            case 12:
                levelName = "十二";
                break;
            case 13:
                levelName = "十三";
                break;
            case 14:
                levelName = "十四";
                break;
            case 15:
                levelName = "十五";
                break;
            case 16:
                levelName = "十六";
                break;
            case 17:
                levelName = "十七";
                break;
            case 18:
                levelName = "十八";
                break;
            case 19:
                levelName = "十九";
                break;
            case 20:
                levelName = "二十";
                break;
            default:
                break;
        }

        return levelName;
    }

}
