/*
 * Builds the board page header inside the activity's header container and fills it from a
 * BlackBoardDetailEntity. The views are looked up once in the constructor and kept. setData runs
 * the logo, detail and subscriber updates together, and each of those update methods can also be
 * called alone when only part of the detail changes. The creator line is taken from the activity,
 * not from the entity.
 */
package com.cn21.android.news.view.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;
import com.cn21.android.news.model.BlackBoardDetailEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.ListUtils;

/**
 * 黑板报页的头部: 封面、名称、介绍、管理员和订阅人数; 底部(footer)为创建者一行。
 */
public class BlackBoardHeaderView {
    private final BlackBoardActivity activity;
    private final View contentView;
    private final View footerView;
    private final ImageView logoView;
    private final TextView nameView;
    private final TextView introView;
    private final TextView managersView;
    private final TextView subscriberView;
    private final TextView creatorView;

    public BlackBoardHeaderView(BlackBoardActivity activity, BlackBoardDataLoader dataLoader, String tpid) {
        this.activity = activity;
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.black_board_header_container);
        // Inflated against the container to get its layout params, but attached only by the
        // explicit addView.
        contentView = LayoutInflater.from(activity).inflate(R.layout.black_board_header_view, container, false);
        container.addView(contentView);
        logoView = (ImageView) contentView.findViewById(R.id.black_board_header_logo);
        nameView = (TextView) contentView.findViewById(R.id.black_board_header_name);
        introView = (TextView) contentView.findViewById(R.id.black_board_header_intro);
        managersView = (TextView) contentView.findViewById(R.id.black_board_header_managers);
        subscriberView = (TextView) contentView.findViewById(R.id.black_board_header_subscribers);
        footerView = contentView.findViewById(R.id.black_board_header_footer);
        creatorView = (TextView) contentView.findViewById(R.id.black_board_header_creator);
    }

    public View getContentView() {
        return contentView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setData(BlackBoardDetailEntity detail) {
        // A null detail leaves the previous contents in place.
        if (detail == null) {
            return;
        }
        updateLogo(detail);
        updateDetailInfo(detail);
        updateSubscriberInfo(detail);
        // Read from the activity at call time, so it reflects whatever the activity holds when
        // setData runs.
        creatorView.setText(activity.getCreatorName());
    }

    public void updateLogo(BlackBoardDetailEntity detail) {
        // Shows the placeholder while the image loads.
        ImageLoaderUtils.loadImageWithPlaceholder(activity, detail.logoUrl, logoView, R.drawable.image_grid_placeholder);
    }

    public void updateDetailInfo(BlackBoardDetailEntity detail) {
        nameView.setText(detail.topicName);
        introView.setText(detail.getIntroduce());
        // Names are joined by 、, so managers A and B give "A、B".
        StringBuilder managers = new StringBuilder();
        if (!ListUtils.isEmpty(detail.managers)) {
            for (int i = 0; i < detail.managers.size(); i++) {
                if (managers.length() > 0) {
                    managers.append("、");
                }
                managers.append(detail.managers.get(i).getName());
            }
        }
        managersView.setText(managers);
        // With no managers the string is empty, and the line is hidden instead of showing a blank
        // row.
        managersView.setVisibility(TextUtils.isEmpty(managers) ? View.GONE : View.VISIBLE);
    }

    public void updateSubscriberInfo(BlackBoardDetailEntity detail) {
        // Any backspace characters in the count string are shown as spaces.
        subscriberView.setText(detail.getSubscriberCount().replace('\b', ' '));
    }
}
