/*
 * Feeds a RecyclerView of circle article marks. onCreateItemViewHolder turns an integer view type
 * code into one of eleven layouts and holder classes, and onBindItemViewHolder picks a bind method
 * from the holder's class. Every bind method except the empty-page one maps the adapter position
 * through getMarkIndex to an entry of the inherited markLists. It fills the shared top and bottom
 * views, then that type's comment, passages, summary, pictures and title, and tags the row with
 * its ArticleMarkList. Expandable comment and summary views report back through
 * onExpandStateChanged, which stores their state in expandStates by mark index so that a rebound
 * row reopens in the same state.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.holder.CircleArticleHolder;
import com.cn21.android.news.adapter.holder.CircleArticleImagesHolder;
import com.cn21.android.news.adapter.holder.CircleArticleSummaryHolder;
import com.cn21.android.news.adapter.holder.CircleArticleSummaryImageHolder;
import com.cn21.android.news.adapter.holder.CircleArticleVideoHolder;
import com.cn21.android.news.adapter.holder.CircleCommentArticleHolder;
import com.cn21.android.news.adapter.holder.CircleCommentArticleImagesHolder;
import com.cn21.android.news.adapter.holder.CircleCommentArticleVideoHolder;
import com.cn21.android.news.adapter.holder.CircleCommentPositionsArticleHolder;
import com.cn21.android.news.adapter.holder.CircleEmptyHolder;
import com.cn21.android.news.adapter.holder.CirclePositionsArticleHolder;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkPosition;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子文章列表
 *
 */
public class CircleArticleAdapter extends BaseArticleAdapter implements ExpandableTextView.OnExpandListener {

    /**
     * Creates the expand-state map up front. Because of this, the bind methods take their
     * expandable paths rather than the plain-text fallbacks whenever expandStates is still
     * non-null at bind time.
     */
    public CircleArticleAdapter(Context context) {
        super(context);
        // Keys are mark indexes, which are the tags set on expandable views. Values are the states
        // that ExpandableTextView reports. The map lives as long as the adapter, so states survive
        // scrolling and view recycling.
        expandStates = new SparseArray<Integer>();
    }

    /**
     * Maps each integer view type code to a layout and the holder built on it, giving every holder
     * the shared context and listener. The codes are compared as literal numbers, so a type code
     * must match one of them exactly to get its own layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder viewHolder;

        // 按 viewType 选择布局
        if (1044753 == i) {
            // Every branch inflates with attachToRoot set to false, because RecyclerView attaches
            // the row view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_comment_positions_article, parent, false);
            viewHolder = new CircleCommentPositionsArticleHolder(context, view,listener);
        } else if (1044756 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_positions_article, parent, false);
            viewHolder = new CirclePositionsArticleHolder(context, view,listener);
        } else if (1044757 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_comment_article_video, parent, false);
            viewHolder = new CircleCommentArticleVideoHolder(context, view,listener);
        } else if (1044759 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_article_video, parent, false);
            viewHolder = new CircleArticleVideoHolder(context, view,listener);
        } else if (1044755 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_comment_article_images, parent, false);
            viewHolder = new CircleCommentArticleImagesHolder(context, view,listener);
        } else if (1044761 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_article_images, parent, false);
            viewHolder = new CircleArticleImagesHolder(context, view,listener);
        } else if (1044754 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_comment_article, parent, false);
            viewHolder = new CircleCommentArticleHolder(context, view,listener);
        } else if (1044758 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_article, parent, false);
            viewHolder = new CircleArticleHolder(context, view,listener);
        } else if (1044768 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_article_summary, parent, false);
            viewHolder = new CircleArticleSummaryHolder(context, view,listener);
        } else if (1044769 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_article_summary_image, parent, false);
            viewHolder = new CircleArticleSummaryImageHolder(context, view,listener);
        } else if (1044770 == i) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_empty_page, parent, false);
            viewHolder = new CircleEmptyHolder(context, view,listener);
        } else {
            // Any code not matched above gets the comment-with-passages layout and holder, the
            // same as 1044753. A newly added type therefore shows that layout until it has its own
            // branch.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_circle_comment_positions_article, parent, false);
            viewHolder = new CircleCommentPositionsArticleHolder(context, view,listener);
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's runtime class, not on the view type, so the class created in
     * onCreateItemViewHolder decides which bind method runs. A holder of any other class gets no
     * binding. Each bind method derives its own data index from position.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CircleCommentPositionsArticleHolder){
            bindCommentPositionsHolder((CircleCommentPositionsArticleHolder) holder,position);
        }else if(holder instanceof CirclePositionsArticleHolder){
            bindPositionsHolder((CirclePositionsArticleHolder) holder,position);
        }else if(holder instanceof CircleCommentArticleVideoHolder){
            bindCommentVideoHolder((CircleCommentArticleVideoHolder) holder,position);
        }else if(holder instanceof CircleArticleVideoHolder){
            bindVideoHolder((CircleArticleVideoHolder) holder,position);
        }else if(holder instanceof CircleCommentArticleImagesHolder){
            bindCommentImagesHolder((CircleCommentArticleImagesHolder) holder,position);
        }else if(holder instanceof CircleArticleImagesHolder){
            bindImagesHolder((CircleArticleImagesHolder) holder,position);
        }else if(holder instanceof CircleCommentArticleHolder){
            bindCommentHolder((CircleCommentArticleHolder) holder,position);
        }else if(holder instanceof CircleArticleHolder){
            bindArticleHolder((CircleArticleHolder) holder,position);
        }else if(holder instanceof CircleArticleSummaryHolder){
            bindSummaryHolder((CircleArticleSummaryHolder) holder,position);
        }else if(holder instanceof CircleArticleSummaryImageHolder){
            bindSummaryImageHolder((CircleArticleSummaryImageHolder) holder,position);
        }else if(holder instanceof CircleEmptyHolder){
            bindEmptyPageHolder((CircleEmptyHolder) holder,position);
        }
    }

    /**
     * Called by an ExpandableTextView that had this adapter set as its expand listener in a bind
     * method. The view's tag holds the mark index set at bind time, and the new state is stored
     * under it; a missing or non-Integer tag is ignored. Example: once the comment of mark 3 is
     * expanded, expandStates maps 3 to getExpandState(), and the next bind of mark 3 passes that
     * value to setExpandableText.
     */
    @Override
    public void onExpandStateChanged(ExpandableTextView textView) {
        if (textView != null) {
            Object tag = textView.getTag();
            if (tag != null && tag instanceof Integer) {
                expandStates.put(((Integer) tag), textView.getExpandState());
            }
        }
    }

    /**
     * Binds a row of marked passages that has no comment: the top and bottom views, the joined
     * passage text, then the source title in the from_article format. Nothing is bound when
     * markLists is null or empty.
     */
    private void bindPositionsHolder(final CirclePositionsArticleHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        // The index from getMarkIndex, not the raw position, is what the bottom view receives and
        // what isLast is compared against.
        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        // A null entry in markLists leaves the holder as it was, with no tag set.
        if(markList!=null){
            holder.topView.setData(markList);

            // isLast is true only for the final entry. With three marks, index 2 gives true, and 0
            // or 1 give false.
            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            // The entity is checked after the top and bottom views are bound, so those two parts
            // are filled even for a mark with no entity. In that case the method returns before
            // tagging itemView.
            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            // Each passage is converted from HTML to plain text, trimmed and joined with line
            // breaks. For example, "<p>a</p>" and "<p>b</p>" become "a\nb". A separator goes only
            // between entries shown. So for ["<p>a</p>", ""] the text is "a".
            if(markList.positions!=null&&markList.positions.size()!=0){
                // When positions is null or empty this whole block is skipped, and markView keeps
                // whatever text it last had.
                StringBuilder mark = new StringBuilder();
                for (int j = 0; j < markList.positions.size(); j++) {
                    ArticleMarkPosition markPosition = markList.positions.get(j);
                    if (markPosition != null) {
                        if (!TextUtils.isEmpty(markPosition.content)) {
                            if (mark.length() > 0) {
                                mark.append("\n");
                            }
                            mark.append(Html.fromHtml(markPosition.content).toString().trim());
                        }
                    }
                }

                // When every passage is null or empty, markView is cleared.
                if (!TextUtils.isEmpty(mark)) {
                    holder.markView.setText(mark);
                } else {
                    holder.markView.setText("");
                }
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                // from_article is a format string that takes the title as its argument. When the
                // title is empty, titleView is left as last bound.
                String title = context.getString(R.string.from_article, articleMark.title);
                holder.titleView.setText(title);
            }

            // Puts the bound ArticleMarkList on the row view, so the row's data can be read back
            // from the view itself.
            holder.itemView.setTag(markList);
        }
    }

    /**
     * Same as bindPositionsHolder, plus the mark's comment shown in an expandable view. The
     * comment is handled before the passages and title, but with a state map present its text is
     * only set later, when the posted runnable runs.
     */
    private void bindCommentPositionsHolder(final CircleCommentPositionsArticleHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        // index is also the tag on commentView and the key into expandStates, so the expand state
        // follows the mark rather than the recycled holder.
        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            //标注评论
            if (!TextUtils.isEmpty(markList.comment)) {
                // The expandable path is taken whenever the state map exists, starting from the
                // saved state for this index, or 0 when none is saved yet. Otherwise the comment
                // is set as plain text, with no tag and no expand listener.
                if(expandStates==null){
                    holder.commentView.setText(markList.comment);
                }else {
                    holder.commentView.setTag(index);
                    holder.commentView.setExpandListener(this);

                    // get(index, 0) returns 0 when nothing is stored for this mark. That is the
                    // same result the other bind methods reach with an explicit null check.
                    int defaultExpandState = expandStates.get(index, 0);

                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int finalDefaultExpandState = defaultExpandState;
                    // 等布局完成后才能拿到控件宽度
                    holder.commentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The width is read inside the runnable, after the view has been laid
                            // out, and written to the shared commentWidth field. Every posted
                            // runnable overwrites that field with its own view's width just before
                            // using it.
                            commentWidth = holder.commentView.getWidth();
                            holder.commentView.setExpandableText(markList.comment, commentWidth, finalDefaultExpandState);
                        }
                    });
                }
            }

            // Passages are joined as in bindPositionsHolder: HTML is stripped, each passage is
            // trimmed, line breaks go between them and empty entries are skipped.
            if(markList.positions!=null&&markList.positions.size()!=0){
                StringBuilder mark = new StringBuilder();
                for (int j = 0; j < markList.positions.size(); j++) {
                    ArticleMarkPosition markPosition = markList.positions.get(j);
                    if (markPosition != null) {
                        if (!TextUtils.isEmpty(markPosition.content)) {
                            if (mark.length() > 0) {
                                mark.append("\n");
                            }
                            mark.append(Html.fromHtml(markPosition.content).toString().trim());
                        }
                    }
                }

                if (!TextUtils.isEmpty(mark)) {
                    holder.markView.setText(mark);
                } else {
                    holder.markView.setText("");
                }
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                String title = context.getString(R.string.from_article, articleMark.title);
                holder.titleView.setText(title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Binds a video mark that has a comment: the top and bottom views, the expandable comment, the
     * first thumbnail as the picture and the plain title. Returns without tagging itemView when
     * the mark has no entity.
     */
    private void bindCommentVideoHolder(final CircleCommentArticleVideoHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            //标注评论
            if (!TextUtils.isEmpty(markList.comment)) {
                if(expandStates==null){
                    holder.commentView.setText(markList.comment);
                }else {
                    holder.commentView.setTag(index);
                    holder.commentView.setExpandListener(this);

                    // A missing key in expandStates gives null, so the state starts at 0 and is
                    // replaced only by a stored value. Unboxing the Integer directly would throw
                    // on null.
                    int defaultExpandState = 0;
                    if (expandStates.get(index) != null) {
                        defaultExpandState = expandStates.get(index);
                    }

                    final int finalDefaultExpandState = defaultExpandState;
                    holder.commentView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentWidth = holder.commentView.getWidth();
                            holder.commentView.setExpandableText(markList.comment, commentWidth, finalDefaultExpandState);
                        }
                    });
                }
            }

            // Only the first thumbnail is used. A null first entry or an empty picUrl skips the
            // load, so picView keeps whatever it showed before.
            List<ArticleThumbPic> thumbPicList = articleMark.articleThumbPicList;
            if(thumbPicList!=null&&thumbPicList.size()>0){
                //首图
                if (null != thumbPicList.get(0)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(0).picUrl)) {
                        ImageLoaderUtils.loadImageDirect(context, thumbPicList.get(0).picUrl, holder.picView, R.mipmap.group_default_icon);
                    }
                }
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                // Video, image and article rows show the title unchanged, unlike the passage rows,
                // which wrap it in from_article.
                holder.titleView.setText(articleMark.title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Video mark without a comment. Unlike most bind methods, it guards the entity with a non-null
     * block instead of returning, so itemView is tagged even when the mark has no entity.
     */
    private void bindVideoHolder(final CircleArticleVideoHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null != articleMark) {
                List<ArticleThumbPic> thumbPicList = articleMark.articleThumbPicList;
                if(thumbPicList!=null&&thumbPicList.size()>0){
                    //首图
                    if (null != thumbPicList.get(0)) {
                        if (!TextUtils.isEmpty(thumbPicList.get(0).picUrl)) {
                            ImageLoaderUtils.loadImageDirect(context, thumbPicList.get(0).picUrl, holder.picView, R.mipmap.group_default_icon);
                        }
                    }
                }

                //标题
                if (!TextUtils.isEmpty(articleMark.title)) {
                    holder.titleView.setText(articleMark.title);
                }
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Binds a mark that has a comment and three pictures. The comment handling matches the other
     * comment rows, followed by the three thumbnails and the plain title.
     */
    private void bindCommentImagesHolder(final CircleCommentArticleImagesHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            //标注评论
            if (!TextUtils.isEmpty(markList.comment)) {
                if(expandStates==null){
                    holder.commentView.setText(markList.comment);
                }else {
                    holder.commentView.setTag(index);
                    holder.commentView.setExpandListener(this);

                    int defaultExpandState = 0;
                    if (expandStates.get(index) != null) {
                        defaultExpandState = expandStates.get(index);
                    }

                    final int finalDefaultExpandState = defaultExpandState;
                    holder.commentView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentWidth = holder.commentView.getWidth();
                            holder.commentView.setExpandableText(markList.comment, commentWidth, finalDefaultExpandState);
                        }
                    });
                }
            }

            // The three pictures load only when the list has at least three entries (2 < size).
            // With two or fewer entries, none of pic1View to pic3View is loaded, and entries after
            // the third are never used. Example: a list of 3 fills all three slots; a list of 2
            // fills none.
            List<ArticleThumbPic> thumbPicList = articleMark.articleThumbPicList;
            if(thumbPicList!=null&&2<thumbPicList.size()){
                //首图
                if (null != thumbPicList.get(0)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(0).picUrl)) {
                        // Each slot is checked on its own, so a null entry or an empty URL at
                        // index 1 skips only pic2View.
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(0).picUrl, holder.pic1View, R.mipmap.group_default_icon);
                    }
                }

                if (null != thumbPicList.get(1)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(1).picUrl)) {
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(1).picUrl, holder.pic2View, R.mipmap.group_default_icon);
                    }
                }

                if (null != thumbPicList.get(2)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(2).picUrl)) {
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(2).picUrl, holder.pic3View, R.mipmap.group_default_icon);
                    }
                }
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                holder.titleView.setText(articleMark.title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Three-picture mark without a comment. It uses the same at-least-three rule for pictures as
     * bindCommentImagesHolder, then the plain title.
     */
    private void bindImagesHolder(final CircleArticleImagesHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            List<ArticleThumbPic> thumbPicList = articleMark.articleThumbPicList;
            if(thumbPicList!=null&&2<thumbPicList.size()){
                //首图
                if (null != thumbPicList.get(0)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(0).picUrl)) {
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(0).picUrl, holder.pic1View, R.mipmap.group_default_icon);
                    }
                }

                if (null != thumbPicList.get(1)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(1).picUrl)) {
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(1).picUrl, holder.pic2View, R.mipmap.group_default_icon);
                    }
                }

                if (null != thumbPicList.get(2)) {
                    if (!TextUtils.isEmpty(thumbPicList.get(2).picUrl)) {
                        ImageLoaderUtils.loadImageWithPlaceholder(context, thumbPicList.get(2).picUrl, holder.pic3View, R.mipmap.group_default_icon);
                    }
                }
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                holder.titleView.setText(articleMark.title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Binds a plain article mark that has a comment: the expandable comment, then the entity's
     * firstPicUrl as the picture, then the plain title.
     */
    private void bindCommentHolder(final CircleCommentArticleHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            //标注评论
            if (!TextUtils.isEmpty(markList.comment)) {
                if(expandStates==null){
                    holder.commentView.setText(markList.comment);
                }else {
                    holder.commentView.setTag(index);
                    holder.commentView.setExpandListener(this);

                    int defaultExpandState = 0;
                    if (expandStates.get(index) != null) {
                        defaultExpandState = expandStates.get(index);
                    }

                    final int finalDefaultExpandState = defaultExpandState;
                    holder.commentView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentWidth = holder.commentView.getWidth();
                            holder.commentView.setExpandableText(markList.comment, commentWidth, finalDefaultExpandState);
                        }
                    });
                }
            }

            //文章首图
            if (!TextUtils.isEmpty(articleMark.firstPicUrl)) {
                // The picture comes from firstPicUrl, not from articleThumbPicList. An empty URL
                // skips the load and leaves picView as it was.
                ImageLoaderUtils.loadImageOptionalCircle(context, articleMark.firstPicUrl, holder.picView, R.mipmap.group_default_icon, false);
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                holder.titleView.setText(articleMark.title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Article mark without a comment. Beyond the shared top and bottom views, it binds only the
     * first picture and the title.
     */
    private void bindArticleHolder(final CircleArticleHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null == articleMark) {
                return;
            }

            //文章首图
            if (!TextUtils.isEmpty(articleMark.firstPicUrl)) {
                ImageLoaderUtils.loadImageOptionalCircle(context, articleMark.firstPicUrl, holder.picView, R.mipmap.group_default_icon, false);
            }

            //标题
            if (!TextUtils.isEmpty(articleMark.title)) {
                holder.titleView.setText(articleMark.title);
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Shows the entity's summary in titleView, which here is an ExpandableTextView, with its
     * expand state keyed by index like the comment views. An empty summary hides titleView. A null
     * entity leaves titleView untouched but still tags the row.
     */
    private void bindSummaryHolder(final CircleArticleSummaryHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null != articleMark) {
                if (!TextUtils.isEmpty(articleMark.summary)) {
                    if(expandStates==null){
                        holder.titleView.setVisibility(View.VISIBLE);
                        // Newlines are turned into <br /> before fromHtml, because HTML parsing
                        // treats a bare newline as whitespace. Example: "a\nb" becomes "a<br />b"
                        // and then the displayed text "a\nb".
                        String summary = Html.fromHtml(articleMark.summary.replace("\n", "<br />")).toString().trim();
                        holder.titleView.setText(summary);
                    }else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setTag(index);
                        holder.titleView.setExpandListener(this);

                        int defaultExpandState = 0;
                        if (expandStates.get(index) != null) {
                            defaultExpandState = expandStates.get(index);
                        }

                        final int finalDefaultExpandState = defaultExpandState;
                        holder.titleView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The summary is converted inside the runnable, after layout. The
                                // measured width goes into the shared commentWidth field before it
                                // is passed to setExpandableText.
                                commentWidth = holder.titleView.getWidth();

                                String summary = Html.fromHtml(articleMark.summary.replace("\n", "<br />")).toString().trim();
                                holder.titleView.setExpandableText(summary, commentWidth, finalDefaultExpandState);
                            }
                        });
                    }
                }else {
                    // Hiding the view means a recycled row with no summary shows no leftover text.
                    holder.titleView.setVisibility(View.GONE);
                }
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * Shows the summary as bindSummaryHolder does, plus pictures. Exactly one thumbnail goes to
     * picView, and any other count goes to a grid.
     */
    private void bindSummaryImageHolder(final CircleArticleSummaryImageHolder holder, int position) {
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            holder.topView.setData(markList);

            boolean isLast = index == markLists.size()-1;
            holder.bottomView.bindData(itemListener,markList,isLast,index);

            final ArticleMark articleMark = markList.entity;
            if (null != articleMark) {
                if (!TextUtils.isEmpty(articleMark.summary)) {
                    if(expandStates==null){
                        holder.titleView.setVisibility(View.VISIBLE);
                        String summary = Html.fromHtml(articleMark.summary.replace("\n", "<br />")).toString().trim();
                        holder.titleView.setText(summary);
                    }else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setTag(index);
                        holder.titleView.setExpandListener(this);

                        int defaultExpandState = 0;
                        if (expandStates.get(index) != null) {
                            defaultExpandState = expandStates.get(index);
                        }

                        final int finalDefaultExpandState = defaultExpandState;
                        holder.titleView.post(new Runnable() {
                            @Override
                            public void run() {
                                commentWidth = holder.titleView.getWidth();

                                String summary = Html.fromHtml(articleMark.summary.replace("\n", "<br />")).toString().trim();
                                holder.titleView.setExpandableText(summary, commentWidth, finalDefaultExpandState);
                            }
                        });
                    }
                }else {
                    holder.titleView.setVisibility(View.GONE);
                }

                // When the thumbnail list is null, neither picView nor gridView has its visibility
                // changed.
                if(articleMark.articleThumbPicList!=null){
                    // Example: a list of 1 shows picView and hides the grid; a list of 4 hides
                    // picView and fills the grid. A list of 0 also takes the grid path, with an
                    // empty URL list.
                    if(1==articleMark.articleThumbPicList.size()){
                        holder.picView.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.GONE);

                        // The whole thumbnail object, not just its picUrl, is handed to
                        // loadThumbPic.
                        ArticleThumbPic thumbPic = articleMark.articleThumbPicList.get(0);
                        ImageLoaderUtils.loadThumbPic(context, thumbPic, holder.picView, R.mipmap.group_default_icon);
                    }else {
                        holder.picView.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.VISIBLE);

                        // Only non-null entries with a non-empty picUrl are kept, so imageThumbs
                        // can be shorter than the thumbnail list. The grid's image count comes
                        // from this filtered list.
                        List<String> imageThumbs = new ArrayList<>();

                        for(int j=0;j<articleMark.articleThumbPicList.size();j++){
                            if (null != articleMark.articleThumbPicList.get(j)) {
                                if (!TextUtils.isEmpty(articleMark.articleThumbPicList.get(j).picUrl)) {
                                    imageThumbs.add(articleMark.articleThumbPicList.get(j).picUrl);
                                }
                            }
                        }

                        // A new ImageGridAdapter is built on every bind through this branch, so
                        // the grid never shows URLs left over from the holder's previous row.
                        ImageGridAdapter gridAdapter = new ImageGridAdapter(context, imageThumbs);
                        gridAdapter.setImageCount(imageThumbs.size());
                        gridAdapter.setDisplayMode(1);
                        holder.gridView.setAdapter(gridAdapter);
                    }
                }
            }

            holder.itemView.setTag(markList);
        }
    }

    /**
     * 空页面
     */
    private void bindEmptyPageHolder(final CircleEmptyHolder holder, int position) {
        // Unlike the other bind methods, this one binds no top or bottom view and reads only
        // permission from the mark. With no marks it does nothing.
        if(markLists==null||markLists.size()==0){
            return;
        }

        final int index = getMarkIndex(position);
        final ArticleMarkList markList = markLists.get(index);

        if(markList!=null){
            // Permission 0 hides titleView, and 1 or 2 show it. Any other value leaves its
            // visibility as it was on the recycled holder.
            int permission = markList.permission;
            if(permission==0){
                holder.titleView.setVisibility(View.GONE);
            }else if(1==permission){
                holder.titleView.setVisibility(View.VISIBLE);
            }else if(2==permission){
                holder.titleView.setVisibility(View.VISIBLE);
            }

            // The row is tagged with its mark here as in the other bind methods, whatever the
            // permission value.
            holder.itemView.setTag(markList);
        }
    }

}
