/*
 * Holds the view of an empty-state card that shows a tip text, and forwards each tap on the card
 * to the adapter's listener together with the holder's adapter position.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;

public class CircleEmptyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null, in which case taps are ignored.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    private Context context;

    public TextView titleView;

    public CircleEmptyHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // The card is the only view registered, so only card taps reach onClick.
        itemView.setOnClickListener(this);

        // The tip text view is only looked up here; it gets no listener.
        titleView = (TextView)itemView.findViewById(R.id.tips_of_publish_textView_circle_empty);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            if (listener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) while an update is pending.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
