/*
 * Shows no screen and finishes in onCreate. Before that, when isLogout is set, it clears the user
 * info, stores the guest openid as current, calls LoginManager.notifyLogout and opens login.
 */
package com.cn21.android.news.ui.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.UserInfoUtil;

/**
 * 设置页。带 isLogout 打开时（登录信息已过期）：退出登录，换回游客身份，再打开登录页
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isLogout", false)) {
            UserInfoUtil.clearAllUserInfo();
            // Runs after the clear, so the guest id is not wiped with the rest.
            UserInfoUtil.saveOpenId(UserInfoUtil.getGuestOpenId());
            LoginManager.notifyLogout();
            LoginManager.launchLogin(this);
        }
        finish();
    }
}
