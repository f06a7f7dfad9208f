/*
 * Feeds a RecyclerView of cards. onCreateItemViewHolder turns each numeric view type into one
 * layout and one holder class, and onBindItemViewHolder picks a bind method by the holder's class.
 * Each bind method maps the adapter position to an index in the cards list through toCardIndex,
 * fills the holder from that Card and its ArticleMarkList, and tags the item view with the card.
 * Comment and summary texts are ExpandableTextViews whose expand state is stored per card index in
 * expandStates; onExpandStateChanged writes it and the next bind reads it back. setCards,
 * appendCards and the two like-update methods change the shared list and notify the view.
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
import com.cn21.android.news.adapter.holder2.ClickableViewHolder;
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
import com.cn21.android.news.material.events.LikeEvent;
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
 * Registers itself as the expand listener of each comment or summary text it binds with expand
 * state, so changes flow back into expandStates.
 */
public class CardAdapter extends BaseCardAdapter implements ExpandableTextView.OnExpandListener {
    /**
     * Used for inflating the empty-page layout, loading images, formatting string resources and
     * constructing holders.
     */
    private Context context;
    /**
     * Starts as an empty list. setCards stores the caller's list without copying it, so getCards,
     * appendCards and the like updates all act on that same list.
     */
    private List<Card> cards;
    /**
     * Handed to each holder only when the holder is constructed, so its value at creation time is
     * the one that holder keeps.
     */
    private OnItemClickListener itemListener;
    private CardActionListener secondaryListener;
    // 保存ExpandableTextView展开折叠状态
    private SparseArray<Integer> expandStates;
    /**
     * Every posted bind runnable overwrites this with the width of the text view it is about to
     * fill. It therefore holds only the most recently read width and is not tied to any one card.
     */
    private int viewWidth;

    @Override
    public BaseItemEntity getItem(int position) {
        return getCard(position);
    }

    public CardAdapter(Context context) {
        // A new adapter starts with no cards and an empty expand-state map, so it reports zero
        // content items until cards are set or appended.
        super(context);
        this.context = context;
        this.cards = new ArrayList<Card>();
        expandStates = new SparseArray<>();
    }


    /**
     * After this, every comment and summary binds collapsed until a state is saved again.
     */
    public void clearExpandStates() {
        if (expandStates != null) {
            expandStates.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Each view type value selects one layout and one holder class. A value matching none of
        // the branches returns null. Draft and friend holders take only the view; the others also
        // receive the context and the item listener current at this moment.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 65281) {
            viewHolder = new DraftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_draft,
                    parent, false));
        }else if (viewType == 65284) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_topic, parent, false);
            viewHolder = new TopicHolder(context , viewLayout , itemListener);
        } else if (viewType == 65298) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_mark_list, parent, false);
            viewHolder = new MarkListHolder(context, viewLayout, itemListener);
        } else if (viewType == 65297) {
            viewHolder = new FriendsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_friend,
                    parent, false));
        } else if (viewType == 1044754) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article, parent, false);
            viewHolder = new CommentViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044753) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_positions_article, parent, false);
            viewHolder = new CommentPositionsViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044756) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_positions_article, parent, false);
            viewHolder = new PositionsArticleHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044755) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article_images, parent, false);
            viewHolder = new CommentImagesViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044758) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article, parent, false);
            viewHolder = new ArticleViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044761) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_images, parent, false);
            viewHolder = new ArticleImagesViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044757) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_comment_article_video, parent, false);
            viewHolder = new CommentVideoViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044759) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_video, parent, false);
            viewHolder = new VideoViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044768) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_summary, parent, false);
            viewHolder = new SummaryViewHolder(context, viewLayout, itemListener);
        } else if (viewType == 1044769) {
            View viewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_update_card_article_summary_image, parent, false);
            viewHolder = new SummaryImageViewHolder(context, viewLayout, itemListener);
        } else if (1044770 == viewType) {
            // This branch inflates with the adapter's context rather than the parent's context
            // used by the other branches.
            View viewLayout = LayoutInflater.from(context).inflate(R.layout.fragment_home_update_empty_page , parent , false);
            viewHolder = new ClickableViewHolder(context , viewLayout , itemListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The checks run in this order, and the first matching holder class decides the bind
        // method. A holder matching none of them is left unbound.
        if (holder instanceof DraftViewHolder) {
            bindDraftCard((DraftViewHolder) holder, position);
        } else if (holder instanceof FriendsViewHolder) {
            bindFriendCard((FriendsViewHolder) holder, position);
        } else if (holder instanceof TopicHolder) {
            bindTopicCard((TopicHolder) holder, position);
        } else if (holder instanceof CommentViewHolder) {
            bindCommentCard((CommentViewHolder) holder, position);
        } else if (holder instanceof ArticleViewHolder) {
            bindArticleCard((ArticleViewHolder) holder, position);
        } else if (holder instanceof CommentPositionsViewHolder) {
            bindCommentPositionsCard((CommentPositionsViewHolder) holder, position);
        } else if (holder instanceof PositionsArticleHolder) {
            bindPositionsCard((PositionsArticleHolder) holder, position);
        } else if (holder instanceof CommentImagesViewHolder) {
            bindCommentImagesCard((CommentImagesViewHolder) holder, position);
        } else if (holder instanceof ArticleImagesViewHolder) {
            bindArticleImagesCard((ArticleImagesViewHolder) holder, position);
        } else if (holder instanceof CommentVideoViewHolder) {
            bindCommentVideoCard((CommentVideoViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            bindArticleVideoCard((VideoViewHolder) holder, position);
        } else if (holder instanceof SummaryViewHolder) {
            bindSummaryCard((SummaryViewHolder) holder, position);
        } else if (holder instanceof SummaryImageViewHolder) {
            bindSummaryImageCard((SummaryImageViewHolder) holder, position);
        } else if (holder instanceof MarkListHolder) {
            bindMarkListCard((MarkListHolder) holder, position);
        }else if (holder instanceof ClickableViewHolder){
            bindEmptyCard((ClickableViewHolder) holder , position);
        }
    }

    @Override
    public void onExpandStateChanged(ExpandableTextView textView) {
        // Only texts whose tag is an Integer are recorded. The bind methods set that tag to the
        // card index, so the state is stored under the key they read back. A later change for the
        // same index overwrites the earlier one.
        Object tag = textView.getTag();
        if (tag != null && tag instanceof Integer) {
            expandStates.put((Integer) tag, textView.getExpandState());
        }
    }

    @Override
    public int getContentItemCount() {
        // Counts cards only; appendCards adds the header offset separately when it notifies
        // insertions.
        return cards.size();
    }

    public Card getCard(int position) {
        // Returns null for a null or empty list. Otherwise position must be a valid card index, or
        // List.get throws IndexOutOfBoundsException.
        return (cards != null && cards.size() > 0) ? cards.get(position) : null;
    }

    public void setCards(List<Card> cards) {
        // Keeps the given list itself and redraws every item, since the whole content may differ.
        this.cards = cards;
        notifyDataSetChanged();
    }

    public Card getLastCard() {
        // Returns null when there are no cards.
        return cards.size() > 0 ? cards.get(cards.size() - 1) : null;
    }

    public void appendCards(List<Card> cardList) {
        // start is the card count before the append, which is the index of the first new card. One
        // is added when a header item comes before the cards, e.g. 10 cards with a header gives
        // start 10 and the new cards are notified from adapter position 11.
        int start = cards.size();
        // The new cards go after the existing ones in their given order. Only that range is
        // notified, so rows already shown are not rebound.
        cards.addAll(cardList);
        notifyItemRangeInserted(start + (hasHeaderItem() ? 1 : 0), cardList.size());
    }

    public List<Card> getCards() {
        // Returns the adapter's own list. Changes made to it reach the screen only after some
        // notify call.
        return cards;
    }

    public void updateLikeState(int isLiked, int position) {
        // position is used directly as an index into cards, without toCardIndex. isLiked 0 lowers
        // likeNum by one and 1 raises it by one; for example, likeNum 5 with isLiked 1 becomes 6.
        // Any other value only stores isLiked. The count changes on every call, so two calls with
        // 1 raise it by two.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        // Throws if position is past the end of the list.
        Card card = cards.get(position);
        if (card != null) {
            card.obj.isLiked = isLiked;
            if (isLiked == 0) {
                card.obj.likeNum--;
            } else if (1 == isLiked) {
                card.obj.likeNum++;
            }
            notifyDataSetChanged();
        }
    }


    public void onLikeEvent(LikeEvent likeEvent) {
        // Scans every card and updates each one whose obj carries the event's markId. Duplicate
        // cards for one mark all change, and cards with a null obj are skipped. The same 0/1 rule
        // as updateLikeState applies, and notifyDataSetChanged runs once for each matching card.
        if ((cards == null) || (cards.size() == 0) || likeEvent == null) {
            return;
        }
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).obj != null && likeEvent.markId.equals(cards.get(i).obj.markId)){
                cards.get(i).obj.isLiked = likeEvent.isLiked;
                if (likeEvent.isLiked == 0) {
                    cards.get(i).obj.likeNum--;
                } else if (1 == likeEvent.isLiked) {
                    cards.get(i).obj.likeNum++;
                }
                notifyDataSetChanged();
            }
        }
    }


    /**
     * 草稿 Card 类型
     */
    private void bindDraftCard(DraftViewHolder holder , int position) {
        // Ignores position and the cards list. It always shows the same three literal titles and a
        // fixed count text, and builds a new DraftTitleAdapter on each bind. setListViewHeight
        // runs last because it measures the rows of the adapter just set.
        List<String> testDraftTitle = new ArrayList<>();
        testDraftTitle.add("来自二三流大学的学生，没有逆袭机会了吗？");
        testDraftTitle.add("西伯利亚铁路的慢生活（下）");
        testDraftTitle.add("情商高的人，都懂得好好说话");
        DraftTitleAdapter draftTitleAdapter = new DraftTitleAdapter(context , testDraftTitle);
        holder.draftListView.setAdapter(draftTitleAdapter);
        holder.countText.setText("还有3篇");
        setListViewHeight(holder.draftListView);
    }

    /**
     * 设置 ListView 高度为所有子项高度之和
     */
    public void setListViewHeight(ListView listView) {
        // Each row is built fresh by getView with a null convert view, only to be measured.
        // Passing 0 for both specs means MeasureSpec UNSPECIFIED with size 0, so each row reports
        // its natural height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 40 px with a 1 px
        // divider give 3 × 40 + 2 × 1 = 122 px. The list must already have layout params.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }

    /**
     * 好友标记卡片 Card 类型
     */
    private void bindFriendCard(FriendsViewHolder holder, int position) {
        // Like the other card binders, this returns without touching the holder when there are no
        // cards or the card is null.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        // toCardIndex turns the adapter position into the index used in cards. The card binders
        // use that same index as the expandStates key and pass it to bottomView.
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }
        // 标题
        String cardTitle = card.cardTitle;
        // An empty title leaves the text view showing whatever it held before.
        if (!TextUtils.isEmpty(cardTitle)) {
            holder.titleText.setText(cardTitle);
        }

        // 好友列表
        List<CardItem> cardItems = card.list;
        // With no items the method returns before the tag is set, so the item view keeps any
        // earlier tag.
        if ((cardItems == null) || (cardItems.size() == 0)) {
            return;
        }
        // A new adapter and a horizontal layout manager are created on every bind, so nothing from
        // the previous card's list carries over to a recycled holder.
        FriendCardAdapter friendCardAdapter = new FriendCardAdapter(context , cardItems);
        friendCardAdapter.setShowDivider(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.friendsList.setLayoutManager(linearLayoutManager);
        holder.friendsList.setAdapter(friendCardAdapter);
        holder.itemView.setTag(card);
    }

    /**
     * 专题卡片 Card 类型
     */
    private void bindTopicCard(TopicHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        // 专题列表
        List<CardItem> cardItems = card.list;
        // The same empty-list return happens here before the image or the tag is set.
        if ((card.list == null)|| (card.list.size() == 0)) {
            return;
        }
        // Only the first item's image is shown; the other items are not read here.
        CardItem cardItem = cardItems.get(0);
        if (!TextUtils.isEmpty(cardItem.imgUrl)) {
            ImageLoaderUtils.loadTopicImage(context, cardItem.imgUrl, holder.pictureImage, R.mipmap.focus_default_img);
        }
        holder.itemView.setTag(card);
    }
    /**
     * 带用户标记的文章 Card 类型
     */
    private void bindCommentPositionsCard(final CommentPositionsViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }
        // Declared final because the posted runnable below reads its comment.
        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }
        holder.topView.setData(card);
        // bottomView receives the card index, not the adapter position.
        holder.bottomView.bindData(markList, cardPosition);
        // 评论
        if (!TextUtils.isEmpty(markList.comment)) {
            // The stateful path starts from the state stored for this card, or 0 when none is
            // stored yet. Without the map the comment goes through plain setText.
            // The tag and expand listener are set only on this branch, so only texts bound here
            // report changes back through onExpandStateChanged.
            if (expandStates != null) {
                holder.commentText.setTag(cardPosition);
                holder.commentText.setExpandListener(this);
                final Integer stateExpHold = expandStates.get(cardPosition, 0);
                // The text is set in a posted runnable, so getWidth is read after the view has
                // been laid out; read during binding it can still be 0. The state was read before
                // posting, so a change saved between bind and run is not applied by this runnable.
                holder.commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentText.getWidth();
                        holder.commentText.setTextWithState(markList.comment, viewWidth, stateExpHold);
                    }
                });
            } else {
                holder.commentText.setText(markList.comment);
            }
        }
        // 所评论的标记
        ArticleMark entity = markList.entity;
        // Without an entity the method returns before the mark text, title and tag are set, so the
        // item view keeps any earlier tag.
        if (entity == null) {
            return;
        }
        // 标记文字或图片
        if ((markList.positions != null) && (markList.positions.size() != 0)) {
            // Joins each non-empty position's content, HTML stripped and trimmed, with a newline
            // between the entries shown, so for ["<b>a</b>", "b", null] the result is "a\nb".
            StringBuilder markBuilder = new StringBuilder();
            for (int i = 0; i < markList.positions.size(); i++) {
                ArticleMarkPosition markPosition = markList.positions.get(i);
                if (markPosition == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(markPosition.content)) {
                    String content = Html.fromHtml(markPosition.content).toString().trim();
                    if (markBuilder.length() > 0) {
                        markBuilder.append("\n");
                    }
                    markBuilder.append(content);
                }
            }
            // When nothing was collected, markText is cleared.
            if (!TextUtils.isEmpty(markBuilder)) {
                // markText is only touched when positions exist; with a null or empty list it
                // keeps its previous text.
                holder.markText.setText(markBuilder);
            } else {
                holder.markText.setText("");
            }
        }
        // 来自文章 ，标题
        if (!TextUtils.isEmpty(entity.title)) {
            // The title goes through the from_article string resource, with the entity title as
            // its format argument. An empty title leaves the text view as it is.
            holder.titleText.setText(context.getString(R.string.from_article, entity.title));
        }
        holder.itemView.setTag(card);
    }

    /**
     * 带用户标记的文章 Card 类型
     */
    private void bindPositionsCard(PositionsArticleHolder holder, int position) {
        // Follows the same steps as bindCommentPositionsCard without the comment: header, bottom
        // bar, the mark contents joined with newlines, then the from_article title.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }
        ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }
        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);
        // 所评论的标记
        ArticleMark entity = markList.entity;
        // A null entity ends the bind before markView, titleView and the tag are set.
        if (entity == null) {
            return;
        }
        // 标记文字或图片
        if ((markList.positions != null) && (markList.positions.size() != 0)) {
            // Uses the same join as bindCommentPositionsCard: null positions and empty contents
            // are skipped, and HTML is stripped and trimmed for each entry.
            StringBuilder markBuilder = new StringBuilder();
            for (int i = 0; i < markList.positions.size(); i++) {
                ArticleMarkPosition markPosition = markList.positions.get(i);
                if (markPosition == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(markPosition.content)) {
                    String content = Html.fromHtml(markPosition.content).toString().trim();
                    if (markBuilder.length() > 0) {
                        markBuilder.append("\n");
                    }
                    markBuilder.append(content);
                }
            }
            if (!TextUtils.isEmpty(markBuilder)) {
                holder.markView.setText(markBuilder);
            } else {
                holder.markView.setText("");
            }
        }
        // 来自文章 ，标题
        if (!TextUtils.isEmpty(entity.title)) {
            holder.titleView.setText(context.getString(R.string.from_article, entity.title));
        }
        holder.itemView.setTag(card);
    }

    /**
     * 带用户评论的文章 Card 类型
     */
    private void bindCommentCard(final CommentViewHolder holder, int position) {
        // The comment is handled as in bindCommentPositionsCard. A posted runnable applies the
        // stored expand state once the text view has a width.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }


        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 用户评论
        if (!TextUtils.isEmpty(markList.comment)) {
            if (expandStates != null) {
                holder.commentText.setTag(cardPosition);
                holder.commentText.setExpandListener(this);
                final Integer stateExpHold = expandStates.get(cardPosition, 0);
                holder.commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentText.getWidth();
                        holder.commentText.setTextWithState(markList.comment, viewWidth, stateExpHold);
                    }
                });
            } else {
                holder.commentText.setText(markList.comment);
            }
        }

        // 文章图
        if ((markList.entity != null) && !TextUtils.isEmpty(markList.entity.firstPicUrl)) {
            ImageLoaderUtils.loadImageOptionalCircle(context, markList.entity.firstPicUrl, holder.pic, R.mipmap.group_default_icon, false);
        }

        // 文章标题
        if ((markList.entity != null) && !TextUtils.isEmpty(markList.entity.title)) {
            holder.titleText.setText(markList.entity.title);
        }
        holder.itemView.setTag(card);
    }

    /**
     * 文章 Card 类型
     */
    private void bindArticleCard(ArticleViewHolder holder, int position) {
        // Same flow as bindCommentCard without the comment text.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 文章图
        if ((markList.entity != null) && !TextUtils.isEmpty(markList.entity.firstPicUrl)) {
            ImageLoaderUtils.loadImageOptionalCircle(context, markList.entity.firstPicUrl, holder.picImage, R.mipmap.group_default_icon, false);
        }

        // 文章标题
        if ((markList.entity != null) && !TextUtils.isEmpty(markList.entity.title)) {
            holder.titleText.setText(markList.entity.title);
        }
        holder.itemView.setTag(card);
    }

    /**
     * 带用户评论的图片文章 Card 类型
     */
    private void bindCommentImagesCard(final CommentImagesViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 用户评论
        if (!TextUtils.isEmpty(markList.comment)) {
            if (expandStates != null) {
                holder.commentText.setTag(cardPosition);
                holder.commentText.setExpandListener(this);
                final Integer stateExpHold = expandStates.get(cardPosition, 0);
                holder.commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentText.getWidth();
                        holder.commentText.setTextWithState(markList.comment, viewWidth, stateExpHold);
                    }
                });
            } else {
                holder.commentText.setText(markList.comment);
            }
        }

        // 文章图
        ArticleMark entity = markList.entity;
        if (entity != null) {
            // The three pictures load only when the list has at least three entries. For example,
            // with two thumbnails none is loaded, and entries past the third are ignored. A null
            // entry or an empty URL skips just that slot, leaving its image view unchanged.
            if ((entity.articleThumbPicList != null) && (2 < entity.articleThumbPicList.size())) {
                if ((entity.articleThumbPicList.get(0) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(0).picUrl, holder.pic1Image, R.mipmap.group_default_icon);
                }

                if ((entity.articleThumbPicList.get(1) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(1).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(1).picUrl, holder.pic2Image, R.mipmap.group_default_icon);
                }

                if ((entity.articleThumbPicList.get(2) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(2).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(2).picUrl, holder.pic3Image, R.mipmap.group_default_icon);
                }
            }

            // 文章标题
            if (!TextUtils.isEmpty(entity.title)) {
                holder.titleText.setText(entity.title);
            }
        }
        holder.itemView.setTag(card);
    }

    /**
     * 图片文章 Card 类型
     */
    private void bindArticleImagesCard(ArticleImagesViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 文章图
        ArticleMark entity = markList.entity;
        if (entity != null) {
            // Uses the same three-or-more rule as bindCommentImagesCard: fewer than three
            // thumbnails load nothing, and only the first three are used.
            if ((entity.articleThumbPicList != null) && (2 < entity.articleThumbPicList.size())) {
                if ((entity.articleThumbPicList.get(0) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(0).picUrl, holder.pic1Image, R.mipmap.group_default_icon);
                }

                if ((entity.articleThumbPicList.get(1) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(1).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(1).picUrl, holder.pic2Image, R.mipmap.group_default_icon);
                }

                if ((entity.articleThumbPicList.get(2) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(2).picUrl)) {
                    ImageLoaderUtils.loadImageWithPlaceholder(context, entity.articleThumbPicList.get(2).picUrl, holder.pic3Image, R.mipmap.group_default_icon);
                }
            }

            // 文章标题
            if (!TextUtils.isEmpty(entity.title)) {
                holder.titleText.setText(entity.title);
            }
        }
        holder.itemView.setTag(card);
    }

    /**
     * 带用户评论的视频文章 Card 类型
     */
    private void bindCommentVideoCard(final CommentVideoViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 用户评论
        if (!TextUtils.isEmpty(markList.comment)) {
            if (expandStates != null) {
                holder.commentText.setTag(cardPosition);
                holder.commentText.setExpandListener(this);
                final Integer stateExpHold = expandStates.get(cardPosition, 0);
                holder.commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentText.getWidth();
                        holder.commentText.setTextWithState(markList.comment, viewWidth, stateExpHold);
                    }
                });
            } else {
                holder.commentText.setText(markList.comment);
            }
        }

        // 视频图
        ArticleMark entity = markList.entity;
        if (entity != null) {
            // Only the first thumbnail is used for the video picture. It is loaded with
            // loadImageDirect rather than the placeholder loader used by the image cards.
            if ((entity.articleThumbPicList != null) && (entity.articleThumbPicList.size() > 0)) {
                if ((entity.articleThumbPicList.get(0) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                    ImageLoaderUtils.loadImageDirect(context, entity.articleThumbPicList.get(0).picUrl, holder.videoPic, R.mipmap.group_default_icon);
                }
            }

            // 视频标题
            if (!TextUtils.isEmpty(entity.title)) {
                holder.titleText.setText(entity.title);
            }
        }
        holder.itemView.setTag(card);
    }

    /**
     * 视频文章 Card 类型
     */
    private void bindArticleVideoCard(VideoViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);

        // 文章图
        ArticleMark entity = markList.entity;
        if (entity != null) {
            // Only the first thumbnail is read, as in bindCommentVideoCard.
            if ((entity.articleThumbPicList != null) && (entity.articleThumbPicList.size() > 0)) {
                if ((entity.articleThumbPicList.get(0) != null) && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)) {
                    ImageLoaderUtils.loadImageDirect(context, entity.articleThumbPicList.get(0).picUrl, holder.videoPic, R.mipmap.group_default_icon);
                }
            }

            // 视频标题
            if (!TextUtils.isEmpty(entity.title)) {
                holder.titleText.setText(entity.title);
            }
        }
        holder.itemView.setTag(card);
    }

    /**
     * 摘要文章 Card 类型
     */
    private void bindSummaryCard(final SummaryViewHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }
        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }
        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);
        // 文章摘要
        final ArticleMark markEntity = markList.entity;
        // With a null entity, the summary view's visibility and text are not touched, so a
        // recycled holder keeps its earlier state.
        if (markEntity != null) {
            if (!TextUtils.isEmpty(markEntity.summary)) {
                if (expandStates != null) {
                    // Visibility is set before posting so the view takes part in layout; a GONE
                    // view would report width 0 when the runnable reads it.
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setTag(cardPosition);
                    holder.titleText.setExpandListener(this);
                    final Integer stateExpHold = expandStates.get(cardPosition, 0);
                    holder.titleText.post(new Runnable() {
                        @Override
                        public void run() {
                            viewWidth = holder.titleText.getWidth();
                            // Newlines become <br /> before Html.fromHtml, because HTML parsing
                            // folds a raw newline into a space. For example, "a\nb" comes back as
                            // "a\nb" rather than "a b". trim then drops whitespace at both ends.
                            String summary = markEntity.summary.replace("\n", "<br />");
                            summary = Html.fromHtml(summary).toString().trim();
                            holder.titleText.setTextWithState(summary, viewWidth, stateExpHold);
                        }
                    });
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    String summary = markEntity.summary.replace("\n", "<br />");
                    summary = Html.fromHtml(summary).toString().trim();
                    holder.titleText.setText(summary);
                }
            } else {
                // An empty summary is hidden with GONE, which is why both other branches set
                // VISIBLE again when a recycled holder is reused.
                holder.titleText.setVisibility(View.GONE);
            }
        }

        holder.itemView.setTag(card);
    }

    /**
     * 摘要带图文章 Card 类型
     */
    private void bindSummaryImageCard(final SummaryImageViewHolder holder, int position) {
        // Binds the summary exactly as bindSummaryCard does, then chooses between one large image
        // and a grid.
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }
        final ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }
        holder.topView.setData(card);
        holder.bottomView.bindData(markList, cardPosition);
        // 文章摘要
        final ArticleMark markEntity = markList.entity;
        if (markEntity != null) {
            if (!TextUtils.isEmpty(markEntity.summary)) {
                if (expandStates != null) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setTag(cardPosition);
                    holder.titleText.setExpandListener(this);
                    final Integer stateExpHold = expandStates.get(cardPosition, 0);
                    holder.titleText.post(new Runnable() {
                        @Override
                        public void run() {
                            viewWidth = holder.titleText.getWidth();
                            String summary = markEntity.summary.replace("\n", "<br />");
                            summary = Html.fromHtml(summary).toString().trim();
                            holder.titleText.setTextWithState(summary, viewWidth, stateExpHold);
                        }
                    });
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    String summary = markEntity.summary.replace("\n", "<br />");
                    summary = Html.fromHtml(summary).toString().trim();
                    holder.titleText.setText(summary);
                }
            } else {
                holder.titleText.setVisibility(View.GONE);
            }

            // 文章图
            if (markEntity.articleThumbPicList != null) {
                // Exactly one thumbnail shows the single image view. Any other count, including
                // zero, shows the grid filled with the entries that have a URL. For example, three
                // thumbnails where one URL is empty give a grid of two.
                if (1 == markEntity.articleThumbPicList.size()) {
                    holder.singleImage.setVisibility(View.VISIBLE);
                    holder.picGrid.setVisibility(View.GONE);
                    ArticleThumbPic articleThumbPic = markEntity.articleThumbPicList.get(0);
                    ImageLoaderUtils.loadThumbPic(context, articleThumbPic, holder.singleImage, R.mipmap.group_default_icon);
                } else {
                    holder.singleImage.setVisibility(View.GONE);
                    holder.picGrid.setVisibility(View.VISIBLE);
                    List<String> gridUrls = new ArrayList<>();
                    for (int i = 0; i < markEntity.articleThumbPicList.size(); i++) {
                        if ((markEntity.articleThumbPicList.get(i) != null) && !TextUtils.isEmpty(markEntity.articleThumbPicList.get(i).picUrl)) {
                            gridUrls.add(markEntity.articleThumbPicList.get(i).picUrl);
                        }
                    }
                    ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, gridUrls);
                    // The picture count is the filtered URL count, not the size of the thumbnail
                    // list.
                    imageGridAdapter.setPicCount(gridUrls.size());
                    imageGridAdapter.setLayoutType(0);
                    holder.picGrid.setAdapter(imageGridAdapter);
                }
            } else {
                // With no thumbnail list, both image views are hidden.
                holder.singleImage.setVisibility(View.GONE);
                holder.picGrid.setVisibility(View.GONE);
            }
        }

        holder.itemView.setTag(card);
    }

    /**
     * 我的标记卡片 Card 类型
     */
    private void bindMarkListCard(MarkListHolder holder, int position) {
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if (card == null) {
            return;
        }

        ArticleMarkList markList = card.obj;
        if (markList == null) {
            return;
        }

        // Only the header, name and picture are bound; this card has no bottomView.
        holder.topView.setData(card);

        // An empty name or image URL leaves that view showing its previous content.
        if (!TextUtils.isEmpty(markList.listName)) {
            holder.nameView.setText(markList.listName);
        }

        if (!TextUtils.isEmpty(markList.imgUrl)) {
            ImageLoaderUtils.loadActivityImage(context, markList.imgUrl, holder.pictureImage, R.mipmap.group_default_icon);
        }
        holder.itemView.setTag(card);
    }


    /**
     * Only tags the item view with its card, and only when the card has an obj. The layout itself
     * is not filled from the card.
     */
    private void bindEmptyCard(ClickableViewHolder holder , int position){
        if ((cards == null) || (cards.size() == 0)) {
            return;
        }
        int cardPosition = toCardIndex(position);
        Card card = cards.get(cardPosition);
        if ((card == null) || (card.obj == null)) {
            return;
        }

        holder.itemView.setTag(card);
    }

    @Override
    public void setItemClickListener(OnItemClickListener listener) {
        // Holders get the listener in their constructors, so holders created before this call keep
        // the value they were built with, which starts as null.
        this.itemListener = listener;
    }

    @Override
    public void setItemLongClickListener(CardActionListener listener) {
        // Only stored here; the holders built in onCreateItemViewHolder are not given this
        // listener.
        this.secondaryListener = listener;
    }

    /**
     * An inner, non-static holder for the draft layout. Its two views are looked up once when the
     * holder is created and reused on each bind.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        CustomListView draftListView;
        TextView countText;

        DraftViewHolder(View view) {
            super(view);
            draftListView = (CustomListView) view.findViewById(R.id.draft_listView_draft);
            countText = (TextView) view.findViewById(R.id.count_textView_draft);
        }
    }
}
