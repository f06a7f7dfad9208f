/*
 * Shows withdrawal records in a RecyclerView, grouped under month headers. groupByMonth walks the
 * records list and, before the first record of each month it has not seen yet, inserts a synthetic
 * ToCashRecordItem with isMouth set and mouthStr in "yyyy-MM" form. recordsByMonth remembers which
 * months already have a header. Positions index the combined list directly: onCreateViewHolder
 * picks the header layout for view type 15, and onBindViewHolder routes by holder class.
 * bindRecord formats date, amount and status, and for failed orders that have notes it adds an
 * icon and a tap that opens a notice dialog.
 */
package com.cn21.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.ToCashRecordItem;
import com.cn21.android.news.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashRecordAdapter extends BaseCardAdapter {
    private Context context;
    /**
     * Holds month headers and real records together in display order; every adapter position
     * indexes this list.
     */
    List<ToCashRecordItem> records = new ArrayList<>();
    /**
     * Maps a "yyyy-MM" key to that month's items, header first. A key being present is what stops
     * a second header from being inserted for that month.
     */
    Map<String, List<ToCashRecordItem>> recordsByMonth = new HashMap<>();

    @Override
    public BaseItemEntity getItem(int position) {
        return getRecord(position);
    }

    public CashRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public ToCashRecordItem getRecord(int pos) {
        // Out-of-range positions give null instead of throwing.
        if (records.size() > pos) {
            return records.get(pos);
        }
        return null;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /**
     * The passed list becomes the adapter's list, so the month headers are inserted into the
     * caller's own list. The map is cleared first so that every month gets a fresh header.
     */
    public void setRecords(List<ToCashRecordItem> records) {
        this.records = records;
        if(recordsByMonth!=null&&recordsByMonth.size()>0){
            recordsByMonth.clear();
        }
        groupByMonth(records);

        notifyDataSetChanged();
    }

    /**
     * The whole combined list is regrouped without clearing the map, so months that already have a
     * header get no second one. Only months that first appear in the new batch get a header.
     */
    public void addRecords(List<ToCashRecordItem> records) {
        this.records.addAll(records);
        groupByMonth(this.records);
        notifyDataSetChanged();
    }

    /**
     * Inserting into the list being iterated is intended, because the loop re-reads size() on
     * every pass. Trace with [a(Mar), b(Mar), c(Feb)]: at i=0 the header H(Mar) is inserted,
     * giving [H(Mar), a, b, c]. Then a and b join the Mar group at i=1 and i=2. At i=3, H(Feb) is
     * inserted before c, and c is grouped at i=4.
     */
    private void groupByMonth(List<ToCashRecordItem> records) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        for (int i = 0; i < records.size(); i++) {
            String key = sdf.format(records.get(i).updateTime);
            if (recordsByMonth.containsKey(key)) {
                List<ToCashRecordItem> itemList = recordsByMonth.get(key);
                itemList.add(records.get(i));
                recordsByMonth.put(key, itemList);
            } else {
                //每月第一条记录前插入月份标题
                if (!records.get(i).isMouth) {
                    ToCashRecordItem item = new ToCashRecordItem();
                    item.isMouth = true;
                    item.mouthStr = key;
                    Log.d("jdoe","mouthStr-->"+key);
                    this.records.add(i, item);
                    List<ToCashRecordItem> itemGroup = new ArrayList<>();
                    itemGroup.add(item);
                    recordsByMonth.put(key, itemGroup);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type of 15 gets the month header layout; every other type gets the record layout.
        if (viewType == 15) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.to_cash_record_group_item, parent, false);
            return new MonthHeaderHolder(headerView);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.to_cash_record_child_item, parent, false);
            return new RecordHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding goes by holder class, so each bind method casts only the holder type it knows
        // how to fill.
        if (holder instanceof MonthHeaderHolder) {
            bindMonthHeader(holder, position);
        } else {
            bindRecord(holder, position);
        }
    }


    private void bindMonthHeader(RecyclerView.ViewHolder holder, int position) {
        final ToCashRecordItem item = records.get(position);
        MonthHeaderHolder monthHeaderHolder = (MonthHeaderHolder) holder;
        if (item != null) {
            monthHeaderHolder.monthText.setText(item.mouthStr);
        }
    }

    private void bindRecord(RecyclerView.ViewHolder holder, int position) {
        final ToCashRecordItem record = records.get(position);
        RecordHolder recordHolder = (RecordHolder) holder;
        if (record != null) {
            recordHolder.titleText.setText(record.title);
            // The record date is shown as month and day, for example 03月15日.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("MM月dd日");
            String date = sdf.format(record.updateTime);
            recordHolder.dateText.setText(date);
            // Non-positive amounts show a bare "0" with no currency sign. Positive ones are cast
            // to int before AppUtils.formatMoney.
            if (record.wdAmount > 0) {
                recordHolder.amountText.setText("¥" + AppUtils.formatMoney((int) record.wdAmount));
            } else {
                recordHolder.amountText.setText("0");
            }
            // Holders are recycled, so any failure icon and click handler left by an earlier row
            // are cleared before the status is bound.
            recordHolder.statusText.setCompoundDrawables(null, null, null, null);
            recordHolder.childLayout.setOnClickListener(null);
            if (record.orderStatus == 2) {
                recordHolder.statusText.setText(record.orderStatusMsg);
                recordHolder.statusText.setTextColor(Color.parseColor("#999999"));
            } else {

                //-1和3状态以红色显示
                if (record.orderStatus == -1 || record.orderStatus == 3) {
                    // setCompoundDrawables draws a drawable only within its bounds, so the bounds
                    // are set to the icon's own minimum size first.
                    Drawable drawableright = context.getResources().getDrawable(R.mipmap.icon_fail_tip);
                    drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());

                    recordHolder.statusText.setText(record.orderStatusMsg);
                    recordHolder.statusText.setTextColor(Color.parseColor("#FE0404"));
                    //note空值不显示
                    if (!TextUtils.isEmpty(record.notes)) {
                        recordHolder.statusText.setCompoundDrawables(null, null, drawableright, null);
                        // The tap handler casts the context to Activity, so this adapter must be
                        // built with an Activity when failed records can carry notes.
                        recordHolder.childLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showNoticeDialog((Activity) context, record.notes, record.orderStatusMsg);
                            }
                        });
                    }

                } else {

                    recordHolder.statusText.setText(record.orderStatusMsg);
                    recordHolder.statusText.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    }

    /**
     * Shows the notes in a dialog titled with the status message and a single 确定 button;
     * confirming and cancelling both just dismiss it.
     */
    private static void showNoticeDialog(Activity activity, final String msg, String title) {
        final UnsubscribeDialog dialog = new UnsubscribeDialog(activity, title, msg, "确定", true, false);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        private TextView amountText;
        private TextView dateText;
        private TextView statusText;
        private TextView titleText;
        private RelativeLayout childLayout;

        public RecordHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.cash_amount_tv);
            dateText = (TextView) itemView.findViewById(R.id.update_time_tv);
            statusText = (TextView) itemView.findViewById(R.id.order_status_tv);
            titleText = (TextView) itemView.findViewById(R.id.record_title_tv);
            childLayout = (RelativeLayout) itemView.findViewById(R.id.child_item_rly);
        }
    }

    class MonthHeaderHolder extends RecyclerView.ViewHolder {
        TextView monthText;

        public MonthHeaderHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.month_tv);
        }
    }
}
