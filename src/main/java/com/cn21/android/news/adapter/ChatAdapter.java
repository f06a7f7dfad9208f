/*
 * A chat-screen list adapter that turns ChatEntity messages into rows, picking one of seven
 * layouts by the entity's item view type code (201 to 207). getView reuses a row only when it
 * carries a holder tagged for the same type; otherwise it inflates a new row. It then decides
 * whether to show a timestamp header, sets the shared avatar, badge and row-click behaviour, and
 * hands off to a per-type bind method. Sent text rows show a spinning indicator and register
 * send-complete callbacks on the entity; resending goes through a confirm dialog and
 * ChatMessageSender, and a long press offers copy or delete, where delete calls the server and
 * drops the row on success. The list is kept in display order: setEntities reverses what it
 * receives, prependEntities inserts at the top and appendEntity adds at the bottom.
 */
package com.cn21.android.news.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.manage.ChatManager;
import com.cn21.android.news.manage.ChatMessageSender;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.model.ChatSendEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.DialogUtils;
import com.cn21.android.news.utils.ImageLoadUtils;
import com.cn21.android.news.utils.ParamUtils;
import com.cn21.android.news.utils.TimeUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.SpanUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.BottomDialog;
import com.cn21.android.news.view.CircularImage;
import com.cn21.android.news.view.UrlTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {


    private static final String TAG = ChatAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The most recent resend confirm dialog; the listener built in showResendDialog dismisses
     * whatever this field holds when the button is tapped, so opening a new dialog replaces the
     * reference.
     */
    private Dialog dialog;
    /**
     * 分页偏移量
     */
    private int pageOffset = 20;

    /**
     * Passed to ChatMessageSender.postChatEvent when a resent message comes back with a reply; set
     * through setChatType.
     */
    private int chatType;

    /**
     * Backing list in display order, index 0 at the top; setEntities swaps in the caller's own
     * list object and reverses it in place, so the adapter and the caller then share one list.
     */
    private List<ChatEntity> entities = new ArrayList<ChatEntity>();

    /**
     * The context must be an Activity, because init casts it; any other Context throws
     * ClassCastException here.
     */
    public ChatAdapter(Context context) {
        init(context);
    }

    public void setMessageClickListener(MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Reverses the given list in place rather than building a copy.
     */
    private void reverseEntities(List<ChatEntity> entities) {
        Collections.reverse(entities);
    }

    private void init(Context context) {
        this.context = context;
        activity = (Activity) context;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getItem(int position) {
        // Delegates to getEntity, so an out-of-range position throws IndexOutOfBoundsException.
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever prependEntities inserts rows
        // above.
        return position;
    }

    /**
     * 消息点击事件监听器
     */
    public MessageClickListener messageClickListener;

    /**
     * Replaces the data with the given list, reversed in place so its last element shows at the
     * top; for example [a, b, c] is shown as c, b, a. Passing null fails in the reverse step.
     */
    public void setEntities(List<ChatEntity> entities) {
        if (this.entities != null && this.entities.size() > 0)
            this.entities.clear();
        this.entities = entities;
        reverseEntities(this.entities);
        notifyDataSetChanged();
    }

    /**
     * Each element is inserted at index 0 in turn, so the batch ends up reversed above the old
     * rows: prepending [x, y] in front of [a] shows y, x, a.
     */
    public void prependEntities(List<ChatEntity> entities) {
        for (ChatEntity e : entities) {
            this.entities.add(0, e);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one message at the bottom and redraws, used for replies that arrive after a resend.
     */
    public void appendEntity(ChatEntity e) {
        entities.add(e);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Maps a type code to its layout; an unknown code returns null, and getView then skips holder
     * setup and binding and returns that null.
     */
    private View createItemView(ChatEntity entity) {
        View result = null;
        switch (entity.getItemViewType()) {
            case 202:
                result = inflater.inflate(R.layout.chat_item_receive_text, null);
                break;
            case 203:
                result = inflater.inflate(R.layout.chat_item_send_text, null);
                break;
            case 204:
                result = inflater.inflate(R.layout.chat_item_article, null);
                break;
            case 201:
                result = inflater.inflate(R.layout.chat_item_red_package, null);
                break;
            case 206:
                result = inflater.inflate(R.layout.chat_item_receive_link, null);
                break;
            case 205:
                result = inflater.inflate(R.layout.chat_item_famous, null);
                break;
            case 207:
                result = inflater.inflate(R.layout.chat_item_system_msg, null);
                break;
            default:
                break;
        }
        return result;
    }

    public ChatEntity getEntity(int position) {
        return entities.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The tag key is R.id.conversation_id plus the type, so a recycled row matches only if it
        // was built for the same type; a 202 row offered to a 203 position has no tag under
        // id+203, and a fresh row is inflated.
        final ChatEntity entity = entities.get(position);
        final int type = entity.getItemViewType();
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag(R.id.conversation_id + type) != null) {
            holder = (ViewHolder) convertView.getTag(R.id.conversation_id + type);
        } else {
            holder = new ViewHolder();
            convertView = createItemView(entity);
            if (convertView != null) {
                // Fills only the holder fields this type's layout has; the others stay null, and
                // each bind method reads only the fields set for its own type.
                switch (type) {
                    case 202:
                    case 203:
                        holder.avatarImage = (CircularImage) convertView.findViewById(R.id.avatar_iv);
                        holder.displayNameText = (TextView) convertView.findViewById(R.id.display_name_tv);
                        holder.urlContentText = (UrlTextView) convertView.findViewById(R.id.msg_content);
                        holder.sendingImage = (ImageView) convertView.findViewById(R.id.sending_iv);
                        holder.resendButton = (ImageButton) convertView.findViewById(R.id.fail_resend_ib);
                        break;
                    case 204:
                        holder.avatarImage = (CircularImage) convertView.findViewById(R.id.avatar_iv);
                        holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_rly);
                        holder.typeIconImage = (ImageView) convertView.findViewById(R.id.type_icon_iv);
                        holder.titleText = (TextView) convertView.findViewById(R.id.title);
                        break;
                    case 201:
                        holder.avatarImage = (CircularImage) convertView.findViewById(R.id.avatar_iv);
                        holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                        holder.statusText = (TextView) convertView.findViewById(R.id.msg_status);
                        holder.redPackageLayout = (RelativeLayout) convertView.findViewById(R.id.red_package_rly);
                        break;
                    case 206:
                        holder.avatarImage = (CircularImage) convertView.findViewById(R.id.avatar_iv);
                        holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_rly);
                        holder.checkDetailText = (TextView) convertView.findViewById(R.id.check_detail_tv);
                        holder.checkDetailText = (TextView) convertView.findViewById(R.id.check_detail_tv);
                        break;
                    case 205:
                        holder.avatarImage = (CircularImage) convertView.findViewById(R.id.avatar_iv);
                        holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_rly);
                        holder.famousIconImage = (ImageView) convertView.findViewById(R.id.famous_icon_iv);
                        break;
                    case 207:
                        holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                        break;
                }
            }
            // The role badge view is looked up for every layout except system messages (207),
            // which have no avatar row.
            if (type != 207 && convertView != null) {
                holder.vipImage = (ImageView) convertView.findViewById(R.id.isVip);
            }
            if (convertView != null) {
                // Stores the holder under the same per-type key that the reuse check reads.
                convertView.setTag(R.id.conversation_id + type, holder);
            }
        }

        // The header view is looked up on every call instead of being kept in the holder.
        TextView sendTimeText = null;
        if (convertView != null) {
            sendTimeText = (TextView) convertView.findViewById(R.id.send_time_txt);
        }
        // createTime holds epoch milliseconds as a string; an empty value or the literal "null"
        // falls back to the current time, and any other non-numeric value throws
        // NumberFormatException.
        long time = 0;
        if (TextUtils.isEmpty(entity.createTime) || "null".equals(entity.createTime)) {
            time = System.currentTimeMillis();
        } else {
            time = Long.parseLong(entity.createTime);
        }
        // The header is shown on the first row and on every 20th row (page boundaries); otherwise
        // it appears only when more than ten minutes (600000 ms) passed since the previous row.
        // Example: previous 1000000, current 1700000, the gap of 700000 exceeds 600000, so it is
        // shown. The header is hidden when the previous row has no usable createTime.
        if (pageOffset == 20) {
            if (position == 0 || position % pageOffset == 0) {
                if (sendTimeText != null) {
                    sendTimeText.setText(TimeUtils.formatChatTime(time));
                    sendTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(entities.get(position - 1).createTime) && !"null".equals(entities.get(position - 1).createTime)) {
                    //根据两消息的给定时间间隔判定
                    long lastTime = Long.parseLong(entities.get(position - 1).createTime);
                    if (time - lastTime > 10 * 60 * 1000) {
                        if (sendTimeText != null) {
                            sendTimeText.setText(TimeUtils.formatChatTime(time));
                            sendTimeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sendTimeText != null) {
                            sendTimeText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (sendTimeText != null) {
                        sendTimeText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            if (position == 0 || position == pageOffset || (position - pageOffset) % 20 == 0) {
                if (sendTimeText != null) {
                    sendTimeText.setText(TimeUtils.formatChatTime(time));
                    sendTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(entities.get(position - 1).createTime) && !"null".equals(entities.get(position - 1).createTime)) {
                    long lastTime = Long.parseLong(entities.get(position - 1).createTime);
                    if (time - lastTime > 10 * 60 * 1000) {
                        if (sendTimeText != null) {
                            sendTimeText.setText(TimeUtils.formatChatTime(time));
                            sendTimeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sendTimeText != null) {
                            sendTimeText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (sendTimeText != null) {
                        sendTimeText.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Row click and avatar handlers are set again on every bind because recycled rows keep the
        // listeners from their last message.
        if (type != 207 && convertView != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                }
            });

            // Role flag 2 shows the standard badge and 1 the blue one; any other flag hides it.
            // vipImage is used without a null check, so every non-system layout must contain
            // R.id.isVip.
            if (2 == UserEntity.getRoleFlag(entity.roles)) {
                holder.vipImage.setVisibility(View.VISIBLE);
                holder.vipImage.setImageResource(R.mipmap.auth_v_m);
            } else if (1 == UserEntity.getRoleFlag(entity.roles)) {
                holder.vipImage.setVisibility(View.VISIBLE);
                holder.vipImage.setImageResource(R.mipmap.auth_v_m_blue);
            } else {
                holder.vipImage.setVisibility(View.GONE);
            }

            if (holder.avatarImage != null) {
                // Rows for the user's own sent text (203) use the logged-in user's avatar when one
                // is known; all other rows use the entity's iconUrl.
                if (entity.getItemViewType() == 203 && UserInfoUtil.getUserIconUrl() != null) {
                    ImageLoadUtils.loadAvatar(context, UserInfoUtil.getUserIconUrl(), holder.avatarImage);
                } else {
                    ImageLoadUtils.loadAvatar(context, entity.iconUrl, holder.avatarImage);
                }


                // Tapping the avatar opens RNFollowActivity for the sender's fromOpenid only when
                // iconClickable is 1; otherwise the view is made non-clickable.
                if (entity.iconClickable == 1) {
                    holder.avatarImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RNFollowActivity.start(context, entity.fromOpenid);
                        }
                    });
                } else {
                    holder.avatarImage.setClickable(false);
                }
            }

        } else {
            if (sendTimeText != null) {
                sendTimeText.setVisibility(View.GONE);
            }
        }

        // Each type gets its own binder; an unknown type is left unbound and the possibly null
        // view is returned as is.
        switch (entity.getItemViewType()) {
            case 201:
                bindRedPacket(entity, holder, position);
                break;
            case 202:
            case 203:
                bindTextMessage(entity, holder, position);
                break;
            case 204:
                bindArticle(entity, holder, position);
                break;
            case 205:
                bindFamousMessage(entity, holder, position);
                break;
            case 206:
                bindLinkMessage(entity, holder, position);
                break;
            case 207:
                bindSystemMessage(entity, holder);
                break;
        }

        return convertView;
    }

    private void bindSystemMessage(ChatEntity entity, ViewHolder holder) {
        // System rows only show the message text, with no click handling.
        holder.contentText.setText(entity.text);
    }

    private void bindArticle(final ChatEntity entity, final ViewHolder holder, final int position) {
        // Article rows show text as the body and frameText as the title, and the content layout
        // forwards taps to messageClickListener.
        holder.contentText.setText(entity.text);
        holder.titleText.setText(entity.frameText);
        // Message type 18 uses icon_party as the fallback images for frameImg; every other type
        // uses icon_line.
        if (entity.messageType == 18) {
            ImageLoadUtils.loadImage(context, entity.frameImg, holder.typeIconImage, R.mipmap.icon_party, R.mipmap.icon_party);
        } else {
            ImageLoadUtils.loadImage(context, entity.frameImg, holder.typeIconImage, R.mipmap.icon_line, R.mipmap.icon_line);
        }
        // The entity is stored as the layout's tag so a click handler can read it from the clicked
        // view.
        holder.contentLayout.setTag(entity);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.onMessageClick(v, entities, position);
                }
            }
        });
    }

    private void bindFamousMessage(final ChatEntity info, final ViewHolder holder, final int position) {
        // Celebrity rows show frameText rather than text, with famous_default_icon as the fallback
        // image.
        holder.contentText.setText(info.frameText);
        ImageLoadUtils.loadImage(context, info.frameImg, holder.famousIconImage, R.mipmap.famous_default_icon, R.mipmap.famous_default_icon);
        holder.contentLayout.setTag(info);

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.onMessageClick(v, entities, position);
                }
            }
        });
    }

    /**
     * Red packets are tapped through redPackageLayout; the listener receives the whole list and
     * the position bound here.
     */
    private void bindRedPacket(ChatEntity info, ViewHolder holder, final int position) {
        holder.contentText.setText(info.text);
        // Status 1 shows the claimed label and 2 the expired label; any other value, including a
        // missing extra, shows the claim prompt.
        int receiveStatus = 0;
        if (info.extra != null) {
            receiveStatus = info.extra.receiveStatus;
        }
        if (receiveStatus == 1) {
            holder.statusText.setText("红包已领取");
        } else if (receiveStatus == 2) {
            holder.statusText.setText("红包已过期");
        } else {
            holder.statusText.setText("领取红包");
        }

        holder.redPackageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.onMessageClick(v, entities, position);
                }
            }
        });
    }

    /**
     * Link rows put text in the body and title in the check-detail view; taps on contentLayout go
     * to messageClickListener.
     */
    private void bindLinkMessage(final ChatEntity entity, final ViewHolder holder, final int position) {

        holder.contentText.setText(entity.text);
        holder.checkDetailText.setText(entity.title);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.onMessageClick(v, entities, position);
                }
            }
        });

    }

    private void bindTextMessage(final ChatEntity entity, final ViewHolder holder, final int position) {
        // Clears the recycled row's text before setUrlText renders this message's text with its
        // links.
        holder.urlContentText.setText("");
        holder.urlContentText.setUrlText(activity, entity.text);
        // A new detector is built on each bind so that its double-tap handler reports this row's
        // position; a double tap on the text is forwarded as a message click.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                return super.onFling(event1, event2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                if (messageClickListener != null) {
                    messageClickListener.onMessageClick(holder.urlContentText, entities, position);
                }
                return super.onDoubleTap(ev);
            }

        });

        // Touches on the text go to the detector, and its result decides whether the touch is
        // consumed.
        holder.urlContentText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (gestureDetector == null) {
                    return false;
                }
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // A long press opens the copy/delete menu with the linkified text as a plain string;
        // returning true consumes the press so no click follows.
        holder.urlContentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showCopyMenu(SpanUtils.linkify(context, entity.text).toString(), entity);
                return true;
            }
        });

        // Only the user's own sent text shows send progress. send_status 0 starts the spinner and
        // waits for the result, 1 (sent) hides both indicators and 2 (failed) shows the resend
        // button; any other value leaves the recycled views as they were.
        if (entity.getItemViewType() == 203) {
            final Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            switch (entity.send_status) {

                case 0:
                    bindSendCallback(holder, operatingAnim, entity);
                    break;
                case 1:
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    break;
            }
            // The resend button is always wired on sent rows; its visibility alone decides whether
            // it can be reached.
            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResendDialog(holder, operatingAnim, entity);
                }
            });
        }

    }

    /**
     * 删除聊天消息
     *
     * @param entity:要删除的消息
     */
    public void deleteMessage(final ChatEntity entity) {

        // Builds the messageId and openid parameters and passes them through
        // ParamUtils.buildRequestParams, whose result replaces the map. The context must be a
        // PayBaseActivity to reach its API object.
        Map<String, String> pm = new HashMap<>();
        pm.put("messageId", "" + entity.messageId);
        pm.put("openid", UserInfoUtil.getOpenId());
        pm = ParamUtils.buildRequestParams(context, pm);
        ((PayBaseActivity) context).getmNewsApi().deleteMessage(pm).enqueue(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                // A null response does nothing; an unsuccessful one shows the server's msg only
                // when it is non-empty, and a network failure is ignored.
                BaseEntity result = (BaseEntity) response;
                if (result != null && result.succeed()) {
                    // On success the stored chat is updated, and then the entity is removed from
                    // the list by equals and the list redrawn.
                    ChatManager.getInstance().updateChat(entity);
                    entities.remove(entity);
                    notifyDataSetChanged();
                } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                    ToastUtils.showShortToast(context, result.msg);
                }

            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * 显示复制选项
     *
     * @param entity
     */
    private void showCopyMenu(final String content, final ChatEntity entity) {

        // The bottom menu's delete option deletes through the server and closes; copy closes and
        // copies; the stick option only closes the menu.
        final BottomDialog dialog = new BottomDialog(context, BottomDialog.MODE_DEFAULT, "", "");
        dialog.setListener(new BottomDialog.BottomDialogListener() {
            @Override
            public void onDelete() {
                deleteMessage(entity);
                dialog.dismiss();
            }

            @Override
            public void onCopy() {
                dialog.dismiss();
                // The copied clip is the given content as plain text labelled "text", followed by
                // a confirmation toast.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("text", content));
                ToastUtils.showShortToast(context, "已复制到剪切板");
            }

            @Override
            public void onStick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 发送状态的回执接收
     */
    private void bindSendCallback(final ViewHolder holder, final Animation operatingAnim, final ChatEntity entity) {
        // Shows the spinner, hides resend, and registers a completion listener on the entity that
        // the sender calls with the result.
        holder.sendingImage.setVisibility(View.VISIBLE);
        holder.sendingImage.startAnimation(operatingAnim);
        holder.resendButton.setVisibility(View.GONE);
        entity.setOnSendCompleteCallback(new ChatEntity.OnSendCompleteListener() {
            @Override
            public void onCallBack(int resultCode, String messageId, ChatSendEntity chatSendEntity) {
                // On success the status becomes 1 and the server's messageId is parsed as an int
                // (NumberFormatException if it isn't one) before the chat is saved through
                // ChatManager.
                if (resultCode == 0) {//消息已发送成功
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.GONE);
                    entity.send_status = 1;
                    entity.messageId = Integer.parseInt(messageId);
                    ChatManager.getInstance().saveChat(entity);
                } else {
                    // On failure the status becomes 2 and is saved, and tapping the message body
                    // also opens the resend dialog.
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    entity.send_status = 2;
                    ChatManager.getInstance().saveChat(entity);
                    if (entity.getItemViewType() == 203 || entity.getItemViewType() == 202) {
                        holder.urlContentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showResendDialog(holder, operatingAnim, entity);
                            }
                        });
                    } else {
                        holder.contentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showResendDialog(holder, operatingAnim, entity);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 显示重发对话框
     */
    private void showResendDialog(final ViewHolder holder, final Animation operatingAnim, final ChatEntity entity) {

        // Dispatches on the tapped button id: cancel only closes the dialog, commit closes it and
        // then resends.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel_btn:
                        dialog.dismiss();
                        break;
                    case R.id.commit_btn:
                        dialog.dismiss();
                        resendMessage(holder, operatingAnim, entity);
                        break;
                }
            }
        };
        // The dialog is assigned to the field before it is shown, so the listener can close it
        // through that field.
        dialog = DialogUtils.createConfirmDialog(context, listener);
        dialog.show();

    }

    /**
     * 发送状态的重发处理
     */
    private void resendMessage(final ViewHolder holder, final Animation operatingAnim, final ChatEntity entity) {
        // Switches the row to the sending state and sets a fresh completion callback before
        // sendMessage, so it is attached when the sender reports back.
        holder.resendButton.setVisibility(View.GONE);
        holder.sendingImage.setVisibility(View.VISIBLE);
        holder.sendingImage.startAnimation(operatingAnim);
        entity.setOnSendCompleteCallback(new ChatEntity.OnSendCompleteListener() {
            @Override
            public void onCallBack(int resultCode, String messageId, ChatSendEntity chatSendEntity) {
                // Success also needs a non-null chatSendEntity. The status becomes 1, the new
                // messageId is parsed as an int, and the row is written through
                // DbOperations.update2.
                if (resultCode == 0 && chatSendEntity != null) {//消息已发送成功
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.GONE);
                    entity.send_status = 1;
                    entity.messageId = Integer.parseInt(messageId);
                    DbOperations.update2(entity);

                    // A reply that came back with the send is turned into a received entity,
                    // saved, appended at the bottom, and announced with chatType and the sent
                    // content.
                    if (chatSendEntity.replyMessage != null) {
                        ChatEntity receiveEntity = ChatEntity.createReceiveChatEntity(chatSendEntity);
                        ChatManager.getInstance().saveChat(receiveEntity);
                        appendEntity(receiveEntity);
                        ChatMessageSender.getInstance().postChatEvent(chatType, chatSendEntity.msgContent);
                    }
                } else {
                    // On failure only the in-memory status and the row's views change; nothing is
                    // written to storage here.
                    holder.sendingImage.clearAnimation();
                    holder.sendingImage.setVisibility(View.GONE);
                    holder.resendButton.setVisibility(View.VISIBLE);
                    entity.send_status = 2;
                }
            }
        });
        ChatMessageSender.getInstance().sendMessage(context, entity);

    }

    /**
     * Called for a tap anywhere on a non-system row, with no row data.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped view, the adapter's own list and the bound position, so the list can be
     * read at that position.
     */
    public interface MessageClickListener {
        void onMessageClick(View view, List<ChatEntity> entity, int position);
    }

    /**
     * Null means row taps do nothing.
     */
    private ItemClickListener itemClickListener;

    /**
     * One per inflated row, kept as the row's tag under the per-type key; only the fields for that
     * row's type are filled.
     */
    public static class ViewHolder {
        /**
         * 头像
         */
        CircularImage avatarImage;
        /**
         * 显示名
         */
        TextView displayNameText;
        /**
         * 文字内容
         */
        TextView contentText;
        /**
         * 重试
         */
        ImageButton resendButton;
        /**
         * 发送中
         */
        ImageView sendingImage;
        /**
         * 红包布局
         */
        RelativeLayout redPackageLayout;

        /**
         * Clickable container for article, link and celebrity rows.
         */
        RelativeLayout contentLayout;
        /**
         * 图片图标
         */
        ImageView typeIconImage;
        /**
         * 标题
         */
        TextView titleText;

        /**
         * 名人图
         */
        ImageView famousIconImage;

        /**
         * 红包状态
         */
        TextView statusText;

        /**
         * Shows the title of link messages.
         */
        TextView checkDetailText;

        /**
         * Role badge, filled for every type except system messages.
         */
        ImageView vipImage;

        /**
         * 文本消息内容
         */
        UrlTextView urlContentText;

    }

}
