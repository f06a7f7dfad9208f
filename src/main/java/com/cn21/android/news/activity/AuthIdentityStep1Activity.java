/*
 * Collects a real name and an ID card number, checks them in submit(), and when both pass opens
 * AuthIdentityStep2Activity with the two values as the "real_name" and "id_card_num" extras. This
 * screen stays open behind step 2. It closes itself only when finishReceiver gets the step-1
 * finish broadcast, which AuthIdentityStep2Activity sends after the server accepts the submission.
 * The receiver is registered in onCreate and unregistered in onDestroy, so those two calls must
 * stay paired.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.android.news.R;
import com.cn21.android.news.util.BankIconHelper;
import com.cn21.android.news.util.IntentHelper;
import com.cn21.android.news.utils.LogUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import org.apache.http.message.BasicNameValuePair;

public class AuthIdentityStep1Activity extends BaseActivity {
    private static final String TAG = AuthIdentityStep1Activity.class.getSimpleName();

    private Button nextButton;
    private EditText realNameEdit;
    private EditText idCardEdit;
    private ToolBarView toolBar;
    /**
     * Application context, set in onCreate and used only for the validation toasts in submit().
     */
    private Context context;
    /**
     * Shared click handler: each click is first passed to UiEventCollector, then dispatched on the
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiEventCollector.callOnClick(v);
            switch (v.getId()) {
                case R.id.auth_btn_next:
                    submit();
                    break;
                case R.id.auth_tv_apply:
                    IntentHelper.startActivity(AuthIdentityStep1Activity.this, AuthIdentityStep2Activity.class);
                    break;
            }
        }
    };

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.nav_auth));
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
     * The checks run in a fixed order and stop at the first failure, showing one toast: empty
     * name, then empty ID, then ID format via BankIconHelper.isValidIdCard. Trimming is used only
     * for the emptiness tests. The untrimmed strings are what get validated and forwarded, so a
     * name typed as "  A " is passed on with its spaces. For example, a blank name with a bad ID
     * shows only the name toast.
     */
    final void submit() {

        String realName = realNameEdit.getText().toString();
        String idCardNum = idCardEdit.getText().toString();

        if (realName.trim().length() == 0) {
            ToastUtil.show(context, getResources().getString(R.string.auth_identity_step2_realname_hint));
        } else if (idCardNum.trim().length() == 0) {
            ToastUtil.show(context, getResources().getString(R.string.auth_identity_step2_id_card_num_hint));
        } else if (!BankIconHelper.isValidIdCard(idCardNum)) {
            ToastUtil.show(context, getResources().getString(R.string.auth_identity_step2_invalid_id_card_hint));
        } else {
            IntentHelper.startActivity(AuthIdentityStep1Activity.this, AuthIdentityStep2Activity.class,
                    new BasicNameValuePair("real_name", realName),
                    new BasicNameValuePair("id_card_num", idCardNum));
        }
    }

    /**
     * Closes this screen when step 2 reports success, so going back from step 3 skips the form
     * that was already submitted. The action string must match both the one step 2 sends and the
     * filter registered in onCreate.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cn21.android.new.finish.auth_step1.broadcast".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_identity_step1);

        context = getApplicationContext();

        initToolBar();

        nextButton = (Button) findViewById(R.id.auth_btn_next);
        nextButton.setText(getResources().getString(R.string.auth_btn_next_with_arrow));
        nextButton.setOnClickListener(clickListener);

        idCardEdit = (EditText) findViewById(R.id.auth_edit_identity);
        realNameEdit = (EditText) findViewById(R.id.auth_edit_real_name);

        // Must stay matched by the unregisterReceiver call in onDestroy. Without the unregister
        // the receiver leaks. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(finishReceiver, new IntentFilter("com.cn21.android.new.finish.auth_step1.broadcast"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy-->");
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause-->");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume-->");
    }

}
