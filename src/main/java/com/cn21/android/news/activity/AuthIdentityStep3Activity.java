/*
 * Closing screen of the step-by-step identity flow. Its toolbar has no back arrow. Both the finish
 * button and the back key go through exitWithResult, which posts a step-auth AuthEvent with code 2
 * and finishes with a slide-to-top animation.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.view.ToolBarView;

public class AuthIdentityStep3Activity extends BaseActivity {
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_finish:{
                    exitWithResult();
                    break;
                }
            }
        }
    };

    private void initToolBar(){
        ToolBarView toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.title_auth_identity));
        toolBar.setRightTxtVisibility(View.GONE);
        // With the left icon hidden, the title gets 12dp of left padding, converted to pixels for
        // this screen, so it does not sit flush against the edge.
        toolBar.getLeftIv().setVisibility(View.GONE);
        toolBar.getCenterTv().setPadding(DisplayUtils.dp2px(this,12.0F), 0, 0, 0);
    }

    /**
     * Back is routed through exitWithResult so that listeners get the same event however the user
     * leaves.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    final void exitWithResult() {
        AuthEvent event = new AuthEvent();
        event.type = AuthEvent.TYPE_STEP_AUTH;
        event.code = 2;
        EventBusHelper.post(event);
        finish();
        // Called right after finish so this custom animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_in_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identify_finish);
        initToolBar();
        ((Button) findViewById(R.id.btn_finish)).setOnClickListener(clickListener);
    }
}
