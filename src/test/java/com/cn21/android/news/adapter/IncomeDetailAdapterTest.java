/*
 * Creates and binds IncomeDetailAdapter view holders by hand and reads back their texts. Amounts
 * are whole cents shown as yuan with two decimals, except zero, which shows as ¥0. The typed
 * amounts in detail fill the two type fields in order. An empty detail hides the detail area and
 * the sanjiao_iv view.
 */
package com.cn21.android.news.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.IncomeDetailEntity;
import com.cn21.android.news.model.IncomeTypeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * No RecyclerView is used here. Each holder is created with the view type the adapter reports for
 * its position, then bound directly.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeDetailAdapterTest {

    private static IncomeTypeEntity type(String name, int amount) {
        IncomeTypeEntity t = new IncomeTypeEntity();
        t.typeName = name;
        t.amount = amount;
        return t;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowShowsItsTotalAndBothTypedAmountsWithZeroAsPlainZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IncomeDetailAdapter adapter = new IncomeDetailAdapter(activity);
        IncomeDetailEntity split = new IncomeDetailEntity();
        split.title = "一篇文章";
        // 1234 cents shows as ¥12.34, both as the total and as the first typed amount.
        split.totalAmount = 1234;
        split.detail.add(type("阅读", 1234));
        // A zero typed amount shows as ¥0, with no decimals.
        split.detail.add(type("打赏", 0));
        IncomeDetailEntity plain = new IncomeDetailEntity();
        plain.title = "关注一位作者";
        // 50 cents shows as ¥0.50, keeping the leading zero. detail is left empty, so this row's
        // detail area is gone.
        plain.totalAmount = 50;
        List<IncomeDetailEntity> items = new ArrayList<>();
        items.add(split);
        items.add(plain);
        adapter.setItems(items);
        assertEquals(2, adapter.getItemCount());

        // Used only as the parent for inflation; the holders are never attached to it.
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(first, 0);
        assertEquals("一篇文章", text(first, R.id.title_tv));
        assertEquals("¥12.34", text(first, R.id.cash_amount_tv));
        assertEquals("阅读:¥12.34", text(first, R.id.type_tv1));
        assertEquals("打赏:¥0", text(first, R.id.type_tv2));
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.detail_lly).getVisibility());

        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(second, 1);
        assertEquals("¥0.50", text(second, R.id.cash_amount_tv));
        assertEquals(View.GONE, second.itemView.findViewById(R.id.detail_lly).getVisibility());
        assertEquals(View.GONE, second.itemView.findViewById(R.id.sanjiao_iv).getVisibility());
    }

    @Test
    public void aRowWithOneTypedAmountShowsItAndLeavesTheSecondEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IncomeDetailAdapter adapter = new IncomeDetailAdapter(activity);
        IncomeDetailEntity one = new IncomeDetailEntity();
        one.title = "一篇文章";
        one.totalAmount = 300;
        one.detail.add(type("阅读", 300));
        List<IncomeDetailEntity> items = new ArrayList<>();
        items.add(one);
        adapter.setItems(items);

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("阅读:¥3.00", text(row, R.id.type_tv1));
        // With only one typed amount, the second type field is set to an empty string.
        assertEquals("", text(row, R.id.type_tv2));
    }
}
