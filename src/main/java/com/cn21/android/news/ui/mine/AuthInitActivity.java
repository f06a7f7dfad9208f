/*
 * Entry screen of identity verification. It reads "isMobileBound" and "identityStatus" from the
 * intent, shows a positive or negative mark next to each of the two steps, and the submit button
 * sends the user to the first step that isn't done. Missing extras count as an unbound mobile and
 * status 0.
 */
package com.cn21.android.news.ui.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.AuthIdentifyBindMobileActivity;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.ActivityUtil;
import com.cn21.android.news.utils.ScreenAdaptUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * 第一步实名认证
 */
public class AuthInitActivity extends BaseActivity implements View.OnClickListener {

    private boolean isMobileBound;
    private int identityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_init);
        readIntentExtras();
        initToolbar();
        updateCheckMarks();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                isMobileBound = bundle.getBoolean("isMobileBound", false);
                identityStatus = bundle.getInt("identityStatus", 0);
            }
        }
    }

    private void initToolbar() {
        ToolBarView toolbar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCenterTitleTxt("实名认证");
        toolbar.setRightTxtVisibility(View.GONE);
        toolbar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onCenterClick() {
            }
        });
    }

    private void updateCheckMarks() {
        Resources res = getResources();
        Drawable checkMark;

        this.findViewById(R.id.auth_init_submit_btn).setOnClickListener(this);

        // Mark size is scaled from 40 units on a 750x1334 design to the current screen, and both
        // marks use the same size.
        ScreenAdaptUtil screenAdaptUtil = ScreenAdaptUtil.getInstance(this, 750, 1334);
        int markSize = screenAdaptUtil.scale(40);

        TextView mobileCheck = (TextView) findViewById(R.id.auth_init_mobile_check);
        if(isMobileBound) {
            checkMark = res.getDrawable(R.mipmap.auth_init_positive_mark);
        }else {
            checkMark = res.getDrawable(R.mipmap.auth_init_negative_mark);
        }
        // setBounds is required because setCompoundDrawables uses the drawable's bounds; the null
        // check skips the mark if none was returned.
        if (checkMark != null) {
            checkMark.setBounds(0, 0, markSize, markSize);
            mobileCheck.setCompoundDrawables(checkMark, null, null, null);
        }

        TextView identityCheck = (TextView) findViewById(R.id.auth_init_identity_check);
        // 状态 0 和 3 视为未认证
        if(identityStatus == 0 || identityStatus == 3) {
            checkMark = res.getDrawable(R.mipmap.auth_init_negative_mark);
        }else {
            checkMark = res.getDrawable(R.mipmap.auth_init_positive_mark);
        }
        if (checkMark != null) {
            checkMark.setBounds(0, 0, markSize, markSize);
            identityCheck.setCompoundDrawables(checkMark, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_init_submit_btn:
                Bundle bundle = new Bundle();
                bundle.putInt("identityStatus", identityStatus);
                // Mobile binding always comes first (AuthIdentifyBindMobileActivity with 2 and 4).
                // Only with a bound mobile and status 0 or 3 does the info screen open; a bound
                // mobile with any other status does nothing on tap.
                if(!isMobileBound) {
                    AuthIdentifyBindMobileActivity.start(this, 2, 4);
                }else if(identityStatus == 0 || identityStatus == 3) {
                    ActivityUtil.startActivity(this, AuthIdentifyIdentityInfoActivity.class);
                }
                break;
            default:
                break;
        }
    }
}
