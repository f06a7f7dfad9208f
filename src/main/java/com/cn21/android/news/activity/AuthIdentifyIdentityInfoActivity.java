/*
 * Collects a real name and an identity number, checks them, asks for confirmation, submits them,
 * and on success opens AuthIdentifyIdCardActivity with both values as extras. A click runs the
 * field checks and shows the confirm dialog; its positive button calls submitIdentity, whose
 * callback goes to handleVerifyResult or onRequestFailed. The name and number travel inside the
 * listener and callback objects rather than in fields, so the values submitted are the ones that
 * were checked. Posting an AuthEvent on the bus finishes this screen.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

public class AuthIdentifyIdentityInfoActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private TextView nameView;
    private TextView idCardNumView;
    private retrofit2.Call<IDCardInfoV2Entity> request;

    /**
     * A non-Activity context makes the cast throw, and the catch then starts the intent directly
     * on the context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthIdentifyIdentityInfoActivity.class);
        try {
            ActivityUtils.startIntent((Activity) context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authidentify_info);
        initToolBar();
        initViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    private void initToolBar() {
        ToolBarView toolBarView = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBarView);
        toolBarView.setCenterTitleTxt("填写实名信息");
        toolBarView.setRightTxtVisibility(View.GONE);
        toolBarView.setClickListener(new ToolBarBackListener(this));
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.auth_identify_info_name);
        idCardNumView = (TextView) findViewById(R.id.auth_identify_info_idcardnum);
        findViewById(R.id.auth_identify_info_submit).setOnClickListener(this);
    }

    /**
     * Adds a millisecond timestamp next to openid, name and number. The call is kept in request,
     * and its response is routed through a SubmitIdentityCallback carrying the same name and
     * number.
     */
    void submitIdentity(final String name, final String idCardNum) {
        showProgressDialog();
        String openId = AccountUtils.getOpenId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("openid", openId);
        params.put("realname", name);
        params.put("identityNum", idCardNum);
        request = apiService.submitIdentityInfo(RequestParamUtils.buildParams(this, params));
        request.enqueue(new SubmitIdentityCallback(this, name, idCardNum));
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.dialog_waiting_text));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing while finishing; otherwise it dismisses the spinner and shows the generic
     * failure toast.
     */
    public void onRequestFailed() {
        if (isFinishing()) {
            return;
        } else {
            dismissProgressDialog();
            ToastUtils.show(this, getResources().getString(R.string.request_failed_tips));
            return;
        }
    }

    /**
     * Once succeed() holds, any status is stored through AccountUtils and the photo step is
     * opened; a failure shows the server's msg when a body exists, or the generic toast for a null
     * body. This screen stays open until an AuthEvent arrives.
     */
    public void handleVerifyResult(IDCardInfoV2Entity cardInfo, String name, String idCardNum) {
        if (isFinishing()) return;
        dismissProgressDialog();
        if (cardInfo == null || !cardInfo.succeed()) {
            if (cardInfo != null) {
                ToastUtils.show(this, cardInfo.msg);
            } else {
                ToastUtils.show(this, getResources().getString(R.string.request_failed_tips));
            }
            return;
        }
        AccountUtils.setAuthStatus(cardInfo.status);
        Bundle extras = new Bundle();
        extras.putString("realName", name);
        extras.putString("idCardNum", idCardNum);
        ActivityUtils.startActivityWithExtras(this, AuthIdentifyIdCardActivity.class, extras);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_identify_info_submit: {
                String name = nameView.getText().toString();
                String idCardNum = idCardNumView.getText().toString();

                // isEmpty catches null and "", and the trim check rejects whitespace-only input
                // such as "  ". The untrimmed text is what gets submitted. The checks run in
                // order, and the first failure shows its toast and stops.
                if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
                    ToastUtils.show(this, getResources().getString(R.string.auth_identify_realname_tips));
                    return;
                }

                if (TextUtils.isEmpty(idCardNum) || idCardNum.trim().length() == 0) {
                    ToastUtils.show(this, getResources().getString(R.string.auth_identify_idcardnum_tips));
                    return;
                }

                if (!DisplayUtils.isValidIdCardNum(idCardNum)) {
                    ToastUtils.show(this, getResources().getString(R.string.auth_identify_idcardnum_illegal));
                    return;
                }

                // Nothing is sent yet; submission waits for the dialog's positive button.
                showConfirmDialog(getResources().getString(R.string.auth_identity_info_confirm_msg), name, idCardNum);

                break;
            }
        }
    }

    /**
     * The positive button submits the checked values; the negative button only dismisses, so the
     * fields can be edited.
     */
    private void showConfirmDialog(String msg, final String name, final String idCardNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        builder.setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.btn_true),
                        new ConfirmClickListener(this, name, idCardNum))
                .setNegativeButton("修改", new ModifyClickListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @com.squareup.otto.Subscribe
    public void onAuthEvent(AuthEvent event) {
        if (isFinishing()) return;
        finish();
    }

    static class ToolBarBackListener implements ToolBarListener {

        final AuthIdentifyIdentityInfoActivity activity;

        ToolBarBackListener(AuthIdentifyIdentityInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLeftClick() {
            activity.goBack();
        }

        @Override
        public void onRightClick() {
        }

        @Override
        public void onTitleClick() {
        }
    }

    /**
     * Only dismisses the dialog, leaving both fields as typed.
     */
    static class ModifyClickListener
        implements android.content.DialogInterface.OnClickListener {

        final AuthIdentifyIdentityInfoActivity activity;

        ModifyClickListener(AuthIdentifyIdentityInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Carries the name and number captured when the checks passed, so edits made while the dialog
     * is open do not change what is submitted.
     */
    static class ConfirmClickListener
        implements android.content.DialogInterface.OnClickListener {

        final AuthIdentifyIdentityInfoActivity activity;
        final String name;
        final String idCardNum;

        ConfirmClickListener(AuthIdentifyIdentityInfoActivity activity, String name,
            String idCardNum) {
            this.activity = activity;
            this.name = name;
            this.idCardNum = idCardNum;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.submitIdentity(name, idCardNum);
        }
    }

    /**
     * Keeps the submitted name and number so that, on success, handleVerifyResult can pass them on
     * as extras; failure goes to onRequestFailed.
     */
    static class SubmitIdentityCallback extends ApiCallback<IDCardInfoV2Entity> {

        final AuthIdentifyIdentityInfoActivity activity;

        final String name;

        final String idCardNum;

        SubmitIdentityCallback(AuthIdentifyIdentityInfoActivity activity, String name,
            String idCardNum) {
            this.activity = activity;
            this.name = name;
            this.idCardNum = idCardNum;
        }

        @Override
        public void onFailure() {
            activity.onRequestFailed();
        }

        @Override
        public void onSuccess(IDCardInfoV2Entity cardInfo) {
            activity.handleVerifyResult(cardInfo, name, idCardNum);
        }
    }
}
