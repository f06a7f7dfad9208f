/*
 * Withdrawal record list paged through FooterListAdapter, where one row layout serves both month
 * separators and records. The item's isMouth flag picks which half of the layout is shown. New
 * pages arrive through appendData, and the footer shows the load state.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ToCashRecordItem;
import com.cn21.android.news.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 提现记录：月份行只显示月份；记录行显示标题、金额（分，显示为元）、时间和处理状态；底部为加载状态
 */
public class CashRecordAdapter extends FooterListAdapter<ToCashRecordItem> {

    public CashRecordAdapter(Context context) {
        super(context);
    }

    public void appendData(List<ToCashRecordItem> records) {
        addData(records);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_cash_record_item, parent, false);
        // Anonymous subclass because RecyclerView.ViewHolder is abstract; views are looked up
        // again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ToCashRecordItem item) {
        View itemView = holder.itemView;
        TextView monthText = (TextView) itemView.findViewById(R.id.cash_record_month);
        View recordLayout = itemView.findViewById(R.id.cash_record_layout);
        // Month rows show only mouthStr and return before any record field is read.
        if (item.isMouth) {
            monthText.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            monthText.setText(item.mouthStr);
            return;
        }
        // Both visibilities are set again because a recycled holder may last have shown a month
        // row.
        monthText.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.cash_record_title)).setText(item.title);
        ((TextView) itemView.findViewById(R.id.cash_record_amount)).setText("¥" + AppUtils.formatMoney((int) item.wdAmount));
        ((TextView) itemView.findViewById(R.id.cash_record_time)).setText(
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(item.createTime)));
        ((TextView) itemView.findViewById(R.id.cash_record_status)).setText(item.orderStatusMsg);
    }
}
