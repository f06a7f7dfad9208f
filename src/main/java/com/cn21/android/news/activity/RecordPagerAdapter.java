/*
 * Supplies the fragments of the income record pager.
 */
package com.cn21.android.news.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn21.android.news.ui.mine.profit.CashRecordFragment;
import com.cn21.android.news.ui.mine.profit.IncomeRecordFragment;

/**
 * 收益记录页的两页：收益明细、提现记录
 */
public class RecordPagerAdapter extends FragmentPagerAdapter {

    public RecordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives IncomeRecordFragment, and every other position gives
        // CashRecordFragment. FragmentPagerAdapter calls getItem only when it holds no fragment
        // for a position, so each call builds a new instance.
        if (position == 0) {
            return new IncomeRecordFragment();
        }
        return new CashRecordFragment();
    }

    @Override
    public int getCount() {
        // This count must match the two cases that getItem tells apart.
        return 2;
    }
}
