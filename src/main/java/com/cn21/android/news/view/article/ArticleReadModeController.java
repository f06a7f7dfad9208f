/*
 * Runs an article page's address bar: it shows the article URL and shows the read-mode button only
 * when the page says read mode is available. The button's selected state reflects the current
 * mode. Taps on back and on that button go to one ArticleReadModeListener. The mode itself changes
 * only when the page calls setReadMode, not on the tap. Views missing from the layout are skipped.
 */
package com.cn21.android.news.view.article;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.article.ArticleLoader;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;

/**
 * 文章详情页的地址栏: 返回键、文章网址和阅读模式切换键(文章有阅读模式时才显示)。
 */
public class ArticleReadModeController implements View.OnClickListener {

    private final Activity activity;
    private final ViewPager viewPager;
    private final ArticleLoader loader;
    private ArticleReadModeListener listener;
    private boolean readModeAvailable = false;
    private boolean readMode = false;
    private int textSize;
    private String articleUrl;
    private ArticleContentEntity articleContent;
    private ArticleRelatedInfoRes relatedInfo;
    private TextView urlText;
    private ImageView readModeButton;

    public ArticleReadModeController(Activity activity, ViewPager viewPager, ArticleLoader loader) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.loader = loader;
        View back = activity.findViewById(R.id.backBtn);
        if (back != null) {
            back.setOnClickListener(this);
        }
        urlText = (TextView) activity.findViewById(R.id.articleUrlAddress);
        readModeButton = (ImageView) activity.findViewById(R.id.read_mode_btn);
        if (readModeButton != null) {
            readModeButton.setOnClickListener(this);
            // Hidden until setReadModeAvailable(true), so an article without read mode does not
            // show the button.
            readModeButton.setVisibility(View.GONE);
        }
    }

    public void setReadModeListener(ArticleReadModeListener listener) {
        this.listener = listener;
    }

    public void setArticleUrl(String url) {
        articleUrl = url;
        if (urlText != null) {
            urlText.setText(url);
        }
    }

    public void setArticleContent(ArticleContentEntity content) {
        articleContent = content;
        // A null originalUrl keeps whatever URL was set before.
        if (content != null && content.originalUrl != null) {
            setArticleUrl(content.originalUrl);
        }
    }

    public void setRelatedInfo(ArticleRelatedInfoRes info) {
        relatedInfo = info;
    }

    public void setReadModeAvailable(boolean available) {
        readModeAvailable = available;
        if (readModeButton != null) {
            readModeButton.setVisibility(available ? View.VISIBLE : View.GONE);
        }
    }

    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
        if (readModeButton != null) {
            // The selected state drives the button's look; setReadMode(true) shows it as active.
            readModeButton.setSelected(readMode);
        }
    }

    public boolean isReadMode() {
        return readMode;
    }

    /** 地址栏自己没有要先收起的内容, 返回键总是交给页面 */
    public boolean isBackHandled() {
        return false;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void hideGuide() {
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both back and read-mode taps do nothing.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.backBtn) {
            listener.onBack();
        } else if (v.getId() == R.id.read_mode_btn && readModeAvailable) {
            listener.onToggleReadMode();
        }
    }
}
