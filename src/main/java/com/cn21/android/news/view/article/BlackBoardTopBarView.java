/*
 * Strip under the title bar showing the board name and its article count, inflated into the
 * activity's top bar container in the constructor. setData fills both texts.
 */
package com.cn21.android.news.view.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.model.BlackBoardDetailEntity;

/**
 * 黑板报页标题栏下的一条: 黑板报名称和文章数。type 1 为黑板报页。
 */
public class BlackBoardTopBarView {
    private final View view;
    private final TextView titleView;
    private final TextView countView;
    private int type;

    public BlackBoardTopBarView(BlackBoardActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.black_board_top_bar_container);
        // Inflated against the container to get its layout params, then attached by addView.
        view = LayoutInflater.from(activity).inflate(R.layout.black_board_top_bar, container, false);
        container.addView(view);
        titleView = (TextView) view.findViewById(R.id.black_board_top_bar_title);
        countView = (TextView) view.findViewById(R.id.black_board_top_bar_count);
    }

    public void setType(int type) {
        this.type = type;
    }

    public View getView() {
        return view;
    }

    public void setData(BlackBoardDetailEntity detail) {
        // A null detail keeps the previous texts.
        if (detail != null) {
            titleView.setText(detail.topicName);
            // Any backspace characters in the count string are shown as spaces.
            countView.setText(detail.getArticleCount().replace('\b', ' '));
        }
    }
}
