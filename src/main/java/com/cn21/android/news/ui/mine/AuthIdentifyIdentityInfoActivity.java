/*
 * Collects the user's real name and ID number, validates them, asks for confirmation in a dialog
 * and submits them through mNewsApi. On success it stores the returned status and opens
 * AuthIdentifyIdCardActivity, passing both values as the "realName" and "idCardNum" extras that
 * screen reads. Like that screen, it listens for AuthEvent while attached and finishes on it, so
 * the result screen's event closes every step at once.
 */
package com.cn21.android.news.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.callback.ResponseCallback;
import com.cn21.android.news.utils.ActivityUtil;
import com.cn21.android.news.utils.ImageUtil;
import com.cn21.android.news.utils.RequestParamUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.squareup.otto.Subscribe;
import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class AuthIdentifyIdentityInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView idCardNumView;

    private ProgressDialog progressDialog;

    private Call<IDCardInfoV2Entity> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identify_identity_info);
        initToolbar();
        bindViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        if(!isFinishing()) {
            finish();
        }
    }

    private void initToolbar() {
        ToolBarView toolbar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCenterTitleTxt("填写实名信息");
        toolbar.setRightTxtVisibility(View.GONE);
        toolbar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onCenterClick() {
            }
        });
    }

    private void bindViews() {
        nameView = (TextView) this.findViewById(R.id.real_name);
        idCardNumView = (TextView) this.findViewById(R.id.id_card_num);

        this.findViewById(R.id.auth_identify_submit_identity_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_identify_submit_identity_info:
                String realName = nameView.getText().toString();
                String idCardNum = idCardNumView.getText().toString();
                // The checks run in order: an empty or whitespace-only name, then the number, then
                // the format check in ImageUtil.isValidIdCard. Each failure shows its own toast
                // and sends nothing.
                if (TextUtils.isEmpty(realName) || realName.trim().length() == 0) {
                    ToastUtil.show(this, getResources().getString(R.string.name_cant_null));
                    return;
                }
                if (TextUtils.isEmpty(idCardNum) || idCardNum.trim().length() == 0) {
                    ToastUtil.show(this, getResources().getString(R.string.id_card_num_cant_null));
                    return;
                }
                if (!ImageUtil.isValidIdCard(idCardNum)) {
                    ToastUtil.show(this, getResources().getString(R.string.id_card_num_false));
                } else {
                    // The values are captured now and passed into the dialog's listener, so edits
                    // made while the dialog is open don't change what is submitted.
                    showConfirmDialog(getResources().getString(R.string.submit_auth_info_tip), realName, idCardNum);
                }
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog(String title, final String realName, final String idCardNum) {
        // Confirm ("提交") closes the dialog and submits; cancel ("修改") only closes it, leaving the
        // fields for editing.
        final UnsubscribeDialog dialog = new UnsubscribeDialog(AuthIdentifyIdentityInfoActivity.this, title,
                "", "提交", "修改", true, true, true);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                submitIdentity(realName, idCardNum);
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void submitIdentity(final String realName, final String idCardNum) {
        showProgressDialog();
        String openId = UserInfoUtil.getOpenId();

        Map<String, String> params = new HashMap<>();
        // The current time in milliseconds goes in as a string alongside the open id, the name and
        // the number.
        params.put("timestamp", ""+System.currentTimeMillis());
        params.put("openid", openId);
        params.put("realname", realName);
        params.put("identityNum", idCardNum);
        request = mNewsApi.submitIdentityInfo(RequestParamUtil.buildParams(this, params));
        request.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                onSubmitResult((IDCardInfoV2Entity) response);
            }

            public void onSubmitResult(IDCardInfoV2Entity idCardInfoEntity) {
                // Forwards the response together with the values this request was built from,
                // which become the extras of the next screen.
                AuthIdentifyIdentityInfoActivity.this.onSubmitResult(idCardInfoEntity, realName, idCardNum);
            }

            @Override
            public void onFailure() {
                onSubmitFailure();
            }
        });
    }

    public void onSubmitFailure() {
        if(!isFinishing()) {
            dismissProgressDialog();
            ToastUtil.show(this, getResources().getString(R.string.submit_fail));
        }
    }

    public void onSubmitResult(IDCardInfoV2Entity idCardInfoEntity, String realName, String idCardNum) {
        // Skips UI work when the activity is already closing.
        if(!isFinishing()) {
            dismissProgressDialog();
            if(idCardInfoEntity != null && idCardInfoEntity.succeed()) {
                // Any succeed() response moves on and stores the status whatever its value; the
                // status 1 or 2 check happens only after the card photo step.
                UserInfoUtil.saveIdentityStatus(idCardInfoEntity.status);
                Bundle bundle = new Bundle();
                bundle.putString("realName", realName);
                bundle.putString("idCardNum", idCardNum);
                ActivityUtil.startActivityWithBundle(this, AuthIdentifyIdCardActivity.class, bundle);
            } else {
                if (idCardInfoEntity != null) {
                    // A failed response with a body shows its msg; a null response shows the
                    // generic failure text.
                    ToastUtil.show(this, idCardInfoEntity.msg);
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.submit_fail));
                }
            }
        }
    }

    private void showProgressDialog() {
        // A new spinner is built on each submit, and it is cancelable, so back hides it without
        // stopping the request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.common_waiting));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
