/*
 * Backs a multi-choice ListView of report reasons that are loaded once from a string array
 * resource. A parallel boolean array holds each row's checked state: a row click flips its entry
 * and redraws the list, and getSelectedReasons reads both arrays together.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报原因列表：点一行勾选或取消勾选（可多选），getSelectedReasons 按列表顺序给出勾选的原因
 */
public class ReportReasonAdapter extends BaseAdapter {

    private final Context context;
    private final String[] reasons;
    /**
     * Same length as reasons and aligned index by index; all false at start and held only in
     * memory.
     */
    private final boolean[] checked;

    public ReportReasonAdapter(Context context) {
        this.context = context;
        this.reasons = context.getResources().getStringArray(R.array.report_reasons_views);
        this.checked = new boolean[reasons.length];
    }

    public String[] getSelectedReasons() {
        List<String> selected = new ArrayList<String>();
        // Walks in resource order, so with reasons A, B, C and only C and A checked the result is
        // [A, C]. With nothing checked it returns an empty array, not null.
        for (int i = 0; i < reasons.length; i++) {
            if (checked[i]) {
                selected.add(reasons[i]);
            }
        }
        return selected.toArray(new String[selected.size()]);
    }

    @Override
    public int getCount() {
        return reasons.length;
    }

    @Override
    public String getItem(int position) {
        return reasons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bank_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.bank_item_name)).setText(reasons[position]);
        // INVISIBLE keeps the check mark's space reserved. It is set on every call because
        // convertView may be a recycled row showing another position's state.
        convertView.findViewById(R.id.bank_item_check).setVisibility(checked[position] ? View.VISIBLE : View.INVISIBLE);
        // The listener is reattached on every getView so that a recycled row toggles the position
        // it now shows, captured from this call.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[position] = !checked[position];
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
