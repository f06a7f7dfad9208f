/*
 * Plain ListView adapter over a caller-owned list of BankEntity. Each row shows the bank name and
 * a check mark driven by the entity's isChecked flag, so changing the selection means updating
 * those flags and refreshing the adapter.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BankEntity;

import java.util.List;

/**
 * 开户银行列表：每行显示银行名，当前选中的银行后面显示勾
 */
public class BankListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so the caller's edits show after notifyDataSetChanged. It
     * must not be null, since getCount calls size on it.
     */
    private final List<BankEntity> banks;

    public BankListAdapter(Context context, List<BankEntity> banks) {
        this.context = context;
        this.banks = banks;
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public BankEntity getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bank_list_item, parent, false);
        }
        BankEntity bank = banks.get(position);
        ((TextView) convertView.findViewById(R.id.bank_item_name)).setText(bank.name);
        // INVISIBLE rather than GONE keeps the check's space reserved. The visibility is set both
        // ways because a recycled row carries its last state.
        convertView.findViewById(R.id.bank_item_check).setVisibility(bank.isChecked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
