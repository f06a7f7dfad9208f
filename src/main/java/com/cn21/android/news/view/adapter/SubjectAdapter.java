/*
 * Shows a subject's articles in a RecyclerView with two row types: one per article, and a trailing
 * row leading to past subjects. The trailing row appears when showPastSubjects is true and at
 * least one article exists. Positions below the article count are articles and the next one is
 * that extra row, so an article's adapter position equals its list index. Three optional listeners
 * get article, past-row and author taps, each with the holder's current adapter position.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题文章列表: 每篇文章显示标题和作者; showPastSubjects 时末尾一行进入往期专题。
 */
public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_PAST = 1;

    /**
     * Public and read on each getItemCount; changing it sends no notify, so the list only reflects
     * it after the next refresh.
     */
    public boolean showPastSubjects = true;

    private final Context context;
    private List<ArticleItem> articles = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemClickListener pastSubjectClickListener;
    private OnAuthorClickListener authorClickListener;

    public SubjectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ArticleItem> articles) {
        // Null becomes an empty list; a non-null list is kept by reference, so later changes to it
        // reach the rows only after a notify.
        this.articles = articles == null ? new ArrayList<ArticleItem>() : articles;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPastSubjectClickListener(OnItemClickListener listener) {
        pastSubjectClickListener = listener;
    }

    public void setOnAuthorClickListener(OnAuthorClickListener listener) {
        authorClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 5 articles with showPastSubjects give 6 rows, the last of type TYPE_PAST. 0
        // articles give 0 rows, so an empty subject has no past-subjects entry either.
        return articles.size() + (showPastSubjects && !articles.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on the extra row being last; any position at or past articles.size() is treated
        // as that row.
        return position < articles.size() ? TYPE_ARTICLE : TYPE_PAST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                viewType == TYPE_ARTICLE ? R.layout.item_subject_article : R.layout.item_subject_past, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PAST) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pastSubjectClickListener != null) {
                        // For this row the adapter position passed on equals articles.size().
                        pastSubjectClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        ArticleItem item = articles.get(position);
        ((TextView) holder.itemView.findViewById(R.id.subject_article_title)).setText(item.title);
        TextView author = (TextView) holder.itemView.findViewById(R.id.subject_article_author);
        // A missing user shows an empty author text instead of failing.
        author.setText(item.user == null ? "" : item.user.nickName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // The author view has its own click listener, so a tap on it goes to authorClickListener
        // and not to the row's itemClickListener.
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorClickListener != null) {
                    authorClickListener.onAuthorClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
