/*
 * Sign-in screen: a tap on btnLogin posts to the server's login path. On success the returned user
 * is stored through SessionManager before MainActivity starts; on failure the error message shows
 * as a toast. Because the post carries any stored user id, a repeated login asks for the same
 * account.
 */
package com.valtaria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valtaria.base.BaseActivity;
import com.valtaria.base.ResponseVo;
import com.valtaria.base.SessionManager;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.HttpCallback;
import com.valtaria.util.HttpUtil;
import com.valtaria.vo.UserVo;

/**
 * Launcher screen. Signs in through the server and opens home above itself, so that closing the
 * account (CLEAR_TOP) comes back here.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // params is null, so HttpUtil.post sends an empty body plus userId when a user is
                // already stored.
                HttpUtil.getInstance().post(LoginActivity.this, "/user/user/login", null, new HttpCallback() {
                    @Override
                    public void onSuccess(ResponseVo res) {
                        // The user is stored before home starts, since every later post reads the
                        // id from SessionManager.
                        new SessionManager(LoginActivity.this).setUser(HttpUtil.GSON.fromJson(res.getData(), UserVo.class));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(ResponseVo res) {

                    }
                });
            }
        });
    }
}
