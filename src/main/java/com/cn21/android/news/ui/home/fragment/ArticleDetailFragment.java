/*
 * Reading-mode page. showContent renders the article through ArticleHtmlHelper's template
 * asynchronously and loads the resulting HTML. submitMark reads the WebView's current selection
 * via JavaScript, appends it to the article's mark list and posts the whole list as JSON through
 * BusProvider.
 */
package com.cn21.android.news.ui.home.fragment;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleDetailHtmlParse;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkPosition;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 阅读模式：按文章模板排版文章内容；划线时长按选中文字，submitMark 把选中的文字作为重点发出
 */
public class ArticleDetailFragment extends BaseArticleFragment {

    @Override
    protected void showContent(final WebView view, ArticleContentEntity content) {
        ArticleHtmlHelper.parseArticleAsync(getActivity(), content, -1, new ArticleHtmlHelper.ArticleParseCallback() {
            @Override
            public void onParsed(ArticleDetailHtmlParse result) {
                // Parsing finishes later; if the view was destroyed or replaced meanwhile, webView
                // is no longer this object and the result is dropped.
                if (webView == view && result != null) {
                    view.loadDataWithBaseURL("file://" + ArticleHtmlHelper.getTemplateDir(), result.content,
                            "text/html", "utf-8", null);
                }
            }
        });
    }

    /**
     * 把当前选中的文字加入重点，以 SetMarkEvent 交给详情页
     */
    public void submitMark() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("window.getSelection().toString()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript returns a JSON literal, e.g. "abc" with the quotes, which
                // Gson unwraps to abc; a JS null becomes null and is treated as empty.
                String selected = value == null ? "" : new Gson().fromJson(value, String.class);
                if (selected == null || selected.trim().length() == 0) {
                    ToastUtils.showShortToast(getActivity(), "请长按选择要圈亮的文字");
                    return;
                }
                // Reuses the mark list from related info, so earlier marks are kept and that list
                // object is changed in place. The new selection is appended, not merged or
                // de-duplicated.
                ArticleMarkList mark = relatedInfo != null && relatedInfo.mark != null
                        ? relatedInfo.mark : new ArticleMarkList();
                if (mark.positions == null) {
                    mark.positions = new ArrayList<>();
                }
                ArticleMarkPosition position = new ArticleMarkPosition();
                // Trimmed text, e.g. "  key point " is stored as "key point".
                position.content = selected.trim();
                mark.positions.add(position);
                BusProvider.setMarkEvent(new Gson().toJson(mark));
            }
        });
    }
}
