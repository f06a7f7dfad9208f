package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.MessageEntity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: 每行一条消息(头像、昵称、内容、时间、未读数)。
 * 点击行时把行视图(tag 为该消息)交给 setItemClickListener 的监听器, 长按交给 CardActionListener。
 */
public class MessageAdapter extends BaseCardAdapter {

    private List<MessageEntity> messages = new ArrayList<MessageEntity>();

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseItemEntity getItem(int position) {
        return getMessage(position);
    }

    public MessageEntity getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    public List<MessageEntity> getMessages() {
        return messages;
    }

    @Override
    public int getDataCount() {
        return messages.size();
    }

    public void setMessages(List<MessageEntity> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addMessages(List<MessageEntity> list) {
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** footer(重试)的点击 */
    public void setItemActionListener(OnItemClickListener listener) {
        setFooterClickListener(listener);
    }

    public void setUserClickListener(OnItemClickListener listener) {
        setFooterClickListener(listener);
    }

    /** 条目少于一屏时不显示 footer，也不再加载更多 */
    public void setLoadMoreEnabled(boolean enabled) {
        setFooterEnabled(enabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageEntity entity = getMessage(getRealPosition(position));
        if (entity == null) {
            return;
        }
        MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.nameView.setText(TextUtils.isEmpty(entity.remarkName) ? entity.nickName : entity.remarkName);
        messageHolder.contentView.setText(TextUtils.isEmpty(entity.text) ? entity.title : entity.text);
        // createTime 是毫秒数的字符串，与其他列表一样显示成 "n分钟前"
        boolean millis = entity.createTime != null && entity.createTime.matches("\\d+");
        messageHolder.timeView.setText(millis ? AppUtils.formatRelativeTime(Long.parseLong(entity.createTime)) : entity.createTime);
        if (entity.unreadCount > 0) {
            messageHolder.unreadView.setVisibility(View.VISIBLE);
            messageHolder.unreadView.setText(String.valueOf(entity.unreadCount));
        } else {
            messageHolder.unreadView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            ImageLoaderUtils.loadHeaderImage(mContext, entity.iconUrl, messageHolder.avatarView);
        } else {
            messageHolder.avatarView.setImageResource(R.drawable.message_default_avatar);
        }
        holder.itemView.setTag(entity);
    }

    class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView unreadView;

        MessageHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.message_item_avatar);
            nameView = (TextView) view.findViewById(R.id.message_item_name);
            contentView = (TextView) view.findViewById(R.id.message_item_content);
            timeView = (TextView) view.findViewById(R.id.message_item_time);
            unreadView = (TextView) view.findViewById(R.id.message_item_unread);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getRealPosition(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(v, getRealPosition(getAdapterPosition()));
                return true;
            }
            return false;
        }
    }
}
