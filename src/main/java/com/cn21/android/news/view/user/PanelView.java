/*
 * Fills the user page post panel with one title row per article: the constructor starts an
 * ArticleManager load for activity.userOpenId at once, and the listener rebuilds the panel's rows
 * on each delivery. adjustLayout stretches the panel to the content view's height, and the current
 * flag is only stored for callers.
 */
package com.cn21.android.news.view.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.manage.ArticleManager;
import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;

/**
 * 个人主页的发文面板（layout 中的 user_info_post_panel）：该用户发表的文章标题，新的在前
 */
public class PanelView {
    final UserInfoActivity activity;
    final View panel;
    boolean current;

    public PanelView(UserInfoActivity activity) {
        this.activity = activity;
        this.panel = activity.findViewById(R.id.user_info_post_panel);
        // userOpenId must already be set, because loading begins in this constructor.
        ArticleManager articleManager = new ArticleManager(activity, activity.userOpenId);
        articleManager.setLoadListener(new ArticleManager.LoadListener() {
            @Override
            public void onRefreshStart(int page) {
            }

            @Override
            public void onArticlesLoaded(ArrayList<ArticleItem> articles, int page, int pageIndex) {
                if (PanelView.this.activity.isFinishing()) {
                    return;
                }
                // The panel view must be a LinearLayout in the layout, or this cast throws.
                LinearLayout listLayout = (LinearLayout) panel;
                // Every delivery replaces the rows, whatever page it is for.
                listLayout.removeAllViews();
                for (ArticleItem item : articles) {
                    TextView titleView = new TextView(PanelView.this.activity);
                    titleView.setText(item.title);
                    listLayout.addView(titleView);
                }
            }

            @Override
            public void onLoadFailed(int page) {
            }

            @Override
            public void onLoadComplete(int page) {
            }
        });
        articleManager.loadFirstPage();
    }

    /**
     * 面板高度撑满内容区，布局完成后调用
     */
    public void adjustLayout() {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Read after layout; called earlier, the height is still 0 and the panel would collapse.
        params.height = activity.getContentView().getHeight();
        panel.setLayoutParams(params);
    }

    public void setOnPanelClickListener(View.OnClickListener listener) {
        panel.setOnClickListener(listener);
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }
}
