/*
 * Feeds a RecyclerView of home-feed cards, each drawn by a holder chosen from an integer view
 * type. onCreateViewHolder inflates one layout per type and keeps the parent's Context, which the
 * bind methods then use for images, adapters and strings. onBindViewHolder routes each holder by
 * its class to a bind method that reads the Card at that position and fills the holder's views,
 * mostly from the card's ArticleMarkList. Comment and summary texts are ExpandableTextViews whose
 * state is stored per position in a SparseArray through the saveExpandState callback and passed
 * back on the next bind. The click listener must be set before holders are created, because it is
 * handed to holder constructors.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.holder2.ArticleImagesViewHolder;
import com.cn21.android.news.adapter.holder2.ArticleViewHolder;
import com.cn21.android.news.adapter.holder2.CommentImagesViewHolder;
import com.cn21.android.news.adapter.holder2.CommentPositionsViewHolder;
import com.cn21.android.news.adapter.holder2.CommentVideoViewHolder;
import com.cn21.android.news.adapter.holder2.CommentViewHolder;
import com.cn21.android.news.adapter.holder2.FriendsViewHolder;
import com.cn21.android.news.adapter.holder2.MarkListHolder;
import com.cn21.android.news.adapter.holder2.PositionsArticleHolder;
import com.cn21.android.news.adapter.holder2.SummaryImageViewHolder;
import com.cn21.android.news.adapter.holder2.SummaryViewHolder;
import com.cn21.android.news.adapter.holder2.TopicHolder;
import com.cn21.android.news.adapter.holder2.VideoViewHolder;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkPosition;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.model.CardItem;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.CustomListView;
import com.cn21.android.news.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own ExpandableTextView.OnExpandListener: the bind methods register it on each
 * comment or summary view, so state changes come back through saveExpandState.
 */
public class HomeUpdateAdapter extends BaseCardAdapter implements
        ExpandableTextView.OnExpandListener {

    /**
     * Holder for the draft card; it looks up its list view and count label once, when the row is
     * inflated.
     */
    class DraftHolder extends RecyclerView.ViewHolder {
        CustomListView draftListView;
        TextView countText;

        DraftHolder(View itemView) {
            super(itemView);
            draftListView = (CustomListView) itemView.findViewById(R.id.draft_listView_draft);
            countText = (TextView) itemView.findViewById(R.id.count_textView_draft);
        }
    }

    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView calls before binding a new
     * holder, so the bind methods find it filled when they load images, build adapters and format
     * strings.
     */
    private Context context; // 上下文
    /**
     * Passed as a value into holder constructors, so a listener set after a holder exists does not
     * reach that holder.
     */
    private BaseCardAdapter.OnItemClickListener clickListener; // 监听器
    private BaseCardAdapter.CardActionListener actionListener;
    /**
     * Width last read from an expandable text view. Each posted runnable overwrites it just before
     * passing it to setExpandText, so it only holds the width of the view whose runnable ran most
     * recently.
     */
    private int textWidth;
    /**
     * Maps adapter position to the value from ExpandableTextView.getExpandState. Keys are
     * positions, not cards, so a saved state applies to whichever card later sits at that
     * position.
     */
    private SparseArray<Integer> expandStates;

    private List<Card> cards;

    /**
     * Reads the card through getCard, so an empty list gives null instead of an exception.
     */
    @Override
    public BaseItemEntity getItem(int position) {
        return getCard(position);
    }

    /**
     * Chooses the layout and holder class from viewType. A value that matches no branch leaves
     * holder null, and null is returned. Every branch inflates with attachToRoot false, so
     * RecyclerView attaches the row itself while the parent's layout params still apply to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Stored before the branches run, so the holders built below and the later bind calls all
        // receive this Context.
        context = parent.getContext();
        if (viewType == 65281) { // 草稿卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_draft, parent, false);
            // DraftHolder is an inner class, so it reaches this adapter's state without taking the
            // context or listener.
            holder = new DraftHolder(view);
        } else if (viewType == 65284) { // 主题卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_topic, parent, false);
            holder = new TopicHolder(context, view, clickListener);
        } else if (viewType == 65298) { // 清单卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_mark_list, parent, false);
            holder = new MarkListHolder(context, view, clickListener);
        } else if (viewType == 65297) { // 朋友卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_friend, parent, false);
            // Unlike most branches here, this holder receives only the inflated view and not the
            // Context or the click listener.
            holder = new FriendsViewHolder(view);
        } else if (viewType == 1044753) { // 评论清单/赞过清单非来源语录卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_positions_article, parent, false);
            holder = new CommentPositionsViewHolder(context, view, clickListener);
        } else if (viewType == 1044754) { // 评论文章卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article, parent, false);
            holder = new CommentViewHolder(context, view, clickListener);
        } else if (viewType == 1044755) { // 评论图文卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article_images, parent, false);
            holder = new CommentImagesViewHolder(context, view, clickListener);
        } else if (viewType == 1044756) { // 赞过文章卡片/赞过清单非来源语录卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_positions_article, parent, false);
            holder = new PositionsArticleHolder(context, view, clickListener);
        } else if (viewType == 1044757) { // 评论视频卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article_video, parent, false);
            holder = new CommentVideoViewHolder(context, view, clickListener);
        } else if (viewType == 1044758) { // 文章卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article, parent, false);
            holder = new ArticleViewHolder(context, view, clickListener);
        } else if (viewType == 1044759) { // 视频卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_video, parent, false);
            holder = new VideoViewHolder(context, view, clickListener);
        } else if (viewType == 1044761) { // 图文卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_images, parent, false);
            holder = new ArticleImagesViewHolder(context, view, clickListener);
        } else if (viewType == 1044768) { // 摘要卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_summary, parent, false);
            holder = new SummaryViewHolder(context, view, clickListener);
        } else if (viewType == 1044769) { // 摘要图文卡片
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_summary_image, parent, false);
            holder = new SummaryImageViewHolder(context, view, clickListener);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's runtime class. The checks run from top to bottom and the first
     * matching instanceof wins, so a holder class that extends another class listed here has to be
     * tested above it. A holder that matches no check is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DraftHolder) { // 草稿卡片
            bindDraftHolder((DraftHolder) holder, position);
        } else if (holder instanceof FriendsViewHolder) { // 朋友卡片
            bindFriendHolder((FriendsViewHolder) holder, position);
        } else if (holder instanceof TopicHolder) { // 主题卡片
            bindTopicHolder((TopicHolder) holder, position);
        } else if (holder instanceof CommentViewHolder) { // 评论文章卡片
            bindCommentArticleHolder((CommentViewHolder) holder, position);
        } else if (holder instanceof ArticleViewHolder) { // 文章卡片
            bindArticleHolder((ArticleViewHolder) holder, position);
        } else if (holder instanceof CommentPositionsViewHolder) { // 评论清单/赞过清单非来源语录卡片
            bindCommentPositionsHolder((CommentPositionsViewHolder) holder, position);
        } else if (holder instanceof PositionsArticleHolder) { // 赞过清单非来源语录/赞过文章卡片
            bindPositionsArticleHolder((PositionsArticleHolder) holder, position);
        } else if (holder instanceof CommentImagesViewHolder) { // 评论图文卡片
            bindCommentImagesHolder((CommentImagesViewHolder) holder, position);
        } else if (holder instanceof ArticleImagesViewHolder) { // 图文卡片
            bindArticleImagesHolder((ArticleImagesViewHolder) holder, position);
        } else if (holder instanceof CommentVideoViewHolder) { // 评论视频卡片
            bindCommentVideoHolder((CommentVideoViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) { // 视频卡片
            bindArticleVideoHolder((VideoViewHolder) holder, position);
        } else if (holder instanceof SummaryViewHolder) { // 摘要卡片
            bindArticleSummaryHolder((SummaryViewHolder) holder, position);
        } else if (holder instanceof SummaryImageViewHolder) { // 摘要图文卡片
            bindSummaryImageHolder((SummaryImageViewHolder) holder, position);
        } else if (holder instanceof MarkListHolder) { // 清单卡片
            bindMarkListHolder((MarkListHolder) holder, position);
        }
    }

    /**
     * Called by an ExpandableTextView after this adapter registers itself. The key is the view's
     * tag, which the bind methods set to the adapter position; any other tag is ignored. Example:
     * a comment bound at position 4 that the user expands stores its new state under key 4, and
     * the next bind of position 4 passes that state to setExpandText.
     */
    @Override
    public void saveExpandState(ExpandableTextView textView) {
        Object tag = textView.getTag();
        if (null != tag && tag instanceof Integer) {
            expandStates.put((Integer) tag, textView.getExpandState());
        }
    }

    @Override
    public int getItemCount() {
        // The constructor creates cards, so this size call does not see a null list.
        return cards.size();
    }

    /**
     * Returns null when the list is empty. For a non-empty list the position must lie between 0
     * and size-1, otherwise ArrayList.get throws IndexOutOfBoundsException.
     */
    public Card getCard(int position) {
        if (null != cards && cards.size() > 0) {
            return cards.get(position);
        }
        return null;
    }

    /**
     * 绑定草稿卡片
     */
    private void bindDraftHolder(DraftHolder holder, int position) {
        List<String> titles = new ArrayList<String>();
        titles.add("来自二三流大学的学生，没有逆袭机会了吗？");
        titles.add("西伯利亚铁路的慢生活（下）");
        titles.add("情商高的人，都懂得好好说话");
        DraftTitleAdapter draftTitleAdapter = new DraftTitleAdapter(context, titles);
        holder.draftListView.setAdapter(draftTitleAdapter);

        holder.countText.setText("还有3篇");
        // Runs after setAdapter because adjustListViewHeight measures the rows that this adapter
        // returns; a list with no adapter keeps its current height.
        adjustListViewHeight(holder.draftListView);
    }

    /**
     * 绑定朋友卡片
     */
    private void bindFriendHolder(FriendsViewHolder holder, int position) {
        // Reads the card directly from the list, so an out-of-range position throws here rather
        // than returning null.
        Card card = cards.get(position);
        if (null != card) {
            String cardTitle = card.cardTitle;
            // An empty title leaves the view's current text in place.
            if (!TextUtils.isEmpty(cardTitle)) {
                holder.titleText.setText(cardTitle);
            }

            List<CardItem> users = card.list;
            // When there are no users the method returns before the list adapter and the row tag
            // are set.
            if (null == users || users.size() == 0) {
                return;
            }

            // A new adapter and a horizontal layout manager are built on every bind, so the
            // friends appear as one sideways-scrolling row with no footer.
            FriendCardAdapter friendCardAdapter = new FriendCardAdapter(context, users);
            friendCardAdapter.setShowFooter(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.friendsList.setLayoutManager(layoutManager);
            holder.friendsList.setAdapter(friendCardAdapter);
            holder.itemView.setTag(card);
        }
    }

    /**
     * 绑定主题卡片
     */
    private void bindTopicHolder(TopicHolder holder, int position) {
        Card card = cards.get(position);
        if (null != card) {
            List<CardItem> cardItems = card.list;
            // Only the first item is used, and only for its image. A null or empty list returns
            // before the row tag is set.
            if ((null == card.list) || (card.list.size() == 0)) {
                return;
            }

            CardItem item = cardItems.get(0);
            if (!TextUtils.isEmpty(item.imgUrl)) {
                // Loads the first item's image into pictureImage, passing focus_default_img as the
                // default image resource.
                ImageLoaderUtils.loadTopicImage(context, item.imgUrl, holder.pictureImage, R.mipmap.focus_default_img);
            }

            holder.itemView.setTag(card);
        }
    }

    /**
     * 绑定评论清单/赞过清单非来源语录卡片
     */
    private void bindCommentPositionsHolder(CommentPositionsViewHolder holder, int position) {
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                // The header view receives the whole card, while the footer view receives the mark
                // list together with the adapter position.
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                if (!TextUtils.isEmpty(markList.comment)) {
                    // The expandable path starts from the state saved for this position, if any.
                    // Otherwise the comment is shown as plain text.
                    if (null != expandStates) {
                        // Setting the tag to the position gives saveExpandState its key.
                        holder.commentText.setTag(position);
                        holder.commentText.setExpandListener(this);
                        Integer state = null;
                        // Uses the state saved for this position, or 0 when nothing has been saved
                        // yet.
                        if (expandStates.get(position) != null) {
                            state = expandStates.get(position);
                        } else {
                            state = 0;
                        }
                        final Integer vstate = state;
                        // The text is set inside a posted runnable, so getWidth is read after the
                        // view has been laid out; during binding it can still be zero. The
                        // runnable captures markList and vstate from this bind.
                        holder.commentText.post(new Runnable() {
                            @Override
                            public void run() {
                                textWidth = holder.commentText.getWidth();
                                holder.commentText.setExpandText(markList.comment, textWidth, vstate);
                            }
                        });
                    } else {
                        holder.commentText.setText(markList.comment);
                    }
                } else {
                    // Clears the comment so a recycled holder does not show the text of the card
                    // it displayed before.
                    holder.commentText.setText("");
                }

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    // Joins the non-empty positions, each stripped of HTML and trimmed, one per
                    // line. For example "<b>a</b>" and " b " become "a\nb". A newline is added
                    // only between entries that are shown.
                    holder.markText.setText("");
                    if (null != markList.positions && markList.positions.size() != 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < markList.positions.size(); i++) {
                            ArticleMarkPosition position1 = markList.positions.get(i);
                            if (null == position1 || TextUtils.isEmpty(position1.content)) continue;

                            if (builder.length() > 0) {
                                builder.append("\n");
                            }
                            // Html.fromHtml strips the tags and decodes entities. trim then
                            // removes leading and trailing whitespace, so " <i>x</i> " becomes
                            // "x".
                            builder.append(Html.fromHtml(position1.content).toString().trim());
                        }
                        // If every position is null or empty the builder stays empty and markText
                        // stays cleared.
                        if (!TextUtils.isEmpty(builder)) {
                            holder.markText.setText(builder);
                        }
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        // Formats the from_article string resource with the title as its argument.
                        holder.titleText.setText(context.getString(R.string.from_article, entity.title));
                    } else {
                        holder.titleText.setText("");
                    }
                    // The row is tagged with its card only when the mark list has an entity.
                    holder.itemView.setTag(card);
                }
            }
        }
    }

    /**
     * 绑定赞过清单非来源语录/赞过文章卡片
     */
    private void bindPositionsArticleHolder(PositionsArticleHolder holder, int position) {
        // Binds the same header, footer, joined marks and source title as the comment-positions
        // card, but has no comment text.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    // Cleared first, so the view is empty when no position has content instead of
                    // keeping marks from a recycled row.
                    holder.markView.setText("");
                    if (null != markList.positions && markList.positions.size() != 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < markList.positions.size(); i++) {
                            ArticleMarkPosition position1 = markList.positions.get(i);
                            if (null == position1 || TextUtils.isEmpty(position1.content)) continue;

                            if (builder.length() > 0) {
                                builder.append("\n");
                            }
                            // Marks are joined one per line after stripping HTML. For example
                            // "<b>a</b>" and " b " become "a\nb"; null or empty positions add no
                            // blank line.
                            builder.append(Html.fromHtml(position1.content).toString().trim());
                        }
                        if (!TextUtils.isEmpty(builder)) {
                            holder.markView.setText(builder);
                        }
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        holder.titleView.setText(context.getString(R.string.from_article, entity.title));
                    } else {
                        holder.titleView.setText("");
                    }

                    holder.itemView.setTag(card);
                }
            }
        }
    }

    /**
     * 绑定评论文章卡片
     */
    private void bindCommentArticleHolder(CommentViewHolder holder, int position) {
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                // Unlike the comment-positions card, there is no else branch here, so an empty
                // comment leaves the view's current text unchanged.
                if (!TextUtils.isEmpty(markList.comment)) {
                    // Same rule as the other comment cards: the expandable text starts from any
                    // state saved at this position, measured after layout.
                    if (null != expandStates) {
                        // The position tag gives saveExpandState its key, and the runnable reads
                        // the width only after layout, the same as on the other comment cards.
                        holder.commentText.setTag(position);
                        holder.commentText.setExpandListener(this);
                        Integer state = null;
                        if (expandStates.get(position) != null) {
                            state = expandStates.get(position);
                        } else {
                            state = 0;
                        }
                        final Integer vstate = state;
                        holder.commentText.post(new Runnable() {
                            @Override
                            public void run() {
                                textWidth = holder.commentText.getWidth();
                                holder.commentText.setExpandText(markList.comment, textWidth, vstate);
                            }
                        });
                    } else {
                        holder.commentText.setText(markList.comment);
                    }
                }

                if (null != markList.entity) {
                    if (!TextUtils.isEmpty(markList.entity.firstPicUrl)) {
                        // Loads the article's first picture into pic, with group_default_icon as
                        // the placeholder resource.
                        ImageLoaderUtils.loadImageOptionalCircle(context, markList.entity.firstPicUrl, holder.pic, R.mipmap.group_default_icon, false);
                    }
                    if (!TextUtils.isEmpty(markList.entity.title)) {
                        holder.titleText.setText(markList.entity.title);
                    }
                }

                // The tag is set whenever the mark list exists, even when its entity is null.
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定文章卡片
     */
    private void bindArticleHolder(ArticleViewHolder holder, int position) {
        // Binds the same header, footer, picture and title as the comment-article card, but
        // without a comment.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                if (null != markList.entity) {
                    if (!TextUtils.isEmpty(markList.entity.firstPicUrl)) {
                        ImageLoaderUtils.loadImageOptionalCircle(context, markList.entity.firstPicUrl, holder.picImage, R.mipmap.group_default_icon, false);
                    }
                    if (!TextUtils.isEmpty(markList.entity.title)) {
                        holder.titleText.setText(markList.entity.title);
                    }
                }

                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定评论图文卡片
     */
    private void bindCommentImagesHolder(CommentImagesViewHolder holder, int position) {
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                // The comment uses the same position-keyed expand state and post-layout width as
                // the other comment cards.
                if (!TextUtils.isEmpty(markList.comment)) {
                    if (null != expandStates) {
                        holder.commentText.setTag(position);
                        holder.commentText.setExpandListener(this);
                        Integer state = null;
                        if (expandStates.get(position) != null) {
                            state = expandStates.get(position);
                        } else {
                            state = 0;
                        }
                        final Integer vstate = state;
                        holder.commentText.post(new Runnable() {
                            @Override
                            public void run() {
                                textWidth = holder.commentText.getWidth();
                                holder.commentText.setExpandText(markList.comment, textWidth, vstate);
                            }
                        });
                    } else {
                        holder.commentText.setText(markList.comment);
                    }
                }

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    List<ArticleThumbPic> thumbPics = entity.articleThumbPicList;
                    // Pictures are drawn only when the list has at least three entries, and only
                    // the first three are used. Each one is skipped if it is null or has no URL.
                    // Example: five entries draw indices 0, 1 and 2; two entries draw none.
                    if (null != thumbPics && 2 < thumbPics.size()) {
                        if (thumbPics.get(0) != null && !TextUtils.isEmpty(thumbPics.get(0).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(0).picUrl, holder.pic1Image, R.mipmap.group_default_icon);
                        }
                        if (thumbPics.get(1) != null && !TextUtils.isEmpty(thumbPics.get(1).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(1).picUrl, holder.pic2Image, R.mipmap.group_default_icon);
                        }
                        if (thumbPics.get(2) != null && !TextUtils.isEmpty(thumbPics.get(2).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(2).picUrl, holder.pic3Image, R.mipmap.group_default_icon);
                        }
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        holder.titleText.setText(entity.title);
                    }
                }
                // The tag is set whenever the mark list exists, even when its entity is null.
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定图文卡片
     */
    private void bindArticleImagesHolder(ArticleImagesViewHolder holder, int position) {
        // Binds the same three-picture rule and title as the comment-images card, but with no
        // comment text.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    List<ArticleThumbPic> thumbPics = entity.articleThumbPicList;
                    // At least three thumbnails are needed before any picture is loaded, and
                    // pictures past the third are ignored.
                    if (null != thumbPics && 2 < thumbPics.size()) {
                        if (thumbPics.get(0) != null && !TextUtils.isEmpty(thumbPics.get(0).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(0).picUrl, holder.pic1Image, R.mipmap.group_default_icon);
                        }
                        if (thumbPics.get(1) != null && !TextUtils.isEmpty(thumbPics.get(1).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(1).picUrl, holder.pic2Image, R.mipmap.group_default_icon);
                        }
                        if (thumbPics.get(2) != null && !TextUtils.isEmpty(thumbPics.get(2).picUrl)) {
                            ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPics.get(2).picUrl, holder.pic3Image, R.mipmap.group_default_icon);
                        }
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        holder.titleText.setText(entity.title);
                    }
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定评论视频卡片
     */
    private void bindCommentVideoHolder(CommentVideoViewHolder holder, int position) {
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                // The comment uses the same saved-state lookup and posted width measurement as the
                // other comment cards.
                if (!TextUtils.isEmpty(markList.comment)) {
                    if (null != expandStates) {
                        holder.commentText.setTag(position);
                        holder.commentText.setExpandListener(this);
                        Integer state = null;
                        if (expandStates.get(position) != null) {
                            state = expandStates.get(position);
                        } else {
                            state = 0;
                        }
                        final Integer vstate = state;
                        holder.commentText.post(new Runnable() {
                            @Override
                            public void run() {
                                textWidth = holder.commentText.getWidth();
                                holder.commentText.setExpandText(markList.comment, textWidth, vstate);
                            }
                        });
                    } else {
                        holder.commentText.setText(markList.comment);
                    }
                }

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    // The conditions are evaluated left to right: null list, empty list, null
                    // first entry, then empty URL. Because of this order, get(0) is never called
                    // on an empty list. Only the first thumbnail is shown, as the video picture.
                    if (null != entity.articleThumbPicList && entity.articleThumbPicList.size() > 0
                            && entity.articleThumbPicList.get(0) != null && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                        ImageLoaderUtils.loadImageDirect(context, entity.articleThumbPicList.get(0).picUrl, holder.videoPic, R.mipmap.group_default_icon);
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        holder.titleText.setText(entity.title);
                    }
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定视频卡片
     */
    private void bindArticleVideoHolder(VideoViewHolder holder, int position) {
        // Binds the same first-thumbnail video picture and title as the comment-video card, but
        // without a comment.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                ArticleMark entity = markList.entity;
                if (null != entity) {
                    // Only the first thumbnail is used. The checks short-circuit, so an empty list
                    // never reaches get(0).
                    if (null != entity.articleThumbPicList && entity.articleThumbPicList.size() > 0
                            && entity.articleThumbPicList.get(0) != null && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                        ImageLoaderUtils.loadImageDirect(context, entity.articleThumbPicList.get(0).picUrl, holder.videoPic, R.mipmap.group_default_icon);
                    }
                    if (!TextUtils.isEmpty(entity.title)) {
                        holder.titleText.setText(entity.title);
                    }
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定摘要卡片
     */
    private void bindArticleSummaryHolder(SummaryViewHolder holder, int position) {
        // Shows the entity's summary as expandable text; the summary view is hidden when the
        // summary is empty.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                final ArticleMark entity = markList.entity;
                if (null != entity) {
                    if (!TextUtils.isEmpty(entity.summary)) {
                        if (null != expandStates) {
                            // Made visible in both branches, because an earlier bind of this
                            // recycled holder may have set it to GONE.
                            holder.summaryText.setVisibility(View.VISIBLE);
                            holder.summaryText.setTag(position);
                            ((ExpandableTextView) holder.summaryText).setExpandListener(this);
                            Integer state = null;
                            if (expandStates.get(position) != null) {
                                state = expandStates.get(position);
                            } else {
                                state = 0;
                            }
                            final Integer vstate = state;
                            // The summary is converted inside the runnable, after layout, so the
                            // width passed to setExpandText belongs to the laid-out view.
                            holder.summaryText.post(new Runnable() {
                                @Override
                                public void run() {
                                    textWidth = holder.summaryText.getWidth();
                                    // Each newline becomes <br /> before parsing, because HTML
                                    // treats a raw newline as plain whitespace. For example "a\nb"
                                    // becomes "a<br />b" and parses back to "a\nb" before
                                    // trimming.
                                    String outputText = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();
                                    ((ExpandableTextView) holder.summaryText).setExpandText(outputText, textWidth, vstate);
                                }
                            });
                        } else {
                            holder.summaryText.setVisibility(View.VISIBLE);
                            String text = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();
                            holder.summaryText.setText(text);
                        }
                    } else {
                        // GONE rather than INVISIBLE, so an empty summary takes no space in the
                        // row.
                        holder.summaryText.setVisibility(View.GONE);
                    }
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定摘要图文卡片
     */
    private void bindSummaryImageHolder(SummaryImageViewHolder holder, int position) {
        // Binds the summary the same way as the summary card, then chooses between a single image
        // and an image grid from the thumbnail count.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                holder.bottomView.bindData(markList, position);

                final ArticleMark entity = markList.entity;
                if (null != entity) {
                    if (!TextUtils.isEmpty(entity.summary)) {
                        if (null != expandStates) {
                            holder.summaryText.setVisibility(View.VISIBLE);
                            holder.summaryText.setTag(position);
                            ((ExpandableTextView) holder.summaryText).setExpandListener(this);
                            Integer state = null;
                            if (expandStates.get(position) != null) {
                                state = expandStates.get(position);
                            } else {
                                state = 0;
                            }
                            final Integer vstate = state;
                            holder.summaryText.post(new Runnable() {
                                @Override
                                public void run() {
                                    textWidth = holder.summaryText.getWidth();
                                    // Newlines are turned into <br /> before Html.fromHtml, so
                                    // line breaks in the summary survive parsing.
                                    String text = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();
                                    ((ExpandableTextView) holder.summaryText).setExpandText(text, textWidth, vstate);
                                }
                            });
                        } else {
                            holder.summaryText.setVisibility(View.VISIBLE);
                            String text = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();
                            holder.summaryText.setText(text);
                        }
                    } else {
                        holder.summaryText.setVisibility(View.GONE);
                    }
                    if (null != entity.articleThumbPicList) {
                        // Exactly one thumbnail goes to singleImage through loadThumbPic, which
                        // receives the whole ArticleThumbPic. Any other size, including zero, uses
                        // the grid.
                        if (1 == entity.articleThumbPicList.size()) {
                            holder.singleImage.setVisibility(View.VISIBLE);
                            holder.picGrid.setVisibility(View.GONE);
                            ArticleThumbPic thumbPic = entity.articleThumbPicList.get(0);
                            ImageLoaderUtils.loadThumbPic(context, thumbPic, holder.singleImage, R.mipmap.group_default_icon);
                        } else {
                            holder.singleImage.setVisibility(View.GONE);
                            holder.picGrid.setVisibility(View.VISIBLE);

                            // Only entries that are non-null and have a URL are collected. For
                            // example [a, null, c] gives ["a", "c"], and the image count is set to
                            // 2.
                            List<String> picUrls = new ArrayList<String>();
                            for (int i = 0; i < entity.articleThumbPicList.size(); i++) {
                                if (null != entity.articleThumbPicList.get(i) && !TextUtils.isEmpty(entity.articleThumbPicList.get(i).picUrl)) {
                                    picUrls.add(entity.articleThumbPicList.get(i).picUrl);
                                }
                            }
                            ImageGridAdapter gridAdapter = new ImageGridAdapter(context, picUrls);
                            gridAdapter.setImageCount(picUrls.size());
                            gridAdapter.setCardType(0);
                            holder.picGrid.setAdapter(gridAdapter);
                        }
                    } else {
                        // A null thumbnail list hides both the single image and the grid.
                        holder.singleImage.setVisibility(View.GONE);
                        holder.picGrid.setVisibility(View.GONE);
                    }
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 绑定清单卡片
     */
    private void bindMarkListHolder(MarkListHolder holder, int position) {
        // The mark-list card sets its header, name and picture; unlike the other cards, it does
        // not bind a footer view.
        Card card = cards.get(position);
        if (null != card) {
            ArticleMarkList markList = card.obj;
            if (null != markList) {
                holder.topView.setData(card);
                // The name and picture are written only when they are non-empty, so empty values
                // leave the current content in place.
                if (!TextUtils.isEmpty(markList.listName)) {
                    holder.nameView.setText(markList.listName);
                }
                if (!TextUtils.isEmpty(markList.imgUrl)) {
                    ImageLoaderUtils.loadActivityImage(context, markList.imgUrl, holder.pictureImage, R.mipmap.group_default_icon);
                }
                holder.itemView.setTag(card);
            }
        }
    }

    /**
     * 重新设置ListView高度
     */
    public void adjustListViewHeight(ListView listView) {
        // Sets the ListView height to the sum of its rows' measured heights plus one divider
        // between each pair of rows. Example: three rows of 40 px with a divider of 2 give 120 + 2
        // × 2 = 124.
        ListAdapter adapter = listView.getAdapter();
        if (null != adapter) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Asks the adapter for a new view for each row by passing null as convertView.
                View view = adapter.getView(i, null, listView);
                // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
                // height without limits from its parent.
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The divider count is one less than the row count, because dividers appear only
            // between rows.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount()-1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器实例
     */
    @Override
    public void setClickListener(BaseCardAdapter.OnItemClickListener listener) {
        // Has to be called before rows are created, because onCreateViewHolder passes the current
        // value into holder constructors.
        this.clickListener = listener;
    }

    @Override
    public void setActionListener(BaseCardAdapter.CardActionListener listener) {
        // The listener is only stored; no other code in this class reads it.
        this.actionListener = listener;
    }

    /**
     * Passes null to the BaseCardAdapter constructor and starts with an empty cards list.
     */
    protected HomeUpdateAdapter() {
        // Creates both collections here. Since expandStates is private and not reassigned anywhere
        // in this class, the bind methods take their expandable-text branches.
        super(null);
        cards = new ArrayList<Card>();
        expandStates = new SparseArray<Integer>();
    }
}
