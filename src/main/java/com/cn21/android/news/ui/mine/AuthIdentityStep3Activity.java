/*
 * Final screen of the identity flow. The button and the back key both run submitAuthEvent. It
 * publishes an AuthEvent with result 2 on the bus, which makes the ID card and identity info
 * screens finish. It also sends "identityResult" 2 through the application's event sender, then
 * closes with a slide-out animation.
 */
package com.cn21.android.news.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.utils.ImageUtil;
import com.cn21.android.news.view.ToolBarView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * 实名认证结果页
 */
public class AuthIdentityStep3Activity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_identity_step3_activity);
        initToolbar();
        Button btn = (Button) findViewById(R.id.auth_identity_submit_btn);
        btn.setOnClickListener(submitClickListener);
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back only leaves this screen through the finish inside
        // submitAuthEvent; if an earlier step there throws, the screen stays open.
        submitAuthEvent();
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auth_identity_submit_btn:
                    submitAuthEvent();
                    break;
            }
        }
    };

    private void initToolbar(){
        ToolBarView toolBar = (ToolBarView) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.auth_result_title));
        toolBar.setRightTxtVisibility(View.GONE);
        // 隐藏左上角按钮
        toolBar.getLeftIv().setVisibility(View.GONE);
        // 调整左侧距离
        toolBar.getCenterTv().setPadding(ImageUtil.dpToPx(this, 12.0F),0,0,0);
    }

    private void submitAuthEvent() {
        try{
            AuthEvent event = new AuthEvent();
            event.authType = AuthEvent.AUTH_TYPE_MANUAL;
            // The same result value, 2, goes both to the bus subscribers and to the
            // "identityResult" event.
            event.authResult = 2;
            BusProvider.publishAuthEvent(event);

            WritableMap eventParams = Arguments.createMap();
            eventParams.putInt("identityResult", 2);
            AppApplication app = (AppApplication) this.getApplication();
            app.getEventSender().sendEvent("identityResult", eventParams);

            finish();
            this.overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
