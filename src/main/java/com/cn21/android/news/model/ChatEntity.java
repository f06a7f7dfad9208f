/*
 * Represents one chat message both as an ORMLite row in chat_table and as a list item whose view
 * type depends on its style and sender. The actions, textActions and extra fields have no column;
 * each has a string column beside it, and getActionsStr, getTextActionsStr and getExtraStr produce
 * string forms of them. createChatEntity builds an outgoing text message marked as sending,
 * createReceiveChatEntity turns a ChatSendEntity into an incoming one marked as sent, and
 * handleClick opens a screen chosen from a single action and extra.
 */
package com.cn21.android.news.model;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.activity.MessageDetailActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "chat_table")
public class ChatEntity extends BaseItemEntity {
    /**
     * Values for send_status; an outgoing message built by createChatEntity starts at
     * STATUS_SENDING.
     */
    public static final int STATUS_SENDING =0;
    public static final int STATUS_SUCCESS =1;
    public static final int STATUS_FAIL =2;

    /**
     * getItemViewType returns only the 2xx codes or 0, never these values from 1 to 4.
     */
    public static final int TYPE_TXT = 1;
    public static final int TYPE_TITLE_ONLY = 2;
    public static final int TYPE_TITLE_TXT_FR = 3;  //title_txt_fr
    public static final int TYPE_CHAT_USER_LIST = 4;
    public static final int TYPE_MONEY = 201; //红包
    public static final int TYPE_RECEIVE_TXT = 202; //接收文本消息
    public static final int TYPE_SEND_TXT = 203; //发送文本消息
    public static final int TYPE_RECEIVE_ARTICLE = 204; //txt_fr
    public static final int TYPE_RECEIVE_FAMOUS = 205; //frame_only
    public static final int TYPE_RECEIVE_LINK = 206; //txt_with_action
    public static final int TYPE_SYSTEM_MSG = 207; //system_msg 系统消息

    /**
     * Style strings matched in getItemViewType; TITLE_ONLY, TITLE_TXT_FR and CHAT_USER_LIST have
     * no case there and give 0.
     */
    public static final String TXT = "txt"; //文本消息
    public static final String TXT_FR = "txt_fr"; //文本消息+fr
    public static final String MONEY = "money"; //红包
    public static final String FR_ONLY = "frame_only";  //frame_only
    public static final String TXT_WITH_ACTION = "txt_with_action"; //txt_with_action
    public static final String SYSTEM_MSG = "system_msg";   //系统消息
    public static final String TITLE_ONLY = "title_only"; //title_only
    public static final String TITLE_TXT_FR = "title_txt_fr"; //title_txt_fr
    public static final String CHAT_USER_LIST = "chat_user_list"; //chat_user_list

    /**
     * handleClick acts only on ACTION_USER, ACTION_LINK and ACTION_ARTICLE, and both action
     * getters return ACTION_NULL for a null or empty array.
     */
    public static final String ACTION_NULL = "";
    public static final String ACTION_INCOME_LIST = "income_list"; //收入明细
    public static final String ACTION_ARTICLE = "article"; //文章
    public static final String ACTION_ARTICLE_LIST = "article_list"; //文章列表
    public static final String ACTION_COMMENT_LIST = "comment_list"; //评论列表
    public static final String ACTION_USER = "user"; //人物
    public static final String ACTION_LINK = "link"; //链接
    public static final String ACTION_IDENTITY_FAIL = "identity_fail"; //实名认证失败
    public static final String ACTION_RANKING = "ranking"; //排行榜
    public static final String ACTION_WITHDRAW = "withdraw"; //提现信息
    public static final String ACTION_COMMENT_REPLY = "comment_reply"; //评论回复
    public static final String ACTION_CHAT_LIST = "chat_list"; //私信列表
    public static final String IMG = "img"; //图片

    /**
     * ORMLite fills this key when the row is created, so both factories leave it at 0.
     */
    @DatabaseField(generatedId = true)
    public int id ;
    @DatabaseField(columnName = "status")
    public int status;//消息发送状态
    @DatabaseField(columnName = "send_status")
    public int send_status = STATUS_SUCCESS;//消息发送状态

    @DatabaseField(columnName = "messageType")
    public int messageType; //2.用户互发信息

    @DatabaseField(columnName = "nickName")
    public String nickName; //显示昵称
    @DatabaseField(columnName = "roles")
    public String roles; //管理员标识
    @DatabaseField(columnName = "isMultiUser")
    public int isMultiUser; //是否是多人聊天

    @DatabaseField(columnName = "frameText")
    public String frameText; //fr文描
    @DatabaseField(columnName = "frameImg")
    public String frameImg; //fr图片

    @DatabaseField(columnName = "showNickName")
    public int showNickName; //是否显示昵称

    @DatabaseField(columnName = "messageId")
    public int messageId;   //服务器的消息ID

    /**
     * Has no column; only extraStr is stored, and getExtraStr gives a string form of this object.
     */
    public Extra extra;
    @DatabaseField(columnName = "extraStr")
    public String extraStr;

    //消息主体的文字
    @DatabaseField(columnName = "text")
    public String text;
    @DatabaseField(columnName = "style")
    public String style;    //消息体样式
    //触发的动作，多种可用数组
    @DatabaseField(columnName = "actionsStr")
    public String actionsStr;
    /**
     * Has no column; getActionsStr reduces it to its first entry.
     */
    public String[] actions;
    @DatabaseField(columnName = "textActionsStr")
    public String textActionsStr;
    public String[] textActions;

    //消息体头像和标题
    @DatabaseField(columnName = "iconUrl")
    public String iconUrl;
    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "iconClickable")
    public int iconClickable;    //头像是否可点
    @DatabaseField(columnName = "createTime")
    public String createTime;

    //标记消息发送方
    @DatabaseField(columnName = "fromOpenid")
    public String fromOpenid;
    //发送目标
    @DatabaseField(columnName = "toOpenid")
    public String toOpenid;
    @DatabaseField(columnName = "unreadCount")
    public int unreadCount;//多人消息未读用户数

    /**
     * Neither listener is stored in a column; each setter below replaces the previous listener.
     */
    public OnSendCompleteListener mListener;
    public OnSendCompleteListener mBackUpListener;


    @Override
    public int getItemViewType() {
        // 0 covers a null style and any style without a case below.
        int type = 0;
        if (style != null) {
            switch (style) {
                case TXT:
                    type = TYPE_RECEIVE_TXT;
                    // fromOpenid must be non-null for a txt message, because equals is called on
                    // it; for example, fromOpenid equal to UserInfoUtil.getOpenId() gives
                    // TYPE_SEND_TXT.
                    if (fromOpenid.equals(UserInfoUtil.getOpenId())) {
                        type = TYPE_SEND_TXT;
                    }
                    break;
                case MONEY:
                    type = TYPE_MONEY;
                    break;
                case TXT_FR:
                    type = TYPE_RECEIVE_ARTICLE;
                    break;
                case FR_ONLY:
                    type = TYPE_RECEIVE_FAMOUS;
                    break;
                case TXT_WITH_ACTION:
                    type = TYPE_RECEIVE_LINK;
                    break;
                case SYSTEM_MSG:
                    type = TYPE_SYSTEM_MSG;
                    break;
            }
        }
        return type;
    }

    /**
     * Only the first action survives: {"link","article"} yields "link", and a null or empty array
     * yields ACTION_NULL.
     */
    public String getActionsStr() {
        if (actions == null || actions.length == 0) {
            return ACTION_NULL;
        }
        return actions[0];
    }

    public String getTextActionsStr() {
        if (textActions == null || textActions.length == 0) {
            return ACTION_NULL;
        }
        return textActions[0];
    }

    public String getExtraStr() {
        return GsonUtils.toJson(extra);
    }

    //处理消息的点击事件
    public void handleClick(Context context) {
        // A non-null array does something only when it has exactly one entry; zero or several
        // actions, or one other than user, link or article, have no effect.
        if (actions != null) {
            if (actions.length == 1) {
                //0: 链接, 1: 文章, 2: 人物
                int action = -1;
                // actions[0] must be non-null, because a switch on a null String throws
                // NullPointerException.
                switch (actions[0]) {
                    case ACTION_USER:
                        action = 2;
                        break;
                    case ACTION_LINK:
                        action = 0;
                        break;
                    case ACTION_ARTICLE:
                        action = 1;
                        break;
                }
                // Each target needs extra, and nothing opens while it is null; for example,
                // actions {"user"} with extra.openid set launches RNFollowActivity for that
                // openid.
                switch (action) {
                    case 2:
                        if (extra != null) {
                            RNFollowActivity.launch(context, extra.openid);
                        }
                        break;
                    case 0:
                        if (extra != null) {
                            // title here is the field, because the local title exists only in the
                            // else branch below.
                            UrlRouter.getInstance().openUrlWithTitle(context, title, extra.url);
                        }
                        break;
                    case 1:
                        if (extra != null) {
                            ArticleDetailActivity.startArticle(context, extra.articleId);
                        }
                        break;
                }
            }
        } else {
            // With no actions, the message text opens in a detail screen, and a null or empty
            // title falls back to "消息详情".
            String title = this.title;
            if (TextUtils.isEmpty(this.title)) {
                title = "消息详情";
            }
            MessageDetailActivity.start(context, title, this.text);
        }
    }

    /**
     * handleClick reads only openid, url and articleId from this object.
     */
    public static class Extra {
        public String openid;
        public int receiveStatus; //收到的红包是否已领过
        public int amount;
        public String articleId;    //文章详情
        public int articleType; //0-短文，1-图文，2-视频
        public int credit;  //奖励的积分
        public String itemId;   //兑换商品ID
        public String itemName; //兑换商品标题
        public String reviewId; //评论ID
        public String textUrl;  //是否有源文章
        public String url;
    }
    //发送消息调用的方法：
    public static ChatEntity createChatEntity(String text, String toOpenid) {
        // Fills the message from the current user's profile; createTime is the current epoch
        // milliseconds as a string, and messageId stays 0.
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.text = text;
        chatEntity.messageType = 2;
        chatEntity.style = TXT;
        chatEntity.iconUrl = UserInfoUtil.getUserIconUrl();
        chatEntity.createTime = System.currentTimeMillis() + "";
        chatEntity.fromOpenid = UserInfoUtil.getOpenId();
        chatEntity.roles = UserInfoUtil.getUserRoles();
        chatEntity.iconClickable = 1;
        chatEntity.messageId = 0;
        chatEntity.toOpenid = toOpenid;

        // Overrides the STATUS_SUCCESS default, so the new message starts as sending.
        chatEntity.send_status = STATUS_SENDING;
        return chatEntity;
    }
    //给接受方表插入消息调用的方法
    public static ChatEntity createReceiveChatEntity(ChatSendEntity sendEntity) {
        // Mirrors createChatEntity for the receiving side: the sender fields come from sendEntity,
        // toOpenid is the current user and send_status is STATUS_SUCCESS, so with style TXT the
        // row shows as TYPE_RECEIVE_TXT unless the sender is the current user.
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.text = sendEntity.msgContent;
        chatEntity.messageType = 2;
        chatEntity.style = TXT;
        chatEntity.iconUrl = sendEntity.iconUrl;
        chatEntity.createTime = System.currentTimeMillis() + "";
        chatEntity.fromOpenid = sendEntity.fromOpenid;
        chatEntity.roles = sendEntity.roles;
        chatEntity.iconClickable = 1;
        chatEntity.messageId = sendEntity.messageId;
        chatEntity.toOpenid = UserInfoUtil.getOpenId();

        chatEntity.send_status = STATUS_SUCCESS;
        return chatEntity;
    }

    public void setBackUpListener(OnSendCompleteListener listener) {
        mBackUpListener = listener;
    }

    public void setOnSendCompleteCallback(OnSendCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Receives a result code, a description string and the ChatSendEntity that was sent.
     */
    public interface OnSendCompleteListener {
        void onCallBack(int code, String validDes, ChatSendEntity sentChatEntity);
    }
}
