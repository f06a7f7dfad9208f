/*
 * Drives the like, comment and share bar under a mark card. bindViews must run first: it looks up
 * the count labels and icons and registers this view as the click listener for the three areas.
 * bindData then stores the mark and its list position, builds an ArticleRequest when the needed
 * ids are present, and fills the three counts. Each click checks for rapid repeats, logs an event
 * and requires network access. Like and share also require a logged-in user. The click then plays
 * a reusable scale animation and toggles the like, opens comments or launches sharing.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.effect.FloatTextView;
import com.cn21.ued.apm.util.UEDAgent;

public class HomeUpdateBottomView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Set by bindData from a non-null mark; each action and refresh that reads it checks it for
     * null first.
     */
    private ArticleMarkList markInfo;
    /**
     * Null when bindData found the mark, entity or creator id missing; the like icon and count
     * still toggle then, but sendLikeAction sends nothing.
     */
    private ArticleRequest markActionManager;
    /**
     * List position handed to likeMarkWithPosition with each like request.
     */
    private int position;
    public TextView likeNumText;
    public ImageView likeIcon;
    public TextView commentNumText;
    public ImageView commentIcon;
    public TextView shareNumText;
    public ImageView shareIcon;
    /**
     * Local like toggle: refreshLikeState sets it from markInfo.isLiked and each like click flips
     * it, so repeated clicks alternate between like and unlike requests.
     */
    private boolean liked = false;
    /**
     * Each animator is created on the first click of its area and reused; a click while it is
     * running does not restart it.
     */
    private AnimatorSet likeAnimator;
    private AnimatorSet commentAnimator;
    private AnimatorSet shareAnimator;
    public HomeUpdateBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindViews() {
        likeNumText = (TextView) findViewById(R.id.likeNum_textView_bottom);
        likeIcon = (ImageView)findViewById(R.id.likeNum_imageView_bottom);

        commentNumText = (TextView) findViewById(R.id.commentNum_textView_bottom);
        commentIcon = (ImageView) findViewById(R.id.commentNum_imageView_bottom);

        shareNumText = (TextView) findViewById(R.id.shareNum_textView_bottom);
        shareIcon = (ImageView) findViewById(R.id.shareNum_imageView_bottom);

        findViewById(R.id.likeNum_layout_bottom).setOnClickListener(this);
        findViewById(R.id.commentNum_layout_bottom).setOnClickListener(this);
        findViewById(R.id.shareNum_layout_bottom).setOnClickListener(this);
    }

    public void bindData(ArticleMarkList info, int position) {
        // A null info leaves the previous mark, position and labels in place.
        if (info != null) {
            this.markInfo = info;
            this.position = position;
            // All three ids must be non-empty; otherwise any request object built for an earlier
            // mark is dropped rather than reused.
            if (!TextUtils.isEmpty(markInfo.markId)
                    && markInfo.entity != null
                    && !TextUtils.isEmpty(markInfo.entity.id)
                    && markInfo.creator != null
                    && !TextUtils.isEmpty(markInfo.creator.openid)) {
                markActionManager = new ArticleRequest(context, markInfo.markId, markInfo.entity.id, "mark", markInfo.creator.openid);
            } else {
                markActionManager = null;
            }
            // These write to the views found by bindViews, so calling bindData before bindViews
            // fails on null views.
            refreshLikeState();
            refreshCommentCount();
            refreshShareCount();
        }
    }


    @Override
    public void onClick(View v) {
        if (R.id.likeNum_layout_bottom == v.getId()) {
            //like action
            if (RapidClickChecker.isQuickClick()) return;
            UEDAgent.trackCustomKVEvent(context,"excerptCard_like_click",null,null);
            if (!NetworkUtil.isNetworkAvailable(context)){
                ToastUtils.showToastRes(context,R.string.net_not_available);
                AnimUtil.shake(likeIcon, 0L);
                return;
            }

            if (!LoginManager.isLoggedIn()) {
                // Login is launched for a result with request code 13, and this click ends without
                // a like.
                LoginManager.launchLoginForResult(context, 13);
                return;
            }
            if (markInfo != null) {
                if (likeAnimator != null) {
                    if (!likeAnimator.isRunning()){
                        likeAnimator.start();
                    }
                }else {
                    likeAnimator = AnimUtil.createScaleSet(likeIcon, 0.6f, 200L, 0L);
                    likeAnimator.start();
                }
                // Both branches derive the shown count from markInfo.likeNum and isLiked, which
                // are never changed here. With likeNum 5 and not liked the label reads 6 after a
                // like and 5 after an unlike.
                if (!liked) {
                    // Liking switches to the red icon and shows a floating "+1" at the icon before
                    // updating the count.
                    liked = true;
                    likeIcon.setImageResource(R.mipmap.icon_zan_red);
                    FloatTextView floatText = new FloatTextView(context);
                    floatText.setFloatText("+1");
                    floatText.show(likeIcon);
                    int likeCount = markInfo.likeNum + (markInfo.isLiked == 0 ? 1 : 0);
                    // A result of 0 is shown as 1.
                    if (likeCount == 0) {
                        likeCount = 1;
                    }
                    String likedCountStr = ArticleHtmlHelper.formatCount(likeCount);
                    likeNumText.setText(likedCountStr);
                    sendLikeAction(true);
                }else {
                    liked = false;
                    likeIcon.setImageResource(R.mipmap.like_home);
                    // Unliking subtracts one only when the server marked the mark as liked: with
                    // likeNum 5 and isLiked 1, the label shows 5 after a like and 4 after an
                    // unlike.
                    String likedCountStr = ArticleHtmlHelper.formatCount(markInfo.likeNum - (markInfo.isLiked == 0 ? 0 : 1));
                    likeNumText.setText(likedCountStr);
                    sendLikeAction(false);
                }
            }
            return;
        }
        if (R.id.commentNum_layout_bottom == v.getId()) {
            if (RapidClickChecker.isQuickClick()) return;
            UEDAgent.trackCustomKVEvent(context,"excerptCard_comment_click",null,null);
            if (!NetworkUtil.isNetworkAvailable(context)){
                ToastUtils.showToastRes(context,R.string.net_not_available);
                AnimUtil.shake(commentIcon, 0L);
                return;
            }
            // Comments need no login, and the animation plays even when the entity id is missing
            // and no screen opens.
            if (commentAnimator != null) {
                if (!commentAnimator.isRunning()){
                    commentAnimator.start();
                }
            }else {
                commentAnimator = AnimUtil.createScaleSet(commentIcon, 0.6f, 200L, 0L);
                commentAnimator.start();
            }
            if (markInfo != null && markInfo.entity != null && !TextUtils.isEmpty(markInfo.entity.id)) {
                CommentActivity.startMarkDetail(context, markInfo, markInfo.entity.title, markInfo.entity.id, true);
            }
            return;
        }
        if (R.id.shareNum_layout_bottom == v.getId()) {
            if (RapidClickChecker.isQuickClick()) return;
            UEDAgent.trackCustomKVEvent(context,"excerptCard_share_click",null,null);
            if (!NetworkUtil.isNetworkAvailable(context)){
                ToastUtils.showToastRes(context,R.string.net_not_available);
                AnimUtil.shake(shareIcon, 0L);
                return;
            }
            // Sharing requires login, as liking does, and is dropped the same way.
            if (!LoginManager.isLoggedIn()) {
                LoginManager.launchLoginForResult(context, 13);
                return;
            }
            if (shareAnimator != null) {
                if (!shareAnimator.isRunning()){
                    shareAnimator.start();
                }
            }else {
                shareAnimator = AnimUtil.createScaleSet(shareIcon, 0.6f, 200L, 0L);
                shareAnimator.start();
            }
            share();
            return;
        }
    }

    private void share() {
        // Nothing is launched without a markId; the shared link is ShareUrls.markUrl followed by
        // the markId.
        if (markInfo != null && !TextUtils.isEmpty(markInfo.markId)) {
            String title = context.getString(R.string.article_detail_share);
            String url = ShareUrls.markUrl + markInfo.markId;
            CommonShareActivity.launch(context, title, url, 33, 8, markInfo.markId);
        }
    }

    /**
     * Called after the icon and label have already changed, so a request that is not sent leaves
     * the local state toggled.
     */
    public void sendLikeAction(boolean toLike) {
        if (markActionManager != null && markInfo != null) {
            markActionManager.likeMarkWithPosition(toLike, markInfo, position, 1);
        }
    }

    private void refreshLikeState() {
        if (markInfo != null) {
            String likedCountStr = ArticleHtmlHelper.formatCount(markInfo.likeNum);
            // Any isLiked value other than 0 counts as liked, and the label shows the server
            // likeNum without adjustment.
            if (markInfo.isLiked == 0) {
                likeIcon.setImageResource(R.mipmap.like_home);
                liked = false;
            }else {
                likeIcon.setImageResource(R.mipmap.icon_zan_red);
                liked = true;
            }
            likeNumText.setText(likedCountStr);
        }
    }

    private void refreshCommentCount() {
        if (markInfo != null) {
            // The comment and share labels are refreshed only from bindData; clicks never change
            // these counts.
            String commentedCountStr = ArticleHtmlHelper.formatCount(markInfo.commentNum);
            commentNumText.setText(commentedCountStr);
        }
    }

    private void refreshShareCount() {
        if (markInfo != null) {
            String shareCountStr = ArticleHtmlHelper.formatCount(markInfo.shareNum);
            shareNumText.setText(shareCountStr);
        }
    }
}
