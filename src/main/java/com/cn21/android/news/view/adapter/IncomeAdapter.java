/*
 * Maps the names its screen calls onto the inherited detail-list adapter. addHeader, setData and
 * getSectionInfo forward to the parent's setHeader, setItems and hasHeader, and keep no state of
 * their own.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.adapter.IncomeDetailAdapter;
import com.cn21.android.news.model.IncomeDetailEntity;

import java.util.List;

/**
 * 收入明细列表(activity.ProfitDetailActivity): 行与 {@link IncomeDetailAdapter} 相同, 顶部一个日期头部。
 */
public class IncomeAdapter extends IncomeDetailAdapter {

    public IncomeAdapter(Context context) {
        super(context);
    }

    public void addHeader(RecyclerView.ViewHolder holder) {
        setHeader(holder);
    }

    public void setData(List<IncomeDetailEntity> list) {
        setItems(list);
    }

    /** 有头部时头部下不画分割线 */
    public boolean getSectionInfo() {
        return hasHeader();
    }
}
