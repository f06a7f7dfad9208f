/*
 * Shows a confirmation screen after a list or circle application has been submitted. onCreate
 * reads a name and a type from the launching intent, builds one sentence from them for the content
 * view, and the toolbar's left button closes the screen.
 */
package com.cn21.android.news.ui.list;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class ReviewActivity extends BaseActivity {

    private ToolBarView toolBar;

    private TextView contentView;

    private String listName;
    /**
     * Read with a default of 0, so an intent without "listType" is shown as the 清单 kind; every
     * non-zero value picks 圈子.
     */
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_activity);

        initToolbar();

        listName = getIntent().getStringExtra("listName");
        listType = getIntent().getIntExtra("listType", 0);

        contentView = (TextView) findViewById(R.id.content);
        // The text comes out as 添加『name』type申请已提交; a missing "listName" extra is concatenated as
        // the literal word "null".
        String preContent = "添加『";
        preContent += listName;
        String listTypeTxt;
        if(listType == 0){
            listTypeTxt = "清单";
        } else {
            listTypeTxt = "圈子";
        }
        preContent += ("』" + listTypeTxt + "申请已提交");
        contentView.setText(preContent);

        findViewById(R.id.look_button_mark_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // The centre title is blanked and the right text hidden, so only the left button, which
        // finishes the activity, does anything.
        toolBar.setCenterTitleTxt("");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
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
    
}
