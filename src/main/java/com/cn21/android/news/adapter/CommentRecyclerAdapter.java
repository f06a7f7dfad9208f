/*
 * Binds a comment list into a RecyclerView card adapter: avatar, nickname with role badge,
 * relative time, praise state and count, body, and the quoted parent comment. Taps go through one
 * CommentClickListener per bound row. Avatar and nickname open the user's profile, the praise icon
 * starts a praise toggle, and any other wired view asks the hosting CommentActivity to show a
 * reply input. Praise toggling is split: togglePraise passes the request to
 * CommentActivity.supportComment, and the public onPraiseResult and onPraiseFailed apply the
 * outcome to the row. Whether this device has praised a comment is kept in preferences under a key
 * built from its review id, and the praise icon's view tag marks a request in flight.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.view.floatview.FloatTextView;

import java.util.List;

public class CommentRecyclerAdapter extends BaseCardAdapter {

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nickNameView;
        public TextView timeView;
        public ImageView praiseIconView;
        public TextView praiseCountView;
        public TextView contentView;
        public TextView parentReviewView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.user_portrait);
            nickNameView = (TextView) itemView.findViewById(R.id.user_nick_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.publish_time_tv);
            praiseIconView = (ImageView) itemView.findViewById(R.id.icon_good);
            praiseCountView = (TextView) itemView.findViewById(R.id.top_count_tv);
            contentView = (TextView) itemView.findViewById(R.id.comment_content_tv);
            parentReviewView = (TextView) itemView.findViewById(R.id.parent_review_tv);
        }

    }

    private Context context;
    private List<CommentEntity> comments;

    /**
     * Rejects a null list up front so the rest of the class can call comments.size() without a
     * check; the list is kept by reference and is the one that addComments and addComment change.
     */
    public CommentRecyclerAdapter(Context context, List<CommentEntity> comments) {
        super(context);

        this.context = context;
        if (comments == null) {
            throw new IllegalArgumentException("List of comments shouldn't be null.");
        }
        this.comments = comments;
    }

    @Override
    public BaseItemEntity getItem(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing, and
        // onBindItemViewHolder relies on that to skip rows with no data.
        if (position >= 0 && position < comments.size()) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(baseContext)
                .inflate(R.layout.comment_list_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder position is converted with getDataPosition before indexing comments; the
        // listener below keeps the raw position and converts it again at click time.
        int dataPosition = getDataPosition(position);
        CommentEntity comment = (CommentEntity) getItem(dataPosition);
        if (comment != null) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;

            // A new listener per bind captures this bind's position and row view, so a recycled
            // row's listeners act on the comment most recently bound to it.
            CommentClickListener listener = new CommentClickListener(position, commentHolder.itemView);
            commentHolder.itemView.setOnClickListener(listener);
            commentHolder.avatarView.setOnClickListener(listener);

            String avator = (comment.user == null) ? null : comment.user.iconUrl;
            // Only a null URL falls back to the default image; an empty string is still handed to
            // the image loader.
            if (avator != null) {
                ImageLoaderUtils.loadHeaderImage(context, avator, commentHolder.avatarView);
            } else {
                commentHolder.avatarView.setImageResource(R.mipmap.default_header_img);
            }

            // Flag 0, which is also used when the user or roles are missing, clears any badge left
            // from a recycled row; 1 shows the blue badge, and any other value shows the plain
            // badge.
            int roleId = 0;
            if (comment.user != null && !TextUtils.isEmpty(comment.user.roles)) {
                roleId = UserEntity.getRoleFlag(comment.user.roles);
            }
            if (roleId == 0) {
                commentHolder.nickNameView.setCompoundDrawables(null, null, null, null);
            } else if (roleId == 1) {
                Drawable drawable = baseContext.getResources().getDrawable(R.mipmap.auth_v_m_blue);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                commentHolder.nickNameView.setCompoundDrawablePadding(AppUtils.dpToPx(baseContext, 2.0F));
                commentHolder.nickNameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = baseContext.getResources().getDrawable(R.mipmap.auth_v_m);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                commentHolder.nickNameView.setCompoundDrawablePadding(AppUtils.dpToPx(baseContext, 2.0F));
                commentHolder.nickNameView.setCompoundDrawables(null, null, drawable, null);
            }
            commentHolder.nickNameView.setText((comment.user == null) ? "" : (comment.user.nickName + ""));
            commentHolder.nickNameView.setOnClickListener(listener);

            String timeDesc = AppUtils.formatRelativeTime(comment.createTime);
            commentHolder.timeView.setText(timeDesc);

            // The local praised mark overrides a stale server count: a praised comment with
            // supportNum 0 shows 1, and an unpraised one with a negative count shows 0.
            if (isPraised(comment.reviewId)) {
                commentHolder.praiseIconView.setImageResource(R.mipmap.icon_zan_red);
                commentHolder.praiseCountView.setText(String.valueOf(Math.max(1, comment.supportNum)));
            } else {
                commentHolder.praiseIconView.setImageResource(R.mipmap.like_home);
                commentHolder.praiseCountView.setText(String.valueOf(Math.max(0, comment.supportNum)));
            }
            commentHolder.praiseIconView.setOnClickListener(listener);

            commentHolder.contentView.setText(comment.reviewContent + "");
            commentHolder.contentView.setOnClickListener(listener);

            commentHolder.parentReviewView.setOnClickListener(listener);
            // The parent line is shown only when the parent has both content and an author
            // nickname; otherwise it is hidden, which also resets a recycled row.
            if (comment.parent != null) {
                String parentContent = comment.parent.reviewContent;
                String userName = (comment.parent.user == null) ? null : comment.parent.user.nickName;
                if (parentContent != null && userName != null) {
                    commentHolder.parentReviewView.setVisibility(View.VISIBLE);
                    commentHolder.parentReviewView.setText(userName + ": " + parentContent);
                } else {
                    commentHolder.parentReviewView.setVisibility(View.GONE);
                }
            } else {
                commentHolder.parentReviewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends to the held list without notifying observers, so refreshing the view is left to the
     * caller.
     */
    public void addComments(List<CommentEntity> comments) {
        if (this.comments != null) {
            this.comments.addAll(comments);
        }
    }

    /**
     * Inserts at the front, shifting every later comment down by one; listeners that are already
     * bound keep their old positions until their rows are rebound.
     */
    public void addComment(CommentEntity comment) {
        if (this.comments != null) {
            this.comments.add(0, comment);
        }
    }

    /**
     * Reads the current count back from the count view, not from the entity. On success with
     * isPraised true, 3 becomes 4 and a +1 float appears; with false, 3 becomes 2 and 0 stays 0.
     * The new count is written into supportNum so a later bind shows it.
     */
    public void onPraiseResult(BaseEntity entity, long reviewId, int position, ImageView praiseView, TextView praiseCountView, boolean isPraised) {
        if (entity != null && entity.succeed()) {
            // Integer.valueOf needs the count view to hold plain digits, which is the form the
            // bind step writes.
            int praiseCount = Integer.valueOf(praiseCountView.getText().toString());
            if (isPraised) {
                markPraised(reviewId);
                FloatTextView mFloatTextView = new FloatTextView(context);
                mFloatTextView.setFloatText("+1");
                mFloatTextView.showAt(praiseView);
                praiseView.setImageResource(R.mipmap.icon_zan_red);
                praiseCount++;
                praiseCountView.setText(String.valueOf(praiseCount));
                comments.get(getDataPosition(position)).supportNum = praiseCount;
                // Result code 0 shows a praise toast with the score, but only for a logged-in
                // user; other codes show the server message when it is non-empty.
                ScoreManager.doScoreWithObject(context, ActionConstants.REVIEW_PRAISE, 1, String.valueOf(reviewId), new ScoreManager.ScoreCallback() {
                    @Override
                    public void callBackResult(int code, int score, String message) {
                        if (code == 0) {
                            if (LoginManager.isLoggedIn()) {
                                ToastUtils.showLikeResult(context, context.getResources().getString(R.string.praise), score);
                            }
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showShortToast(context, message);
                            }
                        }
                    }
                });
            } else {
                unmarkPraised(reviewId);
                praiseView.setImageResource(R.mipmap.like_home);
                praiseCount = Math.max(0, praiseCount - 1);
                praiseCountView.setText(String.valueOf(praiseCount));
                comments.get(getDataPosition(position)).supportNum = praiseCount;
            }
        } else if (entity != null) {
            ToastUtils.showShortToast(context, entity.msg);
        }
        // Clears the in-flight flag in every case, so the icon accepts taps again.
        praiseView.setTag(false);
    }

    /**
     * Clears the in-flight flag after a request error and leaves the row's icon and count as they
     * were.
     */
    public void onPraiseFailed(ImageView praiseView) {
        ToastUtils.showShortToast(context, "点赞失败，请重试");
        praiseView.setTag(false);
    }

    public boolean isEmpty() {
        return comments.size() == 0;
    }

    /**
     * Passes the review id, the author nickname (empty when there is no user) and the content to
     * the hosting activity; outside a CommentActivity the tap does nothing.
     */
    private void replyToComment(int position) {
        CommentEntity comment = comments.get(getDataPosition(position));
        if (comment != null) {
            long reviewId = comment.reviewId;
            String userName = (comment.user == null) ? "" : comment.user.nickName;
            String contentText = comment.reviewContent;

            if (context instanceof CommentActivity) {
                ((CommentActivity) context).showReplyInput(reviewId, userName, contentText);
            }
        }
    }

    private void openUserProfile(int position) {
        CommentEntity comment = comments.get(getDataPosition(position));
        if (comment != null && comment.user != null) {
            // openid is passed on as it is, even when null or empty.
            String openid = comment.user.openid;
            RNFollowActivity.start(baseContext, openid);
        }
    }

    /**
     * Each early exit resets the in-flight tag. The requested state is the opposite of the stored
     * praised mark, so an already praised comment is sent as an unpraise.
     */
    private void togglePraise(int position, ImageView praiseView, TextView praiseCountView) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, "请检查网络");
            praiseView.setTag(false);
        } else {
            if (!LoginManager.isLoggedIn()) {
                praiseView.setTag(false);
                LoginManager.launchLogin(context);
            } else {
                CommentEntity comment = comments.get(getDataPosition(position));
                if (comment != null) {
                    long reviewId = comment.reviewId;
                    String openid = (comment.user == null) ? "" : comment.user.openid;
                    if (context instanceof CommentActivity) {
                        ((CommentActivity) context).supportComment(reviewId, openid, position, praiseView, praiseCountView, !isPraised(reviewId));
                    }
                }
            }
        }
    }

    private boolean isPraised(long reviewId) {
        // Keys are "DZ_" followed by the review id, so review 42 uses DZ_42; unmarkPraised removes
        // the key rather than storing false.
        return PrefsHelper.getBoolean("DZ_" + String.valueOf(reviewId));
    }

    private void markPraised(long reviewId) {
        PrefsHelper.putBoolean2("DZ_" + String.valueOf(reviewId), true);
    }

    private void unmarkPraised(long reviewId) {
        PrefsHelper.remove2("DZ_" + String.valueOf(reviewId));
    }

    class CommentClickListener implements View.OnClickListener {

        private int position;
        private View itemView;

        public CommentClickListener(int position, View itemView) {
            this.position = position;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            // Avatar and nickname open the profile, the praise icon toggles praise, and every
            // other view wired to this listener (row, content, parent line) opens a reply.
            switch (v.getId()) {
                case R.id.user_portrait:
                case R.id.user_nick_name_tv:
                    openUserProfile(position);
                    break;
                case R.id.icon_good:
                    ImageView praiseView = (ImageView) v;
                    TextView praiseCountView = (TextView) itemView.findViewById(R.id.top_count_tv);
                    // The tag marks a praise request in flight, so repeated taps are ignored
                    Object tagObj = praiseView.getTag();
                    // A null tag (never tapped) or false starts a request; true means one is still
                    // pending, and a tag of any other type also makes the tap be ignored.
                    if (tagObj == null) {
                        praiseView.setTag(true);
                        togglePraise(position, praiseView, praiseCountView);
                    } else if (tagObj instanceof Boolean) {
                        boolean tag = (Boolean) tagObj;
                        if (!tag) {
                            praiseView.setTag(true);
                            togglePraise(position, praiseView, praiseCountView);
                        }
                    }

                    break;
                default:
                    replyToComment(position);
                    break;
            }
        }
    }
}
