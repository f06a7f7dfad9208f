/*
 * Lets the user edit their account signature and submit it to the server. onCreate inflates the
 * layout, stores the context and calls initViews. initViews wires the toolbar, attaches a watcher
 * that caps input at 200 characters and shows how many are left, and pre-fills the saved
 * signature. The toolbar's right button calls submitSignature, which sends the trimmed text with
 * the open id through an asynchronous updateUser call. Its callbacks route to onSignFailed or
 * onSignResponse, which act only while the activity is not finishing and save the signature
 * locally only after the server reports success.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

public class SignChangeActivity extends BaseActivity2 {
    private Context context;
    private ToolBarView toolBar;
    TextView counterView;
    EditText editText;
    /**
     * Holds the pending update request and is replaced on each submission.
     */
    private retrofit2.Call<BaseEntity> signRequest;

    /**
     * Used both to truncate the input and to compute the remaining-character count.
     */
    private final int maxLength = 200;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() >= 0) {
                int length;
                if (s.length() > maxLength) {
                    // Deleting from the Editable inside afterTextChanged fires this watcher again
                    // with the shortened text; pasting 230 characters removes the last 30, leaving
                    // exactly 200.
                    s.delete(maxLength, s.length());
                }
                // Reads the field length after any truncation, so the counter does not drop below
                // zero; 150 typed characters show 50.
                length = maxLength - editText.length();
                counterView.setText(length + "");
            }
        }
    };

    private void initViews() {
        initToolBar();
        counterView = (TextView) findViewById(R.id.numberWorldLimitTextView);
        editText = (EditText) findViewById(R.id.condentEdt);
        // The watcher is attached before setText, so the pre-filled signature also updates the
        // counter.
        editText.addTextChangedListener(textWatcher);
        String signature = AccountUtils.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            editText.setText(signature);
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.sign_edit_txt));
        toolBar.setRightTxt(getResources().getString(R.string.submit_txt));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                submitSignature();
            }
        });
    }

    final void submitSignature() {
        // This trimmed value is both sent and later saved locally, so the stored and submitted
        // signatures match.
        final String signature = editText.getText().toString().trim();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork();
        } else {
            // The dialog opened here is dismissed in onSignFailed or onSignResponse.
            showProgressDialog();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("openid", AccountUtils.getOpenId());
            requestMap.put("signature", signature);
            signRequest = ApiService.updateUser(RequestParamUtils.buildParams(context, requestMap));
            signRequest.enqueue(new ApiCallback<BaseEntity>() {
                              @Override
                              public void onError() {
                                  onSignFailed();
                              }

                              @Override
                              public void onSuccess(BaseEntity response) {
                                  onSignResponse(response, signature);
                              }
                          }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_change);
        context = this;
        initViews();
    }

    public void onSignFailed() {
        // A callback can arrive after the page has started closing; in that case no dialog or
        // toast is touched.
        if (!isFinishing()) {
            dismissProgressDialog();
            ToastUtils.show(context, "简介修改失败");
        }
    }

    public void onSignResponse(BaseEntity response, String modifiedSignature) {
        if (!isFinishing()) {
            dismissProgressDialog();
            if (response != null) {
                if (response.succeed()) {
                    ToastUtils.show(context, "简介修改成功");
                    // The local copy changes only after the server accepts the update, so a failed
                    // or rejected request keeps the previous signature.
                    AccountUtils.setSignature(modifiedSignature);
                    closePage();
                } else {
                    // On a server-side rejection the toast shows the message carried in the
                    // response.
                    ToastUtils.show(context, response.msg);
                }
            } else {
                ToastUtils.show(context, "简介修改失败");
            }
        }
    }
}
