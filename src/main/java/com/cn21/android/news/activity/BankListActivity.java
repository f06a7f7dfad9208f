/*
 * Lists the bank names from the banks_list string array and marks the one equal to
 * AccountStore.getBankName() as checked. Tapping a row saves that name with
 * AccountStore.saveBankName and returns it to the caller as the "bank_name" extra with result code
 * 304. It then closes the list.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.AccountStore;
import com.cn21.android.news.model.BankEntity;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.BankListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity {

    private ListView bankListView;
    private List<BankEntity> bankList;
    BankListAdapter bankAdapter;
    private ToolBarView toolBar;

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.bank_wallet_bank_list));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                closeActivity();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Builds one BankEntity per array entry. The match is exact string equality, so any entry
     * equal to the saved name starts checked. For example, if the saved name equals the third
     * entry, only that row is checked.
     */
    private void initBankList() {
        bankList = new ArrayList<BankEntity>();
        String[] bankNames = getResources().getStringArray(R.array.banks_list);
        String currentCheckBank = AccountStore.getBankName();

        for (String bank : bankNames) {
            BankEntity entity = new BankEntity();
            entity.name = bank;
            entity.isChecked = false;
            if (currentCheckBank.equals(bank)) {
                entity.isChecked = true;
            }
            bankList.add(entity);
        }

        bankAdapter = new BankListAdapter(this, bankList);
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankEntity entity = bankAdapter.getItem(position);
                entity.isChecked = true;
                AccountStore.saveBankName(entity.name);
                // The result reuses the launching intent with "bank_name" added. The caller must
                // check for code 304 to read it.
                setResult(304, getIntent().putExtra("bank_name", entity.name));
                bankAdapter.notifyDataSetChanged();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list);

        // The list view must be looked up before initBankList, which sets its adapter and item
        // click listener.
        bankListView = (ListView) findViewById(R.id.listview_bank);
        initToolBar();

        initBankList();
    }
}
