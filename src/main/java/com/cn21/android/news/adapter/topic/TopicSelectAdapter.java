/*
 * Fills PagedListAdapter's data rows with topic names and, when fromType is nonzero, a check on
 * the row whose data index equals selectedPosition. Row clicks go to an OnTopicSelectListener with
 * the data index and holder, and footer clicks go to a separate listener with the footer's adapter
 * position. setData does not refresh the list, so the caller notifies after it.
 */
package com.cn21.android.news.adapter.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.PagedListAdapter;
import com.cn21.android.news.model.GroupTopicListRes;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选黑板报的列表。fromType 不为 0 时, 选中的一行显示勾(selectedPosition)。
 */
public class TopicSelectAdapter extends PagedListAdapter {
    private final int fromType;
    private final List<GroupTopicListRes.GroupTopicEntity> items = new ArrayList<>();
    /**
     * A data index; -1 means no row is checked.
     */
    private int selectedPosition = -1;
    private OnTopicSelectListener topicSelectListener;
    private OnItemClickListener2 footerClickListener;

    public TopicSelectAdapter(Context context, int fromType) {
        super(context);
        this.fromType = fromType;
    }

    public void setOnTopicSelectListener(OnTopicSelectListener listener) {
        this.topicSelectListener = listener;
    }

    public void setOnFooterClickListener(OnItemClickListener2 listener) {
        this.footerClickListener = listener;
    }

    public void setData(List<GroupTopicListRes.GroupTopicEntity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * Indexes the adapter's own copy of the data, by data index rather than list position.
     */
    public Object getItem(int pos) {
        return items.get(pos);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public void setFooterState(int state) {
        // Showing the footer first makes the base class rebind the last row, which is then the
        // footer.
        showFooter(true);
        super.setFooterState(state);
    }

    public void setFooterVisible(boolean visible) {
        showFooter(visible);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        return new TopicSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_select_item, parent, false));
    }

    @Override
    protected void onBindDataHolder(final RecyclerView.ViewHolder holder, final int index) {
        TopicSelectViewHolder topicHolder = (TopicSelectViewHolder) holder;
        topicHolder.nameView.setText(items.get(index).topicName);
        // Example: fromType 1 and selectedPosition 2 shows the check only on data index 2;
        // fromType 0 hides it on every row.
        topicHolder.checkView.setVisibility(fromType != 0 && index == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicSelectListener != null) {
                    // index is the data index captured at bind time, the same kind of value
                    // setSelectedPosition takes.
                    topicSelectListener.onItemSelected(index, holder);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // -2 is the base class's footer type; the footer row is given a click handler on top of
        // the base binding.
        if (getItemViewType(position) == -2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }
}
