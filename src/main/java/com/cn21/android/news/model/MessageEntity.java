/*
 * Message list item used in message lists: it picks a row layout from its style string and routes
 * a tap to a screen chosen from the first entry of actions. getItemViewType first maps style to an
 * internal index and then to a TYPE_* view type, which falls back to TYPE_TXT. handleClick first
 * checks actions: a null array opens a plain detail page; otherwise rapid taps and empty arrays
 * are ignored, and the first action string is mapped to an index that decides which activity
 * starts. Most branches read ids from extra and do nothing when extra is null.
 */
package com.cn21.android.news.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.message.ChatActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.activity.MessageDetailActivity;
import com.cn21.android.news.ui.mine.AuthIdentityResultActivity;
import com.cn21.android.news.ui.mine.MyProfitActivity;
import com.cn21.android.news.ui.mine.PublishActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.activity.RecordActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.ToastUtils;

import java.io.Serializable;

/**
 * Serializable so a message can be put into an Intent or Bundle; the nested Extra class is not
 * Serializable, so a message whose extra is set cannot be serialized this way.
 */
public class MessageEntity extends BaseItemEntity implements Serializable {
    private static final String TAG = MessageEntity.class.getSimpleName();
    public static final int TYPE_COMMENT = 2;//向我评论
    public static final int TYPE_REPLY = 3;//回复我
    public static final int TYPE_ARTICLE_VOTED = 5;//投票
    public static final int TYPE_ARTICLE_VOTED_TOGETHER = 51;//投票
    public static final int TYPE_ARTICLE_SHARED = 7;//微信分享
    public static final int TYPE_ARTICLE_SHARED_TOGETHER = 71;//微信分享
    public static final int TYPE_ARTICLE_STORED = 8;//正文被收录
    public static final int TYPE_ARTICLE_STORED_TOGETHER = 81;//正文被收录
    public static final int TYPE_COMMENT_VOTED = 9;//评论被点赞
    public static final int TYPE_COMMENT_VOTED_TOGETHER = 91;//评论被点赞
    public static final int TYPE_ARTICLE_VERIFY_FAILED = 10;//正文审核
    public static final int TYPE_BLACKBOARD_SUBMIT = 26;//黑板报:上传板报、管理员接收邀请
    public static final int TYPE_ZHUAN_TUI = 22;//转推
    public static final int TYPE_ZHUAN_TUI_TOGETHER = 222;//转推

    public static final int TYPE_SPECIAL_PUB_ARTICLE = 25;//专题
    /**
     * TYPE_TXT, TYPE_TITLE_ONLY, TYPE_TITLE_TXT_FR and TYPE_CHAT_USER_LIST are the values
     * getItemViewType returns; the other TYPE_* constants describe message kinds and are not
     * produced by this class.
     */
    public static final int TYPE_TXT = 101;//文字+马克可点击
    public static final int TYPE_TITLE_ONLY = 102;//文字+链接
    public static final int TYPE_TITLE_TXT_FR = 103;//文字+可点击头像+链接
    public static final int TYPE_CHAT_USER_LIST = 104;//私聊用户列表

    public static final int TYPE_MARK = 2800;//编辑发布马克 文字@某某
    public static final int TYPE_MARK_COMMENT = 2801;//编辑发布马克 文字@某某


    public static final int TYPE_BLACKBOARD_CHECK_FAIL = 261;//我的黑板报申请审核失败
    public static final int TYPE_BLACKBOARD_BE_ADMIN = 262;//我的黑板报申请审核通过
    public static final int TYPE_BLACKBOARD_SUBMIT_FAIL = 263;//我的黑板报投稿申请审核失败
    public static final int TYPE_BLACKBOARD_SUBMIT_SUCCESS = 264;//我的黑板报投稿审核成功
    //文章加入板报
    public static final int TYPE_ARTICLE_TO_BLACKBOARD = 265;
    //邀请别人官你
    public static final int TYPE_CREATE_BLACKBOARD = 266;
    //邀请别人管理，被拒绝
    public static final int TYPE_SUB_BLACKBOARD_NOTIFY_ADMIN = 267;
    //通知所有管理员
    public static final int TYPE_SUB_BLACKBOARD_NOTIFY_MUCH = 2671;

    public static final int TYPE_ACTIVITY = 18;

    /**
     * Style strings compared against the style field in getItemViewType; TXT, TXT_FR, IMG and
     * MONEY match no case there and get TYPE_TXT.
     */
    public static final String CHAT_USER_LIST = "chat_user_list";
    public static final String TXT = "txt";//文字
    public static final String TXT_FR = "txt_fr";//文字+可点击头像
    public static final String TITLE_ONLY = "title_only";//文字+链接
    public static final String TITLE_FR = "title_fr";//标题+可点击头像
    public static final String TITLE_TXT_FR = "title_txt_fr";//标题+可点击头像
    public static final String IMG = "img";//文字+图片可点击
    public static final String MONEY = "money";//金额可点击
    public static final String ACTION_USER = "user";//进入用户主页
    public static final String ACTION_CHAT_LIST = "chat_list";//进入私聊
    public static final String ACTION_ARTICLE = "article";//点击查看文章
    public static final String ACTION_LINK = "link";//点击连接
    public static final String ACTION_ARTICLE_LIST = "article_list";//点击查看文章的手机版
    public static final String ACTION_TOPIC_ARTICLE = "topic_article";//点击查看专题文章
    public static final String ACTION_TOPIC_ARTICLE_LIST = "topic_article_list";//点击查看专题文章
    public static final String ACTION_TOPIC_COMMENT = "topic_comment";//点击评论专题
    public static final String ACTION_TOPIC_FANS_LIST = "topic_fans_list";//点击查看专题粉丝
    public static final String ACTION_TOPIC_SUBMIT_LIST = "topic_submit_list";//点击查看专题文章投稿
    /**
     * An empty action matches no case in handleClick, so tapping such a message does nothing.
     */
    public static final String ACTION_NULL = "";//什么事都不做
    /**
     * Shares the value "money" with the MONEY style constant.
     */
    public static final String ACTION_MONEY = "money";//点击数字变现金额
    public static final String ACTION_INCOME_LIST = "income_list";//点击查看收入明细
    public static final String ACTION_WITHDRAW = "withdraw";//点击提现
    public static final String ACTION_IDENTITY_FAIL = "identity_fail";//点击查看认证失败
    public static final String ACTION_COMMENT_LIST = "comment_list";//点击查看评论列表
    public static final String ACTION_COMMENT_REPLY = "comment_reply";//点击查看评论２楼回复列表
    public static final String ACTION_PUBLISH_PAGE = "publish_page";//点击进入发表界面
    public static final String ACTION_RANKING = "ranking";//点击进入排行榜界面

    /**
     * Only the first element decides what handleClick does; later entries are ignored.
     */
    public String[] actions;

    public static class Extra {
        public String url;
        public String articleId;
        public String openid;
        public String textUrl;
        public String reviewId;//评论id
        public int receiveStatus;
        public int amount;
        public int articleType; //文章类型,0-普通文章，1-视频文章，2-读书追更文章,
        public String listId;
        public int listType;
        public String markId;
    }

    public String roles;//	角色列表,多个角色以逗号分割,比如：blogger,vip,prettyid等
    public String nickName;
    public String remarkName;//备注昵称
    public String createTime;//创建时间
    public String title;//标题
    public String fromOpenid;//发送人openid
    public String iconUrl;//发送人头像地址
    public int status;//0-未读，status=1已读
    public int messageId;//消息id
    public int messageType;//0-普通消息,1-带链接消息
    /**
     * textActions is separate from actions and is not read by handleClick.
     */
    public String[] textActions;
    public Extra extra;
    public int id;
    public int showNickName;//0-不显示昵称，1-显示昵称(如果是草稿箱，需要加上草稿箱标签)
    public String text;//消息内容
    public String style;//消息样式:txt、img(整图+文字)、money(前后文字,数字)
    public String frameImg;
    public String frameText;
    public int iconClickable;//是否可点击
    public int unreadCount;
    public String toOpenid; //接收人openid
    public int isMultiUser; //1 群聊   0 单聊

    @Override
    public int getItemViewType() {
        // Any style that does not map to a known index keeps this default, e.g. "img" yields 101.
        int type = TYPE_TXT;
        // A null style returns 0 instead of TYPE_TXT, so it gets a view type of its own.
        if (style == null)
            return 0;
        int styleVal;
        // Strings are first mapped to a small index so the second switch can group styles that
        // share a layout.
        switch (style) {
            case TITLE_ONLY:
                styleVal = 0;
                break;
            case TITLE_FR:
                styleVal = 1;
                break;
            case TITLE_TXT_FR:
                styleVal = 2;
                break;
            case CHAT_USER_LIST:
                styleVal = 3;
                break;
            default:
                styleVal = -1;
                break;
        }
        switch (styleVal) {
            case 0:
                type = TYPE_TITLE_ONLY;
                break;
            case 1:
            // title_fr and title_txt_fr both give TYPE_TITLE_TXT_FR (103) and share one row
            // layout.
            case 2:
                type = TYPE_TITLE_TXT_FR;
                break;
            case 3:
                type = TYPE_CHAT_USER_LIST;
                break;
        }
        return type;
    }

    /**
     * The id parameter shadows the id field inside this method, so the chat branch passes the
     * caller's value, not this.id.
     */
    public void handleClick(Context context, int id) {
        // Without actions, the detail page shows text, titled with title or with "消息详情" when title
        // is empty; this path runs before the rapid-click check, so it is not throttled.
        if (null == actions) {
            MessageDetailActivity.start(context, TextUtils.isEmpty(title) ? "消息详情" : title, text);
            return;
        }
        // Returns early when RapidClickChecker reports a quick repeated tap, so a double tap opens
        // only one screen.
        if (RapidClickChecker.isQuickClick())
            return;
        if (actions.length <= 0)
            return;
        int actionVal;
        // Maps the first action to an index, e.g. "comment_list" gives 5 and "link" gives 0;
        // "marklist" and "mark" are matched as literals, and any unlisted value gives -1, which
        // starts nothing.
        switch (actions[0]) {
            case "marklist":
                actionVal = 1;
                break;
            case "mark":
                actionVal = 2;
                break;
            case ACTION_CHAT_LIST:
                actionVal = 3;
                break;
            case ACTION_USER:
                actionVal = 4;
                break;
            case ACTION_COMMENT_LIST:
                actionVal = 5;
                break;
            case ACTION_WITHDRAW:
                actionVal = 6;
                break;
            case ACTION_IDENTITY_FAIL:
                actionVal = 7;
                break;
            case ACTION_INCOME_LIST:
                actionVal = 8;
                break;
            case ACTION_ARTICLE:
                actionVal = 9;
                break;
            case ACTION_PUBLISH_PAGE:
                actionVal = 10;
                break;
            case ACTION_LINK:
                actionVal = 0;
                break;
            default:
                actionVal = -1;
                break;
        }
        switch (actionVal) {
            case 0:
                // Link actions open extra.url with the message title through UrlRouter.
                if (null != extra)
                    UrlRouter.getInstance().openUrlWithTitle(context, title, extra.url);
                break;
            case 1:
                if (null != extra) {
                    // Passes the list id and type from extra to MarkListActivity.
                    Intent intent = new Intent(context, MarkListActivity.class);
                    intent.putExtra("listId", extra.listId);
                    intent.putExtra("listType", extra.listType);
                    context.startActivity(intent);
                }
                break;
            case 2:
                if(null != extra){
                    // articleType 0 opens the comment screen for the article and mark; every other
                    // type opens the article detail page with the mark.
                    if (extra.articleType == 0){
                        CommentActivity.startWithArticleMark(context, extra.articleId, extra.markId);
                    }else {
                        ArticleDetailActivity.startArticleWithMark(context, extra.articleId, extra.markId);
                    }
                }
                break;
            case 3:
                // A non-empty remarkName replaces nickName as the chat title.
                String showName = nickName;
                if(!TextUtils.isEmpty(remarkName)) {
                    showName = remarkName;
                }
                ChatActivity.start(context, showName, fromOpenid, id);
                break;
            case 4:
                if (null != extra) {
                    RNFollowActivity.launch(context, extra.openid);
                }
                break;
            case 5:
                if (null != extra) {
                    // The comment list needs a review id; an empty one shows a toast and stops,
                    // although the screen is then opened by articleId and markId, not by reviewId.
                    if (TextUtils.isEmpty(extra.reviewId)) {
                        ToastUtils.showShortToast(context, "找不到该评论");
                        return;
                    }
                    CommentActivity.startWithArticleMark(context, extra.articleId, extra.markId);
                }
                break;
            case 6:
                // Withdraw, income list and publish actions need neither extra nor any other
                // message field.
                MyProfitActivity.start(context);
                break;
            case 7:
                Intent intent = new Intent(context, AuthIdentityResultActivity.class);
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity on
                // Android, while an Activity gets the transition from ActivityNavigator instead.
                if (context instanceof Activity) {
                    ActivityNavigator.startActivityWithAnim((Activity) context, intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            case 8:
                RecordActivity.start(context);
                break;
            case 9:
                if (null != extra) {
                    // Opens the article with "message" passed as the source, empty strings and -1
                    // for the other arguments.
                    ArticleDetailActivity.launchArticle(context, extra.articleId, "", -1, -1, "message", "");
                }
                break;
            case 10:
                PublishActivity.launch(context, 1, "", "", "");
                break;
        }
    }

}
