/*
 * Shows a fixed recognition-failed screen whose only action is the toolbar's back button, which
 * closes the page, while the state view is set once to a single state.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * Description: 识别失败页面
 */
public class DistinguishFailActivity extends BaseActivity {

    private ToolBarView toolBar;
    private CommonStateView stateView;

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("识别失败");
        toolBar.setRightTxtVisibility(View.GONE);
        // The right and center handlers are empty, so back is the only toolbar action that does
        // anything.
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                closePage();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onCenterClick() {
            }
        });
    }

    /**
     *
     * 内容加载失败的视图（没有数据）
     */
    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        // Page source 15 and state 2 are set once and never changed, and no retry listener is
        // attached, so the view keeps this content for the whole activity.
        stateView.setPageFrom(15);
        stateView.setPageState(2);
    }

    /**
     * Opens this screen through ActivityUtils with no extras, since nothing on it reads input.
     */
    public static void launch(Activity activity) {
        ActivityUtils.launchActivity(activity, DistinguishFailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distinguishfail);

        initToolBar();
        initStateView();
    }
}
