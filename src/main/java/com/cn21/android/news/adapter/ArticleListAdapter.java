/*
 * Turns a list of ArticleMarkList items into RecyclerView rows in eleven layouts.
 * onCreateItemViewHolder maps an integer view type to a layout and holder class, and
 * onBindItemViewHolder picks a bind method from the holder's runtime class. Each bind method
 * converts the adapter position to a data index with getDataPosition. Every bind method except the
 * empty-page one fills the holder's bottom bar through bindCallback, then sets comment, summary,
 * position, title and image views from the item and its entity. Expandable comment and summary
 * views are tagged with their data index and report changes to onExpandStateChanged, which saves
 * them in expandStates so that a rebound row starts from its saved state.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.article.holder.CommentImagesViewHolder;
import com.cn21.android.news.article.holder.CommentPositionViewHolder;
import com.cn21.android.news.article.holder.ListArticleHolder;
import com.cn21.android.news.article.holder.ListArticleImagesHolder;
import com.cn21.android.news.article.holder.ListCommentHolder;
import com.cn21.android.news.article.holder.ListSummaryHolder;
import com.cn21.android.news.article.holder.ListSummaryImageHolder;
import com.cn21.android.news.article.holder.ListVideoHolder;
import com.cn21.android.news.article.holder.PositionViewHolder;
import com.cn21.android.news.article.holder.VideoViewHolder;
import com.cn21.android.news.adapter.holder.EmptyListViewHolder;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkPosition;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of {@link ArticleMarkList} items in several layouts.
 */
public class ArticleListAdapter extends BaseArticleAdapter implements ExpandableTextView.OnExpandListener{
    /**
     * expandStates starts empty for each adapter, so every comment and summary first binds with
     * the default state 0 until onExpandStateChanged records one for its index.
     */
    public ArticleListAdapter(Context context) {
        super(context);
        expandStates=new SparseArray<>();
    }

    /**
     * Inflates the layout for the given view type with attachToRoot false, since RecyclerView
     * attaches the row itself, and wraps it in the matching holder together with the shared
     * listener. A type that matches none of the eleven values falls through to the
     * comment-with-positions layout and holder, the same pair as the first branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if(1044753 == viewType){
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_comment_positions_article, parent, false);
            return new CommentPositionViewHolder(context, view, listener);
        }else if(1044756 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_positions_article, parent, false);
            return new PositionViewHolder(context, view, listener);
        }else if(1044757 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_comment_article_video, parent, false);
            return new VideoViewHolder(context, view, listener);
        }else if(1044759 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_article_video, parent, false);
            return new ListVideoHolder(context, view, listener);
        }else if(1044755 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_comment_article_images, parent, false);
            return new CommentImagesViewHolder(context, view, listener);
        }else if(1044761 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_article_images, parent, false);
            return new ListArticleImagesHolder(context, view, listener);
        }else if(1044754 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_comment_article, parent, false);
            return new ListCommentHolder(context, view, listener);
        }else if (1044758 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_article, parent, false);
            return new ListArticleHolder(context, view, listener);
        }else if(1044768 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_article_summary, parent, false);
            return new ListSummaryHolder(context, view, listener);
        }else if(1044769 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_article_summary_image, parent, false);
            return new ListSummaryImageHolder(context, view, listener);
        }else if(1044770 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_empty_page, parent, false);
            return new EmptyListViewHolder(context, view, listener);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_comment_positions_article, parent, false);
            return new CommentPositionViewHolder(context, view, listener);
        }
    }
    /**
     * Dispatches on the holder's runtime class rather than on the view type. The classes are
     * tested in this order and the first match is bound; a holder that matches none of them is
     * left as it was created.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holderQQ, int position) {
        if(holderQQ instanceof CommentPositionViewHolder){
            bindCommentPositionsHolder((CommentPositionViewHolder)holderQQ,position);
        }else if(holderQQ instanceof PositionViewHolder){
            bindPositionsHolder((PositionViewHolder)holderQQ,position);
        }else if(holderQQ instanceof VideoViewHolder){
            bindCommentVideoHolder((VideoViewHolder)holderQQ,position);
        }else if(holderQQ instanceof ListVideoHolder){
            bindVideoHolder((ListVideoHolder)holderQQ,position);
        }else if(holderQQ instanceof CommentImagesViewHolder){
            bindCommentImagesHolder((CommentImagesViewHolder)holderQQ,position);
        }else if(holderQQ instanceof ListArticleImagesHolder){
            bindImagesHolder((ListArticleImagesHolder)holderQQ,position);
        }else if(holderQQ instanceof ListCommentHolder){
            bindCommentHolder((ListCommentHolder)holderQQ,position);
        }else if(holderQQ instanceof ListArticleHolder){
            bindArticleHolder((ListArticleHolder)holderQQ,position);
        }else if(holderQQ instanceof ListSummaryHolder){
            bindSummaryHolder((ListSummaryHolder)holderQQ,position);
        }else if(holderQQ instanceof ListSummaryImageHolder){
            bindSummaryImageHolder((ListSummaryImageHolder)holderQQ,position);
        }else if(holderQQ instanceof EmptyListViewHolder){
            bindEmptyPageHolder((EmptyListViewHolder)holderQQ,position);
        }
    }

    /**
     * Called by an ExpandableTextView that a bind method registered. Its tag holds the data index
     * set there, so the new state is stored under that index. A view whose tag is missing or is
     * not an Integer is ignored, and a later change for the same index replaces the earlier entry.
     * Example: the comment at index 3 is expanded, expandStates then maps 3 to the view's new
     * state, and the next bind of index 3 passes that state to setExpandedText.
     */
    @Override
    public void onExpandStateChanged(ExpandableTextView textView) {
        if (textView != null) {
            Object obj = textView.getTag();
            if (obj != null && obj instanceof Integer) {
                expandStates.put((Integer) obj, textView.getExpandState());
            }
        }
    }

    //点评+位置信息
    private void bindCommentPositionsHolder(final CommentPositionViewHolder holder,final int position){

        // With no items there is nothing to index, so the row is left unbound; this guard also
        // keeps items.get from being called on an empty list.
        if(items==null||items.size()==0){
            return;
        }
        // Adapter positions are mapped through getDataPosition. realPos, not position, indexes
        // items, decides the last-item flag and keys expandStates.
        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        // lastItem is true only for the final data index; with 5 items, only realPos 4 gives true.
        // The bottom layout is bound before the entity check, so it is filled even for an item
        // that has no entity.
        boolean lastItem= realPos == items.size()-1;
        holder.bottomLayout.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        // Without an entity no content view is filled and the row is not tagged.
        if(entity==null){return;}
        // expandStates is a SparseArray, so size() counts stored entries and is not the highest
        // key. The expandable path needs only the map; it starts from the state stored for realPos.
        // For example, with states stored only for keys 0 and 5, item 5 starts from its stored
        // state. The outer plain branch is reached when the comment is empty.
        if(!TextUtils.isEmpty(markList.comment)){
            if(expandStates!=null) {
                // The tag is set before the listener so that onExpandStateChanged can tell which
                // index changed; the old tag on a recycled view is replaced here.
                holder.commentTextView.setTag(realPos);
                holder.commentTextView.setExpandListener(this);
                // The stored state for realPos, or 0 (collapsed) when none is stored yet.
                final Integer expandState = expandStates.get(realPos, 0);
                // The call is posted because setExpandedText needs the view's laid-out width,
                // which a view bound for the first time may not have yet; the runnable reads the
                // width when the queued message runs. viewWidth is a field shared by every posted
                // runnable, and each runnable uses the value it has just read.
                holder.commentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentTextView.getWidth();
                        holder.commentTextView.setExpandedText(markList.comment,
                                viewWidth, expandState);
                    }
                });
            }else {
                // Without a state map the full comment is set directly, and no expand listener or
                // tag is registered.
                holder.commentTextView.setText(markList.comment);
            }
        }else{
            // Reached for empty comments. The text is always overwritten here.
            holder.commentTextView.setText(markList.comment == null ? "" : markList.comment);
        }
        // When positions is null or empty, this method does not touch markTextView.
        if (markList.positions != null && markList.positions.size() != 0) {
            StringBuilder positionsStr = new StringBuilder();
            // Each position's HTML is reduced to plain text and trimmed, then joined with
            // newlines between the entries shown. So positions "a", "b", null produce "a\nb".
            for (int i = 0; i < markList.positions.size(); i++) {
                ArticleMarkPosition pos = markList.positions.get(i);
                if (pos != null && !TextUtils.isEmpty(pos.content)) {
                    if (positionsStr.length() > 0) {
                        positionsStr.append("\n");
                    }
                    positionsStr.append(Html.fromHtml(pos.content).toString().trim());
                }
            }
            // If no position had content, markTextView is cleared.
            if (!TextUtils.isEmpty(positionsStr)) {
                holder.markTextView.setText(positionsStr);
            } else {
                holder.markTextView.setText("");
            }
        }
        if(!TextUtils.isEmpty(entity.title)){
            // The title goes through the from_article string resource with the title as its format
            // argument, unlike the plain setText used in the other comment layouts.
            holder.titleTextView.setText(context.getString(R.string.from_article,entity.title));
        }
        // The bound item is kept as the row view's tag for code that reads the item back from the
        // view; the early returns above skip this when the item or its entity is null.
        holder.itemView.setTag(markList);
    }

    //位置信息
    private void bindPositionsHolder(final PositionViewHolder holder,int position){

        // Same flow as bindCommentPositionsHolder but without a comment: bottom layout, then
        // positions text, then the formatted title.
        if (items == null || items.size() == 0) {
            return;
        }
        final int realPos = getDataPosition(position);
        final ArticleMarkList markList = items.get(realPos);
        if (markList == null) {
            return;
        }
        boolean lastItem= realPos == items.size()-1;
        holder.bottomLayout.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity = markList.entity;
        if (entity == null) {
            return;
        }

        // Positions are joined as in bindCommentPositionsHolder. Each non-empty HTML content
        // becomes trimmed plain text, entries are separated by newlines, and null or empty entries
        // are skipped.
        if (markList.positions != null && markList.positions.size() != 0) {
            StringBuilder positionsStr = new StringBuilder();
            for (int i = 0; i < markList.positions.size(); i++) {
                ArticleMarkPosition pos = markList.positions.get(i);
                if (pos != null && !TextUtils.isEmpty(pos.content)) {
                    if (positionsStr.length() > 0) {
                        positionsStr.append("\n");
                    }
                    positionsStr.append(Html.fromHtml(pos.content).toString().trim());
                }
            }

            if (!TextUtils.isEmpty(positionsStr)) {
                holder.markTextView.setText(positionsStr);
            } else {
                holder.markTextView.setText("");
            }
        }

        if (!TextUtils.isEmpty(entity.title)) {
            holder.titleTextView.setText(context.getString(R.string.from_article,entity.title));
        }
        holder.itemView.setTag(markList);
    }

    //点评＋视频
    private void bindCommentVideoHolder(final VideoViewHolder holder,final int position){

        if(items==null||items.size()==0){
            return;
        }
        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomLayout.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // Same expandable-comment handling as bindCommentPositionsHolder, keyed by realPos; when
        // the comment is empty this method does not set commentTextView.
        if(!TextUtils.isEmpty(markList.comment)){
            if(expandStates!=null) {
                holder.commentTextView.setTag(realPos);
                holder.commentTextView.setExpandListener(this);
                final Integer expandState = expandStates.get(realPos, 0);
                holder.commentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentTextView.getWidth();
                        holder.commentTextView.setExpandedText(markList.comment,
                                viewWidth, expandState);
                    }
                });
            }else {
                holder.commentTextView.setText(markList.comment);
            }
        }
        // Only the first thumbnail is used for the video picture. The checks run left to right, so
        // get(0) is reached only on a non-empty list and picUrl only on a non-null entry; if any
        // check fails, videoPic is not loaded.
        if(entity.articleThumbPicList!=null && entity.articleThumbPicList.size() >0
                && entity.articleThumbPicList.get(0)!=null && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)){
           ImageLoaderUtils.loadImageDirect(context,entity.articleThumbPicList.get(0).picUrl,
                   holder.videoPic,R.mipmap.group_default_icon);
        }
        if(!TextUtils.isEmpty(entity.title)){
            // Here the title is set as plain text, without the from_article format.
            holder.titleTextView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //视频
    private void bindVideoHolder(final ListVideoHolder holder,int position){

        if(items==null||items.size()==0){
            return;
        }

        int realPos = getDataPosition(position);
        ArticleMarkList markList = items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // Same first-thumbnail rule as bindCommentVideoHolder, but with focus_default_img as the
        // default image and the holder's videoPicture view.
        if(entity.articleThumbPicList!=null&& entity.articleThumbPicList.size() >0
                && entity.articleThumbPicList.get(0)!=null
                &&!TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)){
            ImageLoaderUtils.loadImageDirect(context,entity.articleThumbPicList.get(0).picUrl,
                    holder.videoPicture,R.mipmap.focus_default_img);
        }
        if(!TextUtils.isEmpty(entity.title)){
            holder.titleView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //点评＋三个图片
    private void bindCommentImagesHolder(final CommentImagesViewHolder holder,final int position){
        if(items==null||items.size()==0){
            return;
        }

        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomLayout.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // Expandable comment handled as in the other comment layouts, with the stored state looked
        // up by realPos.
        if(!TextUtils.isEmpty(markList.comment)){
            if(expandStates!=null) {
                holder.commentTextView.setTag(realPos);
                holder.commentTextView.setExpandListener(this);
                final Integer expandState = expandStates.get(realPos, 0);
                holder.commentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentTextView.getWidth();
                        holder.commentTextView.setExpandedText(markList.comment,
                                viewWidth, expandState);
                    }
                });
            }else {
                holder.commentTextView.setText(markList.comment);
            }
        }
        // The three slots are filled only when the list has at least three entries (2 < size), so
        // with two pictures none is loaded. Entries after the third are ignored. Each slot is
        // checked on its own, so a null entry or an empty URL skips only its own image view.
        if(entity.articleThumbPicList!=null && 2 < entity.articleThumbPicList.size()){
            if(entity.articleThumbPicList.get(0)!=null && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(0).picUrl,
                        holder.picImage1,R.mipmap.group_default_icon);
            }
            if(entity.articleThumbPicList.get(1)!=null&&!TextUtils.isEmpty(entity.articleThumbPicList.get(1).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(1).picUrl,
                        holder.picImage2,R.mipmap.group_default_icon);
            }
            if(entity.articleThumbPicList.get(2)!=null&&!TextUtils.isEmpty(entity.articleThumbPicList.get(2).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(2).picUrl,
                        holder.picImage3,R.mipmap.group_default_icon);
            }
        }
        if(!TextUtils.isEmpty(entity.title)){
            holder.titleTextView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //三个图片
    private void bindImagesHolder( final ListArticleImagesHolder holder,int position){

        if(items==null||items.size()==0){
            return;
        }

        int realPos=getDataPosition(position);
        ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // Same three-slot rule as bindCommentImagesHolder: at least three entries are needed, only
        // the first three are used, and each is loaded with loadImageWithPlaceholder.
        if(entity.articleThumbPicList!=null && 2 < entity.articleThumbPicList.size()){
            if(entity.articleThumbPicList.get(0)!=null && !TextUtils.isEmpty(entity.articleThumbPicList.get(0).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(0).picUrl,
                        holder.firstPicture,R.mipmap.group_default_icon);
            }
            if(entity.articleThumbPicList.get(1)!=null&&!TextUtils.isEmpty(entity.articleThumbPicList.get(1).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(1).picUrl,
                        holder.secondPicture,R.mipmap.group_default_icon);
            }
            if(entity.articleThumbPicList.get(2)!=null&&!TextUtils.isEmpty(entity.articleThumbPicList.get(2).picUrl)){
                ImageLoaderUtils.loadImageWithPlaceholder(context,entity.articleThumbPicList.get(2).picUrl,
                        holder.thirdPicture,R.mipmap.group_default_icon);
            }
        }
        if(!TextUtils.isEmpty(entity.title)){
            holder.titleView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //文章点评
    private void bindCommentHolder(final ListCommentHolder holder,int position){
        if(items==null||items.size()==0){
            return;
        }

        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // The comment goes into the holder's commentView field; the tag, listener and posted width
        // lookup work as in the other comment layouts.
        if(!TextUtils.isEmpty(markList.comment)){
            if(expandStates!=null){
                holder.commentView.setTag(realPos);
                holder.commentView.setExpandListener(this);
                final Integer expandState = expandStates.get(realPos, 0);
                holder.commentView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = holder.commentView.getWidth();
                        holder.commentView.setExpandedText(markList.comment,
                                viewWidth, expandState);
                    }
                });
            }else {
                holder.commentView.setText(markList.comment);
            }
        }
        // This layout takes its single picture from entity.firstPicUrl, not from the thumbnail
        // list.
        if(!TextUtils.isEmpty(entity.firstPicUrl)){
            ImageLoaderUtils.loadImageOptionalCircle(context,entity.firstPicUrl,
                    holder.picture,R.mipmap.group_default_icon,false);
        }
        if(!TextUtils.isEmpty(entity.title)){
            holder.titleView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //文章
    private void bindArticleHolder( final ListArticleHolder holder,int position){

        if(items==null||items.size()==0){
            return;
        }

        int realPos=getDataPosition(position);
        ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        ArticleMark entity=markList.entity;
        if(entity==null){return;}
        // Like bindCommentHolder without the comment: the picture comes from firstPicUrl and the
        // title is set as plain text.
        if(!TextUtils.isEmpty(entity.firstPicUrl)){
            ImageLoaderUtils.loadImageOptionalCircle(context,entity.firstPicUrl,
                    holder.pictureImage,R.mipmap.group_default_icon,false);
        }
        if(!TextUtils.isEmpty(entity.title)){
            holder.titleView.setText(entity.title);
        }
        holder.itemView.setTag(markList);
    }

    //摘要
    private void bindSummaryHolder(final ListSummaryHolder holder,int position){
        if(items==null||items.size()==0){
            return;
        }

        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        // Unlike most layouts, a missing entity still tags the row with its item before returning.
        if(entity==null){holder.itemView.setTag(markList);return;}
        // The summary, not a comment, goes into the expandable titleView. The view is made visible
        // on both paths and hidden with GONE when the summary is empty.
        if(!TextUtils.isEmpty(entity.summary)){
            if(expandStates!=null){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setTag(realPos);
                holder.titleView.setExpandListener(this);
                final Integer expandState = expandStates.get(realPos, 0);
                holder.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth =holder.titleView.getWidth();
                        // Newlines are turned into <br /> before HTML parsing because
                        // Html.fromHtml treats raw newlines as plain whitespace, while break tags
                        // come back out as newlines. A summary of a, newline, b thus becomes a<br
                        // />b and shows on two lines; trim then drops leading and trailing
                        // whitespace.
                        String content = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();

                        holder.titleView.setExpandedText(content,
                                viewWidth,expandState);
                    }
                });

            }else{
                holder.titleView.setVisibility(View.VISIBLE);
                // The path without a state map converts the summary the same way but sets it
                // directly, without waiting for a width.
                String content = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();

                holder.titleView.setText(content);
            }
        }else{
            holder.titleView.setVisibility(View.GONE);
        }
        holder.itemView.setTag(markList);
    }

    //摘要＋图片
    private void bindSummaryImageHolder(final ListSummaryImageHolder holder,int position){
        if(items==null||items.size()==0){
            return;
        }

        final int realPos=getDataPosition(position);
        final ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        boolean lastItem= realPos == items.size()-1;
        holder.bottomView.bind(bindCallback,markList,lastItem,realPos);
        final ArticleMark entity=markList.entity;
        // As in bindSummaryHolder, the row is tagged even when the entity is missing.
        if(entity==null){holder.itemView.setTag(markList);return;}
        if(!TextUtils.isEmpty(entity.summary)){
            if(expandStates!=null){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setTag(realPos);
                holder.titleView.setExpandListener(this);
                final Integer expandState = expandStates.get(realPos, 0);
                holder.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth =holder.titleView.getWidth();
                        String content = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();

                        holder.titleView.setExpandedText(content,
                                viewWidth,expandState);
                    }
                });

            }else{
                holder.titleView.setVisibility(View.VISIBLE);
                String content = Html.fromHtml(entity.summary.replace("\n", "<br />")).toString().trim();
                holder.titleView.setText(content);
            }
        }else{
            holder.titleView.setVisibility(View.GONE);
        }
        // A list of exactly one thumbnail shows singleImage and hides picGrid. Any other size,
        // including zero, hides singleImage and shows the grid. When the list is null, neither
        // view's visibility is changed.
        if(entity.articleThumbPicList!=null){
            if(1 == entity.articleThumbPicList.size()){
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.picGrid.setVisibility(View.GONE);
                ArticleThumbPic pic=entity.articleThumbPicList.get(0);
                // loadThumbPic receives the whole ArticleThumbPic object rather than its picUrl.
                ImageLoaderUtils.loadThumbPic(context,pic,holder.singleImage,R.mipmap.group_default_icon);
            }else{
                holder.singleImage.setVisibility(View.GONE);
                holder.picGrid.setVisibility(View.VISIBLE);
                // Only non-null entries with a non-empty picUrl are kept, in list order. For
                // example, entries with URLs u1, empty and u3 give the list u1, u3 and an item
                // count of 2.
                List<String> imageUrls=new ArrayList<>();
                for(int i=0;i<entity.articleThumbPicList.size();i++){
                    if(entity.articleThumbPicList.get(i)!=null && !TextUtils.isEmpty(entity.articleThumbPicList.get(i).picUrl)){
                        imageUrls.add(entity.articleThumbPicList.get(i).picUrl);
                    }
                }
                // A new ImageGridAdapter is created on every bind with one column, and its item
                // count is set to the number of kept URLs, so the grid shows exactly those images.
                ImageGridAdapter adapter=new ImageGridAdapter(context,imageUrls);
                adapter.setItemCount(imageUrls.size());
                adapter.setColumnCount(1);
                holder.picGrid.setAdapter(adapter);
            }
        }
        // Reached on every path once the entity exists, whether or not thumbnails were present.
        holder.itemView.setTag(markList);
    }

    /**
     * Shows or hides the tips text from the item's permission value. This holder has no bottom
     * bar, title or images to fill.
     */
    private void bindEmptyPageHolder(final EmptyListViewHolder holder,int position){
        if(items==null||items.size()==0){
            return;
        }

        int realPos=getDataPosition(position);
        ArticleMarkList markList=items.get(realPos);
        if(markList==null){return;}
        int permission=markList.permission;
        // 0 hides tipsTextView, and 1 and 2 both show it; any other value leaves its visibility
        // unchanged.
        if(0 == permission){
            holder.tipsTextView.setVisibility(View.GONE);
        }else if(1 == permission){
            holder.tipsTextView.setVisibility(View.VISIBLE);
        }else if(2 == permission){
            holder.tipsTextView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setTag(markList);
    }
}
