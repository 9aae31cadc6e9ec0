/*
 * Shows the signed-in user's profile and account actions. init reads the user from SessionManager
 * and fills in the avatar, drawn through GlideCircleTransform, along with the nickname, UID,
 * registration date and app version. bind then attaches the privacy, agreement and account-closing
 * handlers. Closing the account goes through a confirm dialog and then a POST to the server, and a
 * successful response sends the user to LoginActivity.
 */
package com.valtaria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtaria.base.BaseActivity;
import com.valtaria.base.ResponseVo;
import com.valtaria.base.SessionManager;
import com.valtaria.constant.AppConfig;
import com.valtaria.device.AppInfo;
import com.valtaria.helper.GlideCircleTransform;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.Alert;
import com.valtaria.util.AlertCallback;
import com.valtaria.util.DateUtils;
import com.valtaria.util.HttpCallback;
import com.valtaria.util.HttpUtil;
import com.valtaria.util.ViewUtil;
import com.valtaria.vo.UserVo;

public class UserActivity extends BaseActivity {
    private static final String TAG = "UserActivity";
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // The back arrow only finishes this activity, which returns to the screen that started it.
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
        bind();
    }



    void init(){
        session = new SessionManager(this);
        UserVo user = session.getUser();
        ImageView profile = findViewById(R.id.avatar);
        Glide.with(this).load(user.getAvatar())
                .transform(new GlideCircleTransform())
                .into(profile);
        TextView nickname = findViewById(R.id.nickname);
        nickname.setText("昵称："+user.getNickname());
        TextView uid = findViewById(R.id.uid);
        uid.setText("UID："+user.getId());
        TextView tvTime = findViewById(R.id.tvTime);
        // The creation date is formatted with the pattern yyyy-MM-dd: a four-digit year, then a
        // two-digit month and day.
        tvTime.setText("注册时间："+ DateUtils.format(user.getCreateDate(),"yyyy-MM-dd"));
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("版本号："+ AppInfo.getVersionName(this));
    }


    /**
     * The privacy button opens article 1 and the agreement button opens article 2 through
     * showArticle; both get the zoom press effect.
     */
    void bind(){
        ImageView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArticle(1);
            }
        });
        ViewUtil.setClickZoomEffect(privacy);

        ImageView agreement = findViewById(R.id.agreement);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArticle(2);
            }
        });
        ViewUtil.setClickZoomEffect(agreement);

        TextView user_close = findViewById(R.id.user_close);
        user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming shows the loading indicator and posts to /user/user/close with null
                // parameters; closing the alert does nothing, so the account stays as it is.
                Alert.show(UserActivity.this,"确认要注销当前帐号，当前帐号下的所有数据将被清空。",false,new AlertCallback(){

                    @Override
                    public void confirm() {

                        showLoading();
                        HttpUtil.getInstance().post(UserActivity.this, "/user/user/close", null, new HttpCallback() {
                            @Override
                            public void onSuccess(ResponseVo res) {
                                // On success LoginActivity starts with FLAG_ACTIVITY_CLEAR_TOP, so
                                // if it is already in the task the activities above it are closed.
                                Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailed(Throwable ex) {

                            }

                            @Override
                            public void onFinish(ResponseVo res) {

                            }
                        });
                    }

                    @Override
                    public void close() {

                    }
                });
            }
        });

        // The close-account button is made visible only when ads are off; with ads on it keeps the
        // visibility set in the layout.
        if(!AppConfig.isAd){
            user_close.setVisibility(View.VISIBLE);
        }

    }

}
