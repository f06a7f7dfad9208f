/*
 * Shows a fixed failure screen with nothing to load. It has a toolbar whose left button closes the
 * activity and a CommonStateView given the codes 15 and 2.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;

public class DistinguishFailActivity extends BaseActivity {

    private ToolBarView toolBar;
    private CommonStateView stateView;

    /**
     * Started by class alone, with no extras.
     */
    public static void launch(Activity activity) {
        ActivityNavigator.startActivityByClass(activity, DistinguishFailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distinguish_fail);
        initToolBar();
        initStateView();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("识别失败");
        // Right text is hidden and both right callbacks are empty, so only the left button acts.
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                DistinguishFailActivity.this.finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {

            }

        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(15);
        stateView.setPageState(2);
    }

}
