/*
 * Submit panel that adds a header row to its adapter: a spacer sized to the header padding, then a
 * button that opens the submit page. Returning from that page reloads the list from page one.
 */
package com.cn21.android.news.view.article;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.activity.BlackBoardSubmitActivity;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;

/**
 * 投稿面板: 列表顶部的按钮打开投稿页(创建者 3、管理员 2 可多选, 其他人 1 单选), 投稿页回来后重新加载。
 */
public class BlackBoardSubmitPanelView extends BlackBoardArticlePanelView {
    private View spaceView;

    public BlackBoardSubmitPanelView(final BlackBoardActivity activity, int index, final BlackBoardDataLoader dataLoader) {
        super(activity, index, dataLoader);
        Button submitButton = new Button(activity);
        submitButton.setText(R.string.black_board_submit_article);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creator is checked first, so a creator who is also a manager passes 3.
                int memberState = activity.isCreator() ? 3 : (activity.isManager() ? 2 : 1);
                BlackBoardSubmitActivity.start(activity, dataLoader.getTpid(), memberState);
            }
        });
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spaceView = new View(activity);
        // Starts at height 0 and is resized by applyHeaderPadding once updateLayout runs.
        headerLayout.addView(spaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerLayout.addView(submitButton);
        adapter.addHeader(new RecyclerView.ViewHolder(headerLayout) {
        });
    }

    @Override
    protected void applyHeaderPadding(int padding) {
        // Instead of padding the adapter, the room for the page header goes into the spacer. The
        // button then sits just below the header and scrolls with the list.
        spaceView.getLayoutParams().height = padding;
        spaceView.requestLayout();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The arguments are ignored; any result reloads from the first page.
        refresh();
    }
}
