/*
 * Backs the row shown when a card list has no items: it keeps the tips text view for the adapter
 * to fill, and passes a tap on the row to the adapter's item-click listener along with the row's
 * current adapter position.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;

public class EmptyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView tipsTextView;
    private Context context;
    private BaseCardAdapter.OnItemClickListener listener;

    public EmptyListViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);
        tipsTextView = itemView.findViewById(R.id.tips_of_publish_textView_list_empty);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the row itself are passed on, and a null listener turns the tap into a
        // no-op.
        if (v == itemView && listener != null) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
