/*
 * Comment list on a CommentActivity, paged through FooterListAdapter. Tapping a row calls
 * activity.startReply. Tapping the like icon disables it and calls activity.supportComment with
 * the wanted new state, and the activity later calls onSupportResult or onSupportFailed with the
 * same icon and count views. supportedIds holds the comments liked while this adapter lives and
 * sets the icon's selected state on every bind.
 */
package com.cn21.android.news.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.CommentActivity;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.view.common.CircleTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 文章评论列表：每行显示头像、昵称、时间、评论内容和点赞数。点一行即回复该评论；点赞图标向页面
 * 发出点赞/取消点赞请求，结果由 onSupportResult / onSupportFailed 回到这里更新点赞数和图标。
 */
public class CommentAdapter extends FooterListAdapter<CommentEntity> {

    /**
     * Typed as CommentActivity, not just Context, so the reply and like methods can be called.
     */
    private final CommentActivity activity;
    /** 本次打开页面后点过赞的评论 */
    private final Set<Long> supportedIds = new HashSet<Long>();

    /**
     * The initial comments are copied in; null starts with an empty list.
     */
    public CommentAdapter(CommentActivity activity, List<CommentEntity> comments) {
        super(activity);
        this.activity = activity;
        if (comments != null) {
            items.addAll(comments);
        }
    }

    /**
     * Counts data rows only; header and footer are ignored.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** 新发表的评论排在最前面 */
    public void addComment(CommentEntity comment) {
        // Index 0 is the first data row, shown below any header. Only the backing list changes; no
        // notify call is made here.
        items.add(0, comment);
    }

    /**
     * Appends to the end; like addComment, it changes only the list.
     */
    public void addComments(List<CommentEntity> comments) {
        if (comments != null) {
            items.addAll(comments);
        }
    }

    /**
     * Only re-enables the icon so it can be tapped again; the count and selection stay as they
     * were.
     */
    public void onSupportFailed(ImageView supportIV) {
        supportIV.setEnabled(true);
    }

    public void onSupportResult(BaseEntity entity, long reviewId, int position, ImageView supportIV,
                                TextView supportNumTV, boolean isSupport) {
        // Re-enabled before any check, so a failed or stale reply never leaves the icon disabled.
        supportIV.setEnabled(true);
        if (entity == null || !entity.succeed()) {
            return;
        }
        // position is the adapter position captured at tap time; with a header, adapter position 3
        // maps to data index 2.
        int index = toDataPosition(position);
        // Drops the result if the row has moved or gone since the tap, for example after
        // addComment put a new comment at the top. This keeps the count from being applied to a
        // different comment.
        if (index < 0 || index >= items.size() || items.get(index).reviewId != reviewId) {
            return;
        }
        CommentEntity comment = items.get(index);
        if (isSupport) {
            supportedIds.add(reviewId);
            comment.supportNum++;
        } else {
            supportedIds.remove(reviewId);
            // Clamped so a count of 0 stays 0 instead of going to -1.
            comment.supportNum = Math.max(0, comment.supportNum - 1);
        }
        // Updates the tapped views directly instead of rebinding the row.
        supportIV.setSelected(isSupport);
        supportNumTV.setText(String.valueOf(comment.supportNum));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_comment_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(final RecyclerView.ViewHolder holder, final CommentEntity comment) {
        View itemView = holder.itemView;
        // Empty nickname when user is null; the same value is passed to startReply.
        final String nickName = comment.user != null ? comment.user.nickName : "";
        ((TextView) itemView.findViewById(R.id.comment_item_name)).setText(nickName);
        ((TextView) itemView.findViewById(R.id.comment_item_content)).setText(comment.reviewContent);
        ((TextView) itemView.findViewById(R.id.comment_item_time)).setText(
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(comment.createTime)));
        final TextView supportNumTV = (TextView) itemView.findViewById(R.id.comment_item_support_num);
        final ImageView supportIV = (ImageView) itemView.findViewById(R.id.comment_item_support);
        supportNumTV.setText(String.valueOf(comment.supportNum));
        // Selected only for comments liked in this session; supportNum from the server does not
        // set it.
        supportIV.setSelected(supportedIds.contains(comment.reviewId));
        if (comment.user != null) {
            Glide.with(context).load(comment.user.iconUrl).transform(new CircleTransform(context))
                    .into((ImageView) itemView.findViewById(R.id.comment_item_avatar));
        } else {
            // Loading null still goes through Glide, so a recycled row does not keep the previous
            // avatar.
            Glide.with(context).load((String) null)
                    .into((ImageView) itemView.findViewById(R.id.comment_item_avatar));
        }
        supportIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onSupportResult or onSupportFailed enables it again, which
                // blocks a second request while one is pending.
                supportIV.setEnabled(false);
                // Requests the opposite of the current state: a comment not in supportedIds gets a
                // like, otherwise an unlike.
                activity.supportComment(comment.reviewId, "", holder.getAdapterPosition(), supportIV, supportNumTV,
                        !supportedIds.contains(comment.reviewId));
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startReply(comment.reviewId, nickName, comment.reviewContent);
            }
        });
    }
}
