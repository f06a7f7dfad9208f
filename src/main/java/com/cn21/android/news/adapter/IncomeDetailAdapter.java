/*
 * Shows income records, each with a title, a total and, when the record has detail entries, up to
 * two per-type amounts and an arrow. setItems swaps in the list and refreshes.
 * onBindItemViewHolder reads the entry at the index given by getRealPosition and fills a
 * DetailViewHolder, hiding the detail area when the entry has no details. The footer is turned off
 * when the adapter is built.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.IncomeDetailEntity;
import com.cn21.android.news.model.IncomeTypeEntity;
import com.cn21.android.news.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailAdapter extends BaseCardAdapter {

    private Context context;
    /**
     * Replaced, not copied, by setItems; getCount and the item lookups all read it.
     */
    List<IncomeDetailEntity> items = new ArrayList<>();
    private final int viewType = 1;

    public IncomeDetailAdapter(Context context) {
        super(context);
        this.context = context;
        setFooterEnabled(false);
    }

    @Override
    public BaseItemEntity getItem(int position) {
        return getIncomeItem(position);
    }

    public IncomeDetailEntity getIncomeItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<IncomeDetailEntity> items) {
        // The caller's list is kept by reference, so later changes to it show after the next
        // refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.profit_detail_item, parent, false);
        holder = new DetailViewHolder(view);
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null or empty list binds nothing and leaves the views as they were.
        if (items != null && items.size() > 0) {
            int newPosition = getRealPosition(position);
            IncomeDetailEntity entity = items.get(newPosition);
            DetailViewHolder viewHolder = (DetailViewHolder) holder;
            viewHolder.titleView.setText(entity.title);
            viewHolder.amountView.setText("¥" + AppUtils.formatMoney(entity.totalAmount));
            if (entity.detail != null && entity.detail.size() > 0) {
                viewHolder.detailLayout.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                // The loop runs over both type views. A type view with no matching entry is left
                // empty, and any entries after the second are not shown.
                for (int i = 0; i < viewHolder.typeViews.length; i++) {
                    if (i >= entity.detail.size()) {
                        viewHolder.typeViews[i].setText("");
                        continue;
                    }
                    IncomeTypeEntity typeEntity = entity.detail.get(i);
                    // A zero amount shows as a plain "0"; other amounts go through formatMoney, so
                    // each line reads as the type name, a colon, "¥" and that text.
                    String typeAmount = typeEntity.amount == 0 ? "0" : AppUtils.formatMoney(typeEntity.amount);
                    viewHolder.typeViews[i].setText(typeEntity.typeName + ":" + "¥" + typeAmount);
                }
            } else {
                // GONE rather than INVISIBLE removes the detail area's space for entries without
                // details.
                viewHolder.detailLayout.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
            }
        }
    }


    class DetailViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, amountView;
        /**
         * Fixed at two, which caps how many detail entries a row can show.
         */
        private TextView[] typeViews = new TextView[2];
        private LinearLayout detailLayout;
        private ImageView arrowView;

        public DetailViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            amountView = (TextView) view.findViewById(R.id.cash_amount_tv);
            typeViews[0] = (TextView) view.findViewById(R.id.type_tv1);
            typeViews[1] = (TextView) view.findViewById(R.id.type_tv2);
            detailLayout = (LinearLayout) view.findViewById(R.id.detail_lly);
            arrowView = (ImageView) view.findViewById(R.id.sanjiao_iv);
        }
    }
}
