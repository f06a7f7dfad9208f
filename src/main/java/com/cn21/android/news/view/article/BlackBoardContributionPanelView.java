/*
 * Contribution panel that reloads from the first page on any returned result.
 */
package com.cn21.android.news.view.article;

import android.content.Intent;

import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;

/**
 * 贡献中面板: 投到黑板报的文章; 审核或处理之后回到这里重新加载。
 */
public class BlackBoardContributionPanelView extends BlackBoardArticlePanelView {

    public BlackBoardContributionPanelView(BlackBoardActivity activity, int index, BlackBoardDataLoader dataLoader) {
        super(activity, index, dataLoader);
    }

    /**
     * The arguments are ignored. refresh bumps the generation, so replies still in flight are
     * dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        refresh();
    }

    /**
     * Same reload as handleActivityResult, for callers that only have the result intent.
     */
    public void handleResult(Intent data) {
        refresh();
    }
}
