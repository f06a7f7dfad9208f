/*
 * Shows one mark's bottom bar on a circle card: a stick badge, like, comment and share counts, a
 * short comment list, and a menu for owners and list managers. Call initViews after inflation and
 * before bindData, because bindData, onClick and the refresh methods all use the views it looks
 * up. bindData stores listInfo, markInfo and position, and every later click reads them. Like,
 * comment and share only act when listInfo.isSubscribe is nonzero. A like updates the screen at
 * once and passes the request to an ArticleRequest, while delete and stick go through ApiService
 * and post bus events on success so other screens reload.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ArticleMarkCommentAdapter;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.ArticleMarkComment;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.ui.mine.RNShareToActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.effect.FloatTextView;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the like, comment, share, label and view-all areas, and as
 * the item listener of the comment list; onClick picks the action from the clicked view's id.
 */
public class CircleItemBottomView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public LinearLayout stickLayout;

    public TextView likeNumText;

    public ImageView likeImage;

    public TextView commentNumText;

    public ImageView commentImage;

    public TextView shareNumText;

    public ImageView shareImage;

    public View commentsLine;

    public CustomListView commentList;

    public LinearLayout subscribeLayout;

    public ImageView labelImage;

    private LinearLayout viewAllLayout;

    private TextView viewAllText;

    /**
     * The list that holds the mark; its isSubscribe, permission, hasStick and listId decide which
     * actions and menu entries are allowed.
     */
    private ArticleMarkList listInfo;

    /**
     * The mark being shown; its likeNum, isLiked and other counts are the bound values that the
     * like toggle counts from, and this class never writes them back.
     */
    private ArticleMarkList markInfo;

    /**
     * Built in bindData only when markId, entity id and creator openid are all non-empty;
     * otherwise it is null and updateLikeState sends nothing.
     */
    private ArticleRequest markHelper;

    /**
     * The like state on screen: refreshLikeNum sets it from markInfo.isLiked on bind, and each
     * accepted like click flips it.
     */
    private boolean liked = false;

    /**
     * Each animator is created on the first click and then reused, so each icon has at most one
     * scale animation.
     */
    private AnimatorSet likeAnimator;
    private AnimatorSet commentAnimator;
    private AnimatorSet shareAnimator;

    private BottomDialog actionSheet;

    /**
     * The last result of getMenuType, where -1 means no menu; the action sheet listener reads this
     * field when an item is chosen.
     */
    private int menuType = -1;

    /**
     * The adapter position, passed along with like requests.
     */
    private int position;

    private Context context;

    public CircleItemBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Looks up the child views by id and wires the click listeners; the three count layouts get
     * listeners but are not kept in fields.
     */
    public void initViews() {
        stickLayout = (LinearLayout) findViewById(R.id.stick_layout_circle_item_bottom);
        likeNumText = (TextView) findViewById(R.id.likeNum_textView_circle_item_bottom);
        likeImage = (ImageView) findViewById(R.id.likeNum_imageView_circle_item_bottom);
        commentNumText = (TextView) findViewById(R.id.commentNum_textView_circle_item_bottom);
        commentImage = (ImageView) findViewById(R.id.commentNum_imageView_circle_item_bottom);
        shareNumText = (TextView) findViewById(R.id.shareNum_textView_circle_item_bottom);
        shareImage = (ImageView) findViewById(R.id.shareNum_imageView_circle_item_bottom);

        commentsLine = findViewById(R.id.comments_line_circle_item_bottom);
        commentList = (CustomListView) findViewById(R.id.comments_listView_circle_item_bottom);
        subscribeLayout = (LinearLayout) findViewById(R.id.subscribe_layout_circle_item_bottom);
        labelImage = (ImageView) findViewById(R.id.label_imageView_circle_item_bottom);
        labelImage.setOnClickListener(this);
        viewAllLayout = (LinearLayout) findViewById(R.id.view_all_comments_layout_circle_item_bottom);
        viewAllLayout.setOnClickListener(this);
        viewAllText = (TextView) findViewById(R.id.view_all_comments_textView_circle_item_bottom);

        findViewById(R.id.likeNum_layout_circle_item_bottom).setOnClickListener(this);
        findViewById(R.id.commentNum_layout_circle_item_bottom).setOnClickListener(this);
        findViewById(R.id.shareNum_layout_circle_item_bottom).setOnClickListener(this);
    }

    public void bindData(ArticleMarkList listInfo, ArticleMarkList markInfo, boolean isNeedToShowSubscribe, int position) {
        // Returns without touching any view when either model is null, so a reused view then keeps
        // the previous mark's content and stored models.
        if (listInfo == null || markInfo == null) {
            return;
        }
        this.listInfo = listInfo;
        this.markInfo = markInfo;
        this.position = position;

        if (this.markInfo.isStick) {
            stickLayout.setVisibility(View.VISIBLE);
        } else {
            stickLayout.setVisibility(View.GONE);
        }

        // mark
        if (!TextUtils.isEmpty(this.markInfo.markId) && this.markInfo.entity != null && !TextUtils.isEmpty(this.markInfo.entity.id) && this.markInfo.creator != null && !TextUtils.isEmpty(this.markInfo.creator.openid)) {
            // A like request needs all four ids; "mark" is passed as the request type string.
            markHelper = new ArticleRequest(context, this.markInfo.markId, this.markInfo.entity.id, "mark", this.markInfo.creator.openid);
        } else {
            markHelper = null;
        }

        // These refreshes also reset liked from markInfo.isLiked, which drops any toggle made on
        // the previous binding of this view.
        refreshLikeNum();
        refreshCommentNum();
        refreshShareNum();

        // subscribe
        if (1 == listInfo.isSubscribe) {
            subscribeLayout.setVisibility(View.GONE);

            menuType = getMenuType();
            if (-1 == menuType) {
                labelImage.setVisibility(View.GONE);
            } else {
                labelImage.setVisibility(View.VISIBLE);
            }
        } else {
            labelImage.setVisibility(View.GONE);
            if (isNeedToShowSubscribe) {
                subscribeLayout.setVisibility(View.VISIBLE);
            } else {
                subscribeLayout.setVisibility(View.GONE);
            }
        }

        // comment list
        List<ArticleMarkComment> comments = markInfo.comments;
        if (comments != null && comments.size() != 0) {
            commentList.setVisibility(View.VISIBLE);
            // The item listener is set only when there are comments to tap.
            commentList.setOnItemClickListener(this);
            commentsLine.setVisibility(View.VISIBLE);
            ArticleMarkCommentAdapter adapter = new ArticleMarkCommentAdapter(context, comments);
            commentList.setAdapter(adapter);
            // Five or more shown comments add a view-all row whose text uses the full
            // markInfo.commentNum; for example, 5 items with commentNum 23 fill the string with
            // "23".
            if (comments.size() >= 5) {
                viewAllText.setText(context.getString(R.string.view_all_comments, String.valueOf(markInfo.commentNum)));
                viewAllLayout.setVisibility(View.VISIBLE);
            } else {
                viewAllLayout.setVisibility(View.GONE);
            }
        } else {
            commentList.setVisibility(View.GONE);
            commentsLine.setVisibility(View.GONE);
            viewAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.likeNum_layout_circle_item_bottom == id) {
            // Like, comment, share, label and view-all clicks each pass through RapidClickChecker
            // first, so rapid repeat taps are dropped.
            if (!RapidClickChecker.isQuickClick()) {
                UEDAgent.trackCustomKVEvent(context, "excerptCard_like_click", null, null);

                // With no network the icon shakes and nothing else happens; login is checked only
                // after the network.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.net_not_available);
                    AnimUtil.shake(likeImage, 0);
                    return;
                }
                // A user who is not logged in is sent to the login screen and this click ends
                // there.
                if (!LoginManager.isLoggedIn()) {
                    LoginManager.launchLoginForResult(context, 12);
                    return;
                }
                // Likes act only in a subscribed list (isSubscribe nonzero); in other lists the
                // tap is tracked but has no effect.
                if (listInfo != null && 0 != listInfo.isSubscribe) {
                    //点击缩放动画
                    if (likeAnimator != null) {
                        // A running animation is not restarted, so quick taps don't stack scale
                        // effects.
                        if (!likeAnimator.isRunning()) {
                            likeAnimator.start();
                        }
                    } else {
                        likeAnimator = AnimUtil.createScaleSet(likeImage, 0.6f, 200, 0);
                        likeAnimator.start();
                    }

                    // The icon and count change locally before the request is sent. Both branches
                    // count from the bound markInfo.likeNum and isLiked, which this method never
                    // changes. For example, bound 10 and not liked: liking shows 11, unliking 10.
                    if (!liked) {
                        liked = true;
                        likeImage.setImageResource(R.mipmap.icon_zan_red);

                        FloatTextView floatText = new FloatTextView(context);
                        floatText.setText("+1");
                        floatText.showAt(likeImage);
                        // Adds 1 only when the bound state was not liked, because a bound liked
                        // count already includes this user; for example, bound 10 and liked, a
                        // re-like after an unlike shows 10 again.
                        int likeNum = markInfo.likeNum + (0 == markInfo.isLiked ? 1 : 0);
                        // This is reached only when the bound count gives 0; the shown count is
                        // lifted to 1 instead of 0.
                        if (likeNum == 0) {
                            likeNum = 1;
                        }
                        String likeNumStr = ArticleHtmlHelper.formatCount(likeNum);
                        likeNumText.setText(likeNumStr);

                        // The request is sent after the screen changes; when markHelper is null
                        // only the local change remains.
                        updateLikeState(true);
                    } else {
                        liked = false;
                        likeImage.setImageResource(R.mipmap.like_home);
                        // Subtracts 1 only when the bound state was liked; for example, bound 10
                        // and liked, unliking shows 9.
                        int likeNum = markInfo.likeNum - (0 == markInfo.isLiked ? 0 : 1);
                        String likeNumStr = ArticleHtmlHelper.formatCount(likeNum);
                        likeNumText.setText(likeNumStr);

                        updateLikeState(false);
                    }
                }
            }
        } else if (R.id.commentNum_layout_circle_item_bottom == id) {
            // A comment click needs a network but no login; it opens the mark detail with true as
            // the last argument, while the view-all row passes false.
            if (!RapidClickChecker.isQuickClick()) {
                UEDAgent.trackCustomKVEvent(context, "excerptCard_comment_click", null, null);

                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.net_not_available);
                    AnimUtil.shake(commentImage, 0);
                    return;
                }
                if (listInfo != null && 0 != listInfo.isSubscribe) {

                    //点击缩放动画
                    if (commentAnimator != null) {
                        if (!commentAnimator.isRunning()) {
                            commentAnimator.start();
                        }
                    } else {
                        commentAnimator = AnimUtil.createScaleSet(commentImage, 0.6f, 200, 0);
                        commentAnimator.start();
                    }

                    if (markInfo != null && markInfo.entity != null && !TextUtils.isEmpty(markInfo.entity.id))
                        CommentActivity.startMarkDetail(context, markInfo, markInfo.entity.title, markInfo.entity.id, true);
                }
            }
        } else if (R.id.shareNum_layout_circle_item_bottom == id) {
            if (!RapidClickChecker.isQuickClick()) {
                UEDAgent.trackCustomKVEvent(context, "excerptCard_share_click", null, null);


                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToastRes(context, R.string.net_not_available);
                    AnimUtil.shake(shareImage, 0);
                    return;
                }
                // Sharing, like liking, needs a login, checked after the network.
                if (!LoginManager.isLoggedIn()) {
                    LoginManager.launchLoginForResult(context, 12);
                    return;
                }
                if (listInfo != null && 0 != listInfo.isSubscribe) {

                    //点击缩放动画
                    if (shareAnimator != null) {
                        if (!shareAnimator.isRunning()) {
                            shareAnimator.start();
                        }
                    } else {
                        shareAnimator = AnimUtil.createScaleSet(shareImage, 0.6f, 200, 0);
                        shareAnimator.start();
                    }

                    shareMark();
                }
            }
        } else if (R.id.label_imageView_circle_item_bottom == id) {
            if (!RapidClickChecker.isQuickClick()) {
                // The menu is requested when listInfo is null or the list is subscribed; showMenu
                // itself returns at once if listInfo is null.
                if (listInfo == null || 0 != listInfo.isSubscribe) {
                    showMenu();
                }
            }
        } else if (R.id.view_all_comments_layout_circle_item_bottom == id) {
            if (!RapidClickChecker.isQuickClick()) {
                if (markInfo != null && markInfo.entity != null && !TextUtils.isEmpty(markInfo.entity.id))
                    CommentActivity.startMarkDetail(context, markInfo, markInfo.entity.title, markInfo.entity.id, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's comment starts a reply that carries its review id, its author's
        // nickname (empty when user is null) and its text.
        ArticleMarkComment comment = (ArticleMarkComment) parent.getItemAtPosition(position);
        if (comment != null)
            CommentActivity.startReplyToMark(context, markInfo, markInfo.entity.title, markInfo.entity.id,
                    comment.reviewId, (comment.user == null) ? "" : comment.user.nickName, comment.reviewContent);
    }

    /**
     * Public, so a caller can send a like state for the bound mark; position and 2 are passed
     * through to likeMarkWithPosition unchanged.
     */
    public void updateLikeState(boolean isLiked) {
        if (markHelper != null && markInfo != null) {
            markHelper.likeMarkWithPosition(isLiked, markInfo, position, 2);
        }
    }

    /**
     * 分享mark
     */
    private void shareMark() {
        if (markInfo != null && !TextUtils.isEmpty(markInfo.markId)) {
            String shareTitle = context.getString(R.string.article_detail_share);
            // The share URL is ShareUrls.markUrl with the mark id appended directly, with no
            // separator added.
            String shareUrl = ShareUrls.markUrl + markInfo.markId;
            CommonShareActivity.launch(context, shareTitle, shareUrl, 33,
                    8, markInfo.markId);
        }
    }

    private void refreshLikeNum() {
        if (markInfo != null) {
            String likeNum = ArticleHtmlHelper.formatCount(markInfo.likeNum);
            // An isLiked of 0 means not liked; any other value shows the red icon and sets liked.
            if (0 == markInfo.isLiked) {
                likeImage.setImageResource(R.mipmap.like_home);
                liked = false;
            } else {
                likeImage.setImageResource(R.mipmap.icon_zan_red);
                liked = true;
            }
            likeNumText.setText(likeNum);
        }
    }

    private void refreshCommentNum() {
        if (markInfo != null) {
            String commentNum = ArticleHtmlHelper.formatCount(markInfo.commentNum);
            commentNumText.setText(commentNum);
        }
    }

    private void refreshShareNum() {
        if (markInfo != null) {
            String shareNum = ArticleHtmlHelper.formatCount(markInfo.shareNum);
            shareNumText.setText(shareNum);
        }
    }

    /**
     * 转发
     */
    private void forwardMark() {
        // Needs both listId and markId; it gives the list id, list type and mark id to the
        // share-to screen.
        if (listInfo != null && !TextUtils.isEmpty(listInfo.listId)
                && !TextUtils.isEmpty(markInfo.markId))
            RNShareToActivity.launch(context, listInfo.listId, listInfo.listType, markInfo.markId);
    }

    /**
     * 删除mark
     */
    private void deleteMark() {
        if (markInfo != null && !TextUtils.isEmpty(markInfo.markId)) {
            // The request carries the current user's openId and the mark id, signed by SignUtil2
            // before sending.
            Map<String, String> params = RequestParams.buildMarkIdsParams(UserInfoUtil.getOpenId(), markInfo.markId);
            ApiClient.createService(ApiService.class).deleteMarkByGet(SignUtil2.sign(context, params)).enqueue(new ResponseCallback<BaseEntity>() {
                @Override
                public void onResponse(BaseEntity response) {
                    // Only ret 0 counts as success; a non-zero ret shows no toast at all, and only
                    // onFailure reports an error.
                    if (response != null && response.ret == 0) {
                        ToastUtils.showToastRes(context, R.string.delete_mark_success);

                        UpdateMarkListEvent updateMarkListEvent = new UpdateMarkListEvent();
                        updateMarkListEvent.isSuccess = true;
                        BusProvider.postUpdateMarkListEvent(updateMarkListEvent);

                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        // After a delete, the home event asks for both the update and follow feeds
                        // to reload.
                        homeEvent.isNeedToReloadFollow = true;
                        BusProvider.postHomeEvent(homeEvent);
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtils.showToastRes(context, R.string.delete_mark_failed);
                }
            });
        }
    }

    /**
     * 置顶
     */
    private void showStickDialog() {
        // If the list has no stuck mark, the request goes out at once; otherwise a confirm dialog
        // comes first, worded by whether this mark is the stuck one.
        if (listInfo == null || TextUtils.isEmpty(listInfo.listId)) {
            return;
        }

        if (!listInfo.hasStick) {
            requestStick();
        } else {
            String title = "";
            String confirm = "";
            String cancel = "";
            if (markInfo.isStick) {
                title = context.getString(R.string.is_set_top);
                confirm = context.getString(R.string.yes);
                cancel = context.getString(R.string.no);
            } else {
                title = context.getString(R.string.set_top_message);
                confirm = context.getString(R.string.common_sure);
                cancel = context.getString(R.string.common_cancel);
            }
            final String message = "";
            final UnsubscribeDialog dialog = new UnsubscribeDialog(context, title, message, confirm, cancel, true, true, true);
            dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                @Override
                public void onConfirm() {
                    //置顶或取消置顶
                    requestStick();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends this markId to stick it when it is not stuck, or null, which the callbacks report as
     * cancelling the stick; an empty markId also sends null. For example, isStick false with
     * markId "m1" sends "m1", and isStick true sends null.
     */
    public void requestStick() {
        String openId = UserInfoUtil.getOpenId();
        String listId = listInfo.listId;
        final String stickMarkId;
        if (!markInfo.isStick && !TextUtils.isEmpty(markInfo.markId)) {
            stickMarkId = markInfo.markId;
        } else {
            stickMarkId = null;
        }
        Map<String, String> params = RequestParams.buildOptionalMarkParams(openId, listId, stickMarkId);
        ApiClient.createService(ApiService.class).setMarkListSticky(SignUtil2.sign(context, params)).enqueue(new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response) {
                // A response counts as success when ret is 0. The toast and analytics event
                // follow whether an id or null was sent.
                if (response != null && response.ret == 0) {
                    if (!TextUtils.isEmpty(stickMarkId)) {
                        ToastUtils.showToastRes(context, R.string.set_top_success);
                        UEDAgent.trackCustomKVEvent(context, "listCircle_information_setTop_click", null, null);
                    } else {
                        ToastUtils.showToastRes(context, R.string.cancel_top_success);
                        UEDAgent.trackCustomKVEvent(context, "listCircle_information_cancelTop_click", null, null);
                    }
                    UpdateMarkListEvent updateMarkListEvent = new UpdateMarkListEvent();
                    updateMarkListEvent.isSuccess = true;
                    BusProvider.postUpdateMarkListEvent(updateMarkListEvent);

                    HomeEvent homeEvent = new HomeEvent();
                    homeEvent.isNeedToReloadUpdate = true;
                    // Unlike deleteMark, only the update feed is marked for reload here.
                    homeEvent.isNeedToReloadFollow = false;
                    BusProvider.postHomeEvent(homeEvent);
                }
            }

            @Override
            public void onFailure() {
                if (!TextUtils.isEmpty(stickMarkId)) {
                    ToastUtils.showToastRes(context, R.string.set_top_failed);
                } else {
                    ToastUtils.showToastRes(context, R.string.cancel_top_failed);
                }
            }
        });
    }

    /**
     * True only when the current user's openId and the creator's openid are both non-empty and
     * equal.
     */
    private boolean isOwner() {
        if (markInfo != null) {
            String openId = UserInfoUtil.getOpenId();
            if (!TextUtils.isEmpty(openId)
                    && markInfo.creator != null && !TextUtils.isEmpty(markInfo.creator.openid)) {
                return openId.equals(markInfo.creator.openid);
            }
        }

        return false;
    }

    /**
     * With permission 1, the owner gets 4 or 5 and others get 0 or 1; with permission 2, the owner
     * gets 4 or 5 and others get 2 or 3; any other permission or a missing model gives -1. Odd
     * values are the variants for a mark that is already stuck; for example, permission 2, not the
     * owner, and a stuck mark give 3.
     */
    private int getMenuType() {
        int type;
        if (listInfo != null && markInfo != null) {
            if (1 == listInfo.permission) {
                if (isOwner()) {
                    if (!markInfo.isStick) {
                        //移动 删除 置顶
                        type = 4;
                    } else {
                        //移动 删除 取消置顶
                        type = 5;
                    }
                } else {
                    if (!markInfo.isStick) {
                        //置顶
                        type = 0;
                    } else {
                        //取消置顶
                        type = 1;
                    }
                }
            } else if (2 == listInfo.permission) {
                if (isOwner()) {
                    if (!markInfo.isStick) {
                        //移动 删除 置顶
                        type = 4;
                    } else {
                        //移动 删除 取消置顶
                        type = 5;
                    }
                } else {
                    if (!markInfo.isStick) {
                        //置顶 删除
                        type = 2;
                    } else {
                        //取消置顶 删除
                        type = 3;
                    }
                }
            } else {
                type = -1;
            }
        } else {
            type = -1;
        }

        return type;
    }

    /**
     * Builds a BottomDialog whose labels and mode depend on menuType, then routes its callbacks by
     * the same value.
     */
    private void showMenu() {
        if (listInfo == null || markInfo == null) {
            return;
        }
        menuType = getMenuType();
        if (-1 != menuType) {
            if (menuType == 0) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_DELETE_ONLY, "", context.getString(R.string.set_top));
            } else if (1 == menuType) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_DELETE_ONLY, "", context.getString(R.string.cancel_top));
            } else if (2 == menuType) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_DEFAULT, context.getString(R.string.set_top), context.getString(R.string.delete_mark));
            } else if (3 == menuType) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_DEFAULT, context.getString(R.string.cancel_top), context.getString(R.string.delete_mark));
            } else if (4 == menuType) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_FULL, context.getString(R.string.move_mark), context.getString(R.string.delete_mark), context.getString(R.string.set_top));
            } else if (5 == menuType) {
                actionSheet = new BottomDialog(context, BottomDialog.MODE_FULL, context.getString(R.string.move_mark), context.getString(R.string.delete_mark), context.getString(R.string.cancel_top));
            }
            // The listener reads the field menuType when a callback fires, not a copy taken when
            // the sheet was built.
            actionSheet.setListener(new BottomDialog.BottomDialogListener() {
                @Override
                public void onDelete() {
                    actionSheet.dismiss();
                    // For types 0 and 1 onDelete is the only action and it sticks or unsticks the
                    // mark; for types 2 to 5 it deletes the mark.
                    if (menuType == 0) {
                        //置顶
                        showStickDialog();
                    } else if (1 == menuType) {
                        //取消置顶
                        showStickDialog();
                    } else if (2 == menuType) {
                        //删除
                        deleteMark();
                    } else if (3 == menuType) {
                        //删除
                        deleteMark();
                    } else if (4 == menuType) {
                        //删除
                        deleteMark();
                    } else if (5 == menuType) {
                        //删除
                        deleteMark();
                    }
                }

                @Override
                public void onCopy() {
                    actionSheet.dismiss();
                    // onCopy does nothing for types 0 and 1; it sticks or unsticks for 2 and 3,
                    // and forwards the mark for 4 and 5.
                    if (menuType != 0 && 1 != menuType) {
                        if (2 == menuType) {
                            //置顶
                            showStickDialog();
                        } else if (3 == menuType) {
                            //取消置顶
                            showStickDialog();
                        } else if (4 == menuType) {
                            //转发
                            forwardMark();
                        } else if (5 == menuType) {
                            //转发
                            forwardMark();
                        }
                    }
                }

                @Override
                public void onStick() {
                    actionSheet.dismiss();
                    // onStick acts only for the three-item types 4 and 5.
                    if (4 == menuType) {
                        //置顶
                        showStickDialog();
                    } else if (5 == menuType) {
                        //取消置顶
                        showStickDialog();
                    }
                }
            });
        }
    }
}
