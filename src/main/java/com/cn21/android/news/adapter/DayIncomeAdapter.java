/*
 * Shows day-by-day income as one list split into months, with a header row ahead of each month's
 * days. setItems and appendItems hand a flat list of day entries to groupByMonth. That method
 * inserts header entries into the same list in place and records each month's entries in
 * monthGroups, keyed by the "yyyy-MM" text of distDate. Binding reads items at the index that
 * getRealPosition gives. A header binds only its month text, while a day row shows its date and
 * amount and opens ProfitDetailActivity for that day when tapped.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.DayIncomeEntity;
import com.cn21.android.news.ui.mine.ProfitDetailActivity;
import com.cn21.android.news.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayIncomeAdapter extends BaseCardAdapter {
    /**
     * Rows in display order; once groupByMonth has run, each header entry (isMouth true) sits
     * right before the days of its month.
     */
    List<DayIncomeEntity> items = new ArrayList<>();
    /**
     * Maps month text to that month's header and day entries; it is only used to decide when a new
     * header is needed and is never read while binding.
     */
    Map<String, List<DayIncomeEntity>> monthGroups = new HashMap<>();

    @Override
    public BaseItemEntity getItem(int position) {
        return getDayItem(position);
    }

    public DayIncomeAdapter(Context context) {
        super(context);
    }

    public DayIncomeEntity getDayItem(int position) {
        // Returns null for any position at or past the end instead of throwing.
        return items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<DayIncomeEntity> items) {
        // The caller's list is kept, not copied, so the headers inserted below also appear in it,
        // and it must support add at an index.
        this.items = items;
        if (monthGroups != null && monthGroups.size() > 0) {
            // Cleared so every month of the new list gets a fresh header.
            monthGroups.clear();
        }
        //按月分组
        groupByMonth(this.items);
        notifyDataSetChanged();
    }

    public void appendItems(List<DayIncomeEntity> items) {
        this.items.addAll(items);
        // The whole list is regrouped while monthGroups is kept, so a month already present gets
        // no second header, but appended days of a new month do get one.
        groupByMonth(this.items);
        notifyDataSetChanged();
    }

    /**
     * Walks the list once and inserts a header before the first day of each month not yet in
     * monthGroups; the loop rereads items.size(), so it reaches rows shifted by an insert. For
     * days A and B in one month and C in the next: i=0 inserts header HA, giving [HA, A, B, C];
     * i=1 and i=2 add A and B to that month; i=3 inserts HC before C, giving [HA, A, B, HC, C];
     * i=4 adds C, and the loop ends at size 5.
     */
    private void groupByMonth(List<DayIncomeEntity> items) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        for (int i = 0; i < items.size(); i++) {
            String date = df.format(items.get(i).distDate);
            if (monthGroups.containsKey(date)) {
                List<DayIncomeEntity> entities = monthGroups.get(date);
                entities.add(items.get(i));
                monthGroups.put(date, entities);
            } else {
                // An entry already flagged as a header, whose month is not in the map, is left as
                // it is, and no group is made for it.
                if (!items.get(i).isMouth) {
                    DayIncomeEntity headerEntity = new DayIncomeEntity();
                    headerEntity.isMouth = true;
                    headerEntity.mouthStr = date;
                    // Inserting at i pushes the current day to i + 1, where the next pass adds it
                    // to the group just created.
                    this.items.add(i, headerEntity);
                    List<DayIncomeEntity> entities = new ArrayList<>();
                    entities.add(headerEntity);
                    monthGroups.put(date, entities);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // viewType 15 selects the month header layout; every other value gets the day row layout.
        if (viewType == 15) {
            view = LayoutInflater.from(mContext).inflate(R.layout.to_cash_record_group_item, parent, false);
            holder = new MonthViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.profit_record_child_item, parent, false);
            holder = new DayViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MonthViewHolder) {
            bindMonthHeader(holder, position);
        } else {
            bindDayItem(holder, position);
        }
    }

    private void bindMonthHeader(RecyclerView.ViewHolder holder, int position) {
        int newPosition = getRealPosition(position);
        final DayIncomeEntity entity = items.get(newPosition);
        MonthViewHolder viewHolder = (MonthViewHolder) holder;
        if (entity != null) {
            viewHolder.monthView.setText(entity.mouthStr);
        }
    }

    private void bindDayItem(RecyclerView.ViewHolder holder, int position) {
        int newPosition = getRealPosition(position);
        final DayIncomeEntity entity = items.get(newPosition);
        DayViewHolder viewHolder = (DayViewHolder) holder;
        if (entity != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            String time = simpleDateFormat.format(entity.distDate);
            viewHolder.timeView.setText(time);
            double amount = entity.totalAmount;
            // Zero or negative totals show a plain "0" without the currency sign; positive totals
            // are cut to a whole number before formatting, so 12.7 is passed as 12.
            if (amount > 0) {
                viewHolder.amountView.setText("¥" + AppUtils.formatMoney((int) amount));
            } else {
                viewHolder.amountView.setText("0");
            }

            viewHolder.statusView.setText("明细");
            viewHolder.statusView.setTextColor(Color.parseColor("#ee6832"));

            // The listener is set again on every bind, so a recycled row opens the day it now
            // shows, passing that day's distDate as text.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfitDetailActivity.start(mContext, entity.distDate + "");
                }
            });

        }
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthView;

        public MonthViewHolder(View view) {
            super(view);
            monthView = (TextView) view.findViewById(R.id.month_tv);
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView amountView, timeView;
        private TextView statusView;
        private RelativeLayout itemLayout;

        public DayViewHolder(View view) {
            super(view);
            amountView = (TextView) view.findViewById(R.id.cash_amount_tv);
            timeView = (TextView) view.findViewById(R.id.update_time_tv);
            statusView = (TextView) view.findViewById(R.id.order_status_tv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.child_item_rly);
            itemLayout.setBackgroundResource(R.drawable.main_article_item_bg_selector);
        }
    }

}
