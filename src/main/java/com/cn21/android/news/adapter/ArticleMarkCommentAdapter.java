/*
 * Shows each comment of a list as one line of styled text in an AdapterView row. There are two
 * forms: a reply naming both the commenter and the user replied to, or a plain comment naming only
 * the commenter. getView reuses rows through a holder stored as the view tag and fills the text
 * from a string resource template. It then lays spans over the formatted text: clickable name
 * spans that open a profile screen for the user's openid, and black foreground spans over the
 * separator characters and the comment body. A row is left blank when a needed nickname or the
 * content is empty.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleMarkComment;
import com.cn21.android.news.model.ArticleMarkCreator;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtils;

import java.util.List;

public class ArticleMarkCommentAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleMarkComment> comments;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    /**
     * Stores the caller's list by reference rather than copying it; a null list is not rejected
     * here and only fails later, in getCount or getComment.
     */
    public ArticleMarkCommentAdapter(Context context, List<ArticleMarkComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public ArticleMarkComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the comment object's hashCode, not its position, so comments with
        // equal hashCodes share an id.
        return comments.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentNameHolder holder;
        // A recycled row already carries its holder as the tag, so the name view lookup only runs
        // once, on first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_circle_item_bottom_comment_item, null);
            holder = new CommentNameHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_textView_circle_item_bottom_comment_item);
            convertView.setTag(holder);
        } else {
            holder = (CommentNameHolder) convertView.getTag();
        }

        // Cleared first because a recycled row may still show an earlier comment's text, and the
        // branches below may set nothing.
        holder.nameView.setText("");
        ArticleMarkComment comment = getComment(position);
        if (comment != null) {
            ArticleMarkCreator user = comment.user;
            ArticleMarkCreator refUser = comment.refUser;

            SpannableString spanString = null;

            if (refUser != null) {  // A 回复 B
                if (user != null && !TextUtils.isEmpty(refUser.nickName)
                        && !TextUtils.isEmpty(user.nickName)
                        && !TextUtils.isEmpty(comment.reviewContent)) {
                    String refUserNickName = refUser.nickName;
                    String userNickName = user.nickName;
                    String reviewContent = comment.reviewContent;

                    // Template arguments are, in order, commenter nickname, replied-to nickname
                    // and content; every span offset below is found by searching this formatted
                    // text.
                    String text = context.getString(R.string.ref_user_comment, userNickName, refUserNickName, reviewContent);
                    spanString = new SpannableString(text);
                    int index = text.indexOf(userNickName);
                    spanString.setSpan(new UserNameSpan(context, user),
                            index,
                            index + userNickName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int color = context.getResources().getColor(R.color.black);
                    // Offsets count from the start of text, so this span covers the two characters
                    // right after the commenter's nickname only when the formatted text begins
                    // with that nickname; for a three-letter nickname it spans indices 3 to 5.
                    index = userNickName.length();
                    spanString.setSpan(new ForegroundColorSpan(color),
                            index,
                            index + 2,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The search starts after the commenter's nickname so that, when both
                    // nicknames are equal (say "Ann" at 0), the replied-to span lands on the
                    // second "Ann" instead of the first.
                    index = text.indexOf(refUserNickName, text.indexOf(userNickName) + userNickName.length());
                    spanString.setSpan(new UserNameSpan(context, refUser),
                            index,
                            index + refUserNickName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // indexOf returns the first match, so the body span starts at the earliest
                    // place the content text appears.
                    index = text.indexOf(reviewContent);
                    spanString.setSpan(new ForegroundColorSpan(color),
                            index,
                            index + reviewContent.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.nameView.setText(spanString);
                }
            } else {  // 普通评论
                if (user != null && !TextUtils.isEmpty(user.nickName)
                        && !TextUtils.isEmpty(comment.reviewContent)) {
                    String userNickName = user.nickName;
                    String reviewContent = comment.reviewContent;

                    // Plain form: only the commenter's name is clickable, and the single character
                    // after the name plus the body are coloured black, using the same
                    // start-of-text offset rule as the reply branch.
                    String text = context.getString(R.string.user_comment, userNickName, reviewContent);
                    spanString = new SpannableString(text);
                    int index = text.indexOf(userNickName);
                    spanString.setSpan(new UserNameSpan(context, user),
                            index,
                            index + userNickName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int color = context.getResources().getColor(R.color.black);
                    index = userNickName.length();
                    spanString.setSpan(new ForegroundColorSpan(color),
                            index,
                            index + 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    index = text.indexOf(reviewContent);
                    spanString.setSpan(new ForegroundColorSpan(color),
                            index,
                            index + reviewContent.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.nameView.setText(spanString);
                }
            }
        }

        return convertView;
    }

    private class CommentNameHolder {
        TextView nameView;
    }

    /**
     * The span's own context is used only for its draw colour; the click handler uses the
     * adapter's context.
     */
    private class UserNameSpan extends ClickableSpan {
        private Context context;
        private ArticleMarkCreator user;

        UserNameSpan(Context ctx, ArticleMarkCreator user) {
            this.context = ctx;
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            // Without a network, a toast is shown and no profile opens; with one, a missing user
            // or an empty openid makes the tap do nothing.
            if (!NetworkUtil.isNetworkAvailable(ArticleMarkCommentAdapter.this.context)) {
                ToastUtils.showToastRes(ArticleMarkCommentAdapter.this.context, R.string.net_not_available);
            } else {
                if (user == null || TextUtils.isEmpty(user.openid)) {
                    return;
                }

                RNFollowActivity.start(ArticleMarkCommentAdapter.this.context, user.openid);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            // Replaces the default link colour and drops the underline, so names read as coloured
            // text.
            ds.setColor(context.getResources().getColor(R.color.comments_user_color));
            ds.setUnderlineText(false);
        }
    }
}
