/*
 * Shows a list of option strings and marks the one at selectedIndex with a check image. Clicks go
 * back through OnItemClickListener with the row's adapter position, which equals the option index
 * because there are no extra rows.
 */
package com.cn21.android.news.adapter.option;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表: 每行一个选项文字, 选中的一行显示勾选标记。
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    private Context context;
    private List<String> options = new ArrayList<String>();
    /**
     * -1, or any index outside the list, leaves every row unchecked.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> options) {
        // The given list is kept by reference, not copied; null becomes an empty list so
        // getItemCount and binding stay valid.
        this.options = options == null ? new ArrayList<String>() : options;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // A full refresh redraws both the previously checked row and the newly checked one.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.option_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        holder.nameView.setText(options.get(position));
        holder.checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView checkView;

        OptionHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.option_item_name);
            checkView = (ImageView) itemView.findViewById(R.id.option_item_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it follows rows that moved since they
                // were bound.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
