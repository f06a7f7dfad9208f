/*
 * Drives an article page's bottom bar from the related info the page sets. It shows comment, like
 * and share counts and keeps them in step as the page reports new comments and shares. A tap on
 * the like button flips the like state, adjusts the count locally and passes the request to
 * ArticleLoader. storeArticle asks StoreRepository to store the article and marks it stored on
 * success. Views missing from the layout are skipped, and nothing changes until related info with
 * an article is set.
 */
package com.cn21.android.news.view.article;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.article.ArticleLoader;
import com.cn21.android.news.manage.store.DeleteCallback;
import com.cn21.android.news.manage.store.StoreRepository;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.utils.AccountUtils;

/**
 * 文章详情页底栏: 评论数、点赞数、分享数; 点赞键切换点赞; 收藏文章。
 */
public class ArticleActionController implements View.OnClickListener {

    private final Activity activity;
    private final ArticleLoader loader;
    private ArticleContentEntity articleContent;
    private ArticleRelatedInfoRes relatedInfo;
    private TextView commentSum;
    private TextView likeSum;
    private TextView shareSum;

    public ArticleActionController(Activity activity, ArticleLoader loader) {
        this.activity = activity;
        this.loader = loader;
        // Any of these views may be missing from the layout; showCounts checks each one before
        // writing.
        commentSum = (TextView) activity.findViewById(R.id.article_detail_bottom_comment_sum);
        likeSum = (TextView) activity.findViewById(R.id.article_detail_bottom_zan_sum);
        shareSum = (TextView) activity.findViewById(R.id.article_detail_bottom_share_sum);
        View likeButton = activity.findViewById(R.id.article_detail_bottom_zan_btn);
        if (likeButton != null) {
            likeButton.setOnClickListener(this);
        }
    }

    public void setArticleContent(ArticleContentEntity content) {
        articleContent = content;
    }

    public void setRelatedInfo(ArticleRelatedInfoRes info) {
        relatedInfo = info;
        showCounts();
    }

    private void showCounts() {
        // Without an article there is nothing to show, so the previous texts stay as they are.
        if (relatedInfo == null || relatedInfo.article == null) {
            return;
        }
        if (commentSum != null) commentSum.setText(String.valueOf(relatedInfo.article.commentNum));
        if (likeSum != null) likeSum.setText(String.valueOf(relatedInfo.article.digNum));
        if (shareSum != null) shareSum.setText(String.valueOf(relatedInfo.article.shareNum));
    }

    /** 收藏文章; showTip 为 false 时不提示 */
    public void storeArticle(final boolean showTip) {
        // The content id keys the store request, so both the content and the related info must be
        // set first.
        if (relatedInfo == null || relatedInfo.article == null || articleContent == null) {
            return;
        }
        // Passing true asks for the stored state. A succeeded response sets isStore to 1, and an
        // error changes nothing.
        StoreRepository.getInstance().updateStoreState(activity, AccountUtils.getOpenId(), articleContent.id, true,
                new DeleteCallback() {
                    @Override
                    public void onDeleteSuccess(BaseEntity entity) {
                        // The fields are read again when the response arrives, because
                        // setRelatedInfo may have replaced them after the request.
                        if (entity != null && entity.succeed() && relatedInfo != null && relatedInfo.article != null) {
                            relatedInfo.article.isStore = 1;
                        }
                    }

                    @Override
                    public void onDeleteError() {
                    }
                });
    }

    public void onLoginResult(int from) {
    }

    public void onCommentAdded() {
        if (relatedInfo != null && relatedInfo.article != null) {
            // The count changes locally without a refetch; for example, commentNum 7 becomes 8 and
            // is redrawn.
            relatedInfo.article.commentNum++;
            showCounts();
        }
    }

    public void onArticleShared() {
        if (relatedInfo != null && relatedInfo.article != null) {
            relatedInfo.article.shareNum++;
            showCounts();
        }
    }

    public void onPageChanged() {
        // Only redraws from the current info; nothing is fetched.
        showCounts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_detail_bottom_zan_btn && relatedInfo != null && relatedInfo.article != null) {
            // isLike equal to 1 means liked, so the tap unlikes; any other value likes.
            boolean like = relatedInfo.article.isLike != 1;
            // For example, digNum 10 becomes 11 on like and 9 on unlike. This method does not set
            // isLike; loader.like gets the wanted state together with the info.
            relatedInfo.article.digNum += like ? 1 : -1;
            loader.like(like, relatedInfo);
            showCounts();
        }
    }
}
