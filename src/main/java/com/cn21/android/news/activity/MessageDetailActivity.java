/*
 * Shows one message with a title and a summary whose links can be tapped. start packs both strings
 * into the intent extras, and onCreate reads them back in bindContent after setting up a toolbar
 * whose only action is closing the page.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.UrlTextView;

public class MessageDetailActivity extends BaseActivity {
    /**
     * From an Activity the page is started through ActivityUtils; from any other context it needs
     * FLAG_ACTIVITY_NEW_TASK, because Android cannot start an activity outside a task.
     */
    public static void start(Context context, String title, String summary) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void initToolBar() {
        ToolBarView mToolBarView = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBarView);
        mToolBarView.setCenterTitleTxt("消息详情");
        mToolBarView.setRightTxtVisibility(View.GONE);
        // Only the left button does anything, and it closes the page; the right text is hidden and
        // the right and center handlers are empty.
        mToolBarView.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishPage();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onCenterClick() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        bindContent();
    }

    private void bindContent() {
        initToolBar();
        Bundle bundle = getIntent().getExtras();
        // Without extras the toolbar still appears, but the title and summary views keep their
        // layout content.
        if (bundle != null) {
            String title = bundle.getString("title");
            String content = bundle.getString("summary");
            TextView mTitle = (TextView) findViewById(R.id.message_title);
            mTitle.setText(title);
            UrlTextView mSummary = (UrlTextView) findViewById(R.id.message_summary);
            mSummary.setUrlText(this, content);
            // LinkMovementMethod makes the clickable spans in the summary respond to taps.
            mSummary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
