/*
 * Entry screen for real-name authentication. It reads the mobile-bound flag and identity status
 * from the launching intent's extras and shows a step icon for each. The next row then sends the
 * user to mobile binding or identity entry based on those two values. Both values are read once in
 * onCreate, before the icons are drawn, and are not refreshed afterwards.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ScreenScaleUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class AuthInitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status 0 and 3 are treated as not yet passed, both for the icon and for allowing identity
     * entry.
     */
    private int identityStatus;
    private boolean isMobileBound;

    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing intent or missing extras leave the defaults of false and 0, which show
                // both steps as not done.
                isMobileBound = bundle.getBoolean("isMobileBound",false);
                identityStatus = bundle.getInt("identityStatus",0);
            }
        }
    }

    private void initToolBar(){
        ToolBarView toolBar = (ToolBarView)findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("实名认证");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
    }

    private void initStatusIcons(){
        Resources res = getResources();
        findViewById(R.id.layout_next).setOnClickListener(this);
        // Icon size comes from scaling 40 against a 750x1334 reference screen, and it is shared by
        // both icons.
        int newSize = ScreenScaleUtils.getInstance(this,750,1334).scale(40);
        //手机绑定状态图标
        TextView tv_mobile = (TextView)findViewById(R.id.tv_mobile);
        Drawable mobile_icon;
        if (isMobileBound) {
            mobile_icon = res.getDrawable(R.mipmap.apply_step_on);
        } else {
            mobile_icon = res.getDrawable(R.mipmap.apply_step);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so setBounds must come first
        // or the icon would have no size.
        if (mobile_icon != null) {
            mobile_icon.setBounds(0,0,newSize,newSize);//设置显示drawable宽高
            tv_mobile.setCompoundDrawables(mobile_icon,null,null,null);//左上右下位置显示图片
        }

        //实名认证状态图标
        TextView tv_auth = (TextView)findViewById(R.id.tv_auth);
        Drawable auth_icon;
        // Only status 0 or 3 shows the plain step icon. Any other value shows the completed icon.
        if (identityStatus == 0 || identityStatus == 3) {
            auth_icon = res.getDrawable(R.mipmap.apply_step);
        } else {
            auth_icon = res.getDrawable(R.mipmap.apply_step_on);
        }
        if (auth_icon != null) {
            auth_icon.setBounds(0,0,newSize,newSize);//设置显示drawable宽高
            tv_auth.setCompoundDrawables(auth_icon,null,null,null);//左上右下位置显示图片
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_init);
        readIntentExtras();
        initToolBar();
        initStatusIcons();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("identityStatus",identityStatus);
        switch (v.getId()){
            case R.id.layout_next:{
                // An unbound mobile always goes to binding with arguments 2, 4, whatever the
                // status. A bound mobile with status 0 or 3 opens identity entry. A bound mobile
                // with any other status makes the click do nothing.
                if (!isMobileBound){
                    AuthIdentifyBindMobileActivity.launch(this, 2, 4);
                }else if (identityStatus == 0 ||  3 == identityStatus){
                    ActivityUtils.startActivity(this,AuthIdentifyIdentityInfoActivity.class);
                }
                break;
            }
        }
    }
}
