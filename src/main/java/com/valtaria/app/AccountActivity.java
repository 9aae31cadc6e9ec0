/*
 * Builds the withdrawal screen. onCreate inflates the layout, wires the header links and the
 * withdraw button through bindClick, then fills the config flexbox with amount chips that behave
 * as a single-choice group. Pressing withdraw greys out and disables the button for five seconds
 * while a label counts down the remaining seconds; afterwards the button is restored and the label
 * hidden.
 */
package com.valtaria.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valtaria.base.BaseActivity;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.UIUtils;
import com.valtaria.util.ViewUtil;

public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        bindClick();

        final FlexboxLayout config = findViewById(R.id.config);
        // One LayoutParams instance is shared by every chip; a 0.28 flex basis lets about three
        // chips sit on a row, with 15 dp of space below each.
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, UIUtils.dip2px(this, 15));
        lp.setFlexBasisPercent(0.28f);
        // i advances by two per pass, so the body runs for i = 0, 2, 4 and 6, which adds four
        // chips, all with the same label.
        for (int i = 0; i < 7; i++, i++) {
            final TextView item = new TextView(this);
            item.setTag("item");
            item.setLayoutParams(lp);
            item.setBackgroundResource(R.drawable.withdraw_shape);
            item.setText("0.3元");
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.parseColor("#a45223"));
            // The first chip starts selected with white text, so the group holds one choice before
            // any tap.
            if (i == 0) {
                item.setSelected(true);
                item.setTextColor(Color.parseColor("#ffffff"));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every child of config is reset and cast to TextView, so config must hold
                    // only these chips; the tapped chip is then marked, leaving exactly one
                    // selected.
                    for (int j = 0; j < config.getChildCount(); j++) {
                        config.getChildAt(j).setSelected(false);
                        TextView tv = (TextView) config.getChildAt(j);
                        tv.setTextColor(Color.parseColor("#a45223"));
                    }
                    v.setSelected(true);
                    // item and v are the same view here, because this listener is attached to item
                    // itself.
                    item.setTextColor(Color.parseColor("#ffffff"));
                }
            });
            config.addView(item);
        }
    }

    void bindClick() {
        // 返回
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提现细则
        TextView desc = findViewById(R.id.desc);
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticle(1);
            }
        });

        // 提现记录
        TextView log = findViewById(R.id.log);
        log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, AccountLogActivity.class);
                startActivity(intent);
            }
        });

        // 我要提现
        ImageView withdraw = findViewById(R.id.btn_withdraw);
        final TextView countdown = findViewById(R.id.countdown);
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saturation of 0.1 leaves the icon nearly grey to show it is disabled, until
                // onFinish clears the filter.
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.1F);
                withdraw.setColorFilter(new ColorMatrixColorFilter(cm));
                withdraw.setEnabled(false);
                countdown.setVisibility(View.VISIBLE);

                // The timer runs five seconds and ticks every second; the button stays disabled
                // until onFinish, so taps cannot start a second timer while one is running.
                CountDownTimer timer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so a tick with 4999 ms left shows 4 seconds.
                        countdown.setText("倒计时" + millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        withdraw.setEnabled(true);
                        withdraw.setColorFilter(null);
                        // INVISIBLE keeps the label's space reserved, so the layout does not shift
                        // when the countdown hides.
                        countdown.setVisibility(View.INVISIBLE);
                    }
                };
                timer.start();
            }
        });
        ViewUtil.setClickZoomEffect(withdraw);
    }
}
