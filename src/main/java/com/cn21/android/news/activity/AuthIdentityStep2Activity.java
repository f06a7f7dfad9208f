/*
 * Runs the second step of identity verification: the user picks front and back photos of the ID
 * card, and submit() uploads both, then posts the name, ID number and returned image URLs to the
 * server. Photos are chosen in SelectPicFromActivity and come back through photoReceiver, which
 * hands the file path to setPhotoView. Only a path that decodes to a bitmap is kept in
 * frontPhotoPath or backPhotoPath. submit() needs both paths and runs ImageUploader, then
 * uploadAuth, with one progress dialog spanning both network calls. On success it broadcasts the
 * step-1 finish action, records auth step 2 and the identity in UserInfo, and moves to
 * AuthIdentityStep3Activity.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.ImageUploader;
import com.cn21.android.news.net.ImageUploader.UploadCallback;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.util.BankIconHelper;
import com.cn21.android.news.util.IntentHelper;
import com.cn21.android.news.utils.LogUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.util.RequestParams;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.util.UserInfo;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthIdentityStep2Activity extends BaseActivity {
    static final String TAG = AuthIdentityStep2Activity.class.getSimpleName();

    /**
     * Filled from the "real_name" and "id_card_num" extras in onCreate. uploadAuth sends them and,
     * on success, stores them in UserInfo. They are null if the extras are absent.
     */
    String realName;
    String idCardNum;
    private ToolBarView toolBar;
    private TextView tipText;
    private Button nextButton;
    private ImageView frontHintView;
    private RelativeLayout frontLayout, backLayout;
    private ImageView frontPhotoView, backPhotoView;
    private ProgressDialog progressDialog;

    /**
     * Set only by setPhotoView, after the file decodes. Each stays null until a photo of that side
     * is chosen, and submit() will not upload unless both are non-null. These are also the values
     * onSaveInstanceState keeps.
     */
    private String frontPhotoPath;
    private String backPhotoPath;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UiEventCollector.callOnClick(v);
            switch (v.getId()) {
                case R.id.auth_btn_next:
                    submit();
                    break;
                case R.id.auth_step2_photo_front:
                    openPhotoPicker(0);
                    break;
                case R.id.auth_step2_photo_back:
                    openPhotoPicker(1);
                    break;
            }
        }
    };

    /**
     * photoType 0 means the front side and 1 the back. This is the same mapping setPhotoView uses
     * for the "photoType" extra the receiver reads.
     */
    private void openPhotoPicker(int photoType) {
        Intent intent = new Intent(this, SelectPicFromActivity.class);
        intent.putExtra("photo_type", photoType);
        startActivity(intent);
        overridePendingTransition(R.anim.mask_in, R.anim.mask_out);
    }

    /**
     * Receives the picked photo's path and side. A missing "photoType" extra gives -1, which
     * setPhotoView matches to neither side, so nothing changes. Errors are caught and printed so a
     * bad photo cannot crash the receiver.
     */
    BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cn21.android.new.photo.broadcast".equals(intent.getAction())) {
                String photoFileName = intent.getStringExtra("photoFileName");
                int photoType = intent.getIntExtra("photoType", -1);
                // convert file to bitmap
                try {
                    setPhotoView(photoType, photoFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Decodes the image before touching any state. If BankIconHelper.loadBitmap fails or returns
     * null, the previous path and preview are kept. A null path also ends up here, because its
     * File constructor throws inside the try. On success it records the path and hides the mask
     * over that side's preview.
     */
    private void setPhotoView(final int photoType, String imagePath) {

        Bitmap bitmap = null;

        try {
            bitmap = BankIconHelper.loadBitmap(Uri.fromFile(new File(imagePath)), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return;
        }

        if (photoType == 0) {
            frontPhotoPath = imagePath;
            LogUtil.debug(TAG, "setPhotoView frontPhotoPath " + frontPhotoPath);
            frontPhotoView.setImageBitmap(bitmap);
            findViewById(R.id.auth_step2_photo_front_mask).setVisibility(View.GONE);
        } else if (photoType == 1){
            backPhotoPath = imagePath;
            LogUtil.debug(TAG, "setPhotoView backPhotoPath " + backPhotoPath);
            backPhotoView.setImageBitmap(bitmap);
            findViewById(R.id.auth_step2_photo_back_mask).setVisibility(View.GONE);
        }
    }

    /**
     * Second network call of submit(), run only after both images are uploaded. The URLs go out as
     * "posImg" for the front and "negImg" for the back. Both callbacks return early if the
     * activity is finishing, so no dialog or toast touches a closing screen.
     */
    private void uploadAuth(String frontImageUrl, String backImageUrl) {
        String openId = UserInfo.getOpenId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("realname", realName);
        params.put("identityNum", idCardNum);
        params.put("posImg", frontImageUrl);
        params.put("negImg", backImageUrl);
        RestApiClient.create().submitAuth(RequestParams.build(this, params), new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                handleResult(baseEntity, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) {
                    return;
                }

                dismissProgress();
                ToastUtil.show(AuthIdentityStep2Activity.this, getResources().getString(R.string.common_prompt_content_network_error));
            }

            private void handleResult(BaseEntity resultEntity, Response response) {
                if (isFinishing()) {
                    return;
                }

                dismissProgress();

                // The order matters. Step 1 is told to close first, then the new auth step and
                // identity are saved, so the values are already stored when step 3 starts and this
                // screen finishes.
                if (resultEntity != null && resultEntity.succeed()) {

                    Intent intentFinish = new Intent("com.cn21.android.new.finish.auth_step1.broadcast");
                    sendBroadcast(intentFinish);

                    UserInfo.setAuthStep(2);
                    UserInfo.setRealName(realName);
                    UserInfo.setIdCardNum(idCardNum);

                    IntentHelper.startActivity(AuthIdentityStep2Activity.this, AuthIdentityStep3Activity.class);
                    finish();
                } else {
                    // A reply that is not a success shows the server's msg. A null body falls back
                    // to the network error text.
                    ToastUtil.show(AuthIdentityStep2Activity.this, resultEntity != null ? resultEntity.msg
                            : getResources().getString(R.string.common_prompt_content_network_error));
                }
            }
        });

    }


    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.auth_step2_hint));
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
     * Checks the network first, then shows a spinner that stays up across the image upload and
     * uploadAuth. The spinner is dismissed on any failure or once the server replies. The dialog
     * appears before the photo check, so with a missing photo it is shown and dismissed at once,
     * alongside the network error toast.
     */
    final void submit() {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetworkError();
        } else {
            // A new dialog is built on every submit. progressDialog always refers to the latest
            // one, which is the one dismissProgress closes.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.commmon_upload_progress_dialog_text));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            LogUtil.debug(TAG, "frontPhotoPath >> " + frontPhotoPath);
            LogUtil.debug(TAG, "backPhotoPath >> " + backPhotoPath);

            if (null != frontPhotoPath && null != backPhotoPath) {

                // Status 0 means both uploads succeeded, with result holding the front image URL
                // and result1 the back. Any other status shows result as the toast text.
                ImageUploader.uploadUserPicAsync(frontPhotoPath, backPhotoPath, false, new UploadCallback() {
                    @Override
                    public void onUploadResult(int status, String result, String result1) {
                        if (0 == status) {
                            LogUtil.debug(TAG, "frontImgUrl >> " + result);
                            LogUtil.debug(TAG, "backImgUrl >> " + result1);
                            uploadAuth(result, result1);
                        } else {
                            dismissProgress();
                            ToastUtil.show(AuthIdentityStep2Activity.this, result);
                        }
                    }
                });
            } else {
                ToastUtil.show(AuthIdentityStep2Activity.this, getResources().getString(R.string.common_prompt_content_network_error));
                dismissProgress();
            }
        }
    }

    /**
     * Can be called when no dialog was ever created, or after the user cancelled it, because it
     * checks both for null and isShowing.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_identity_step2);

        Intent intent = getIntent();
        realName = intent.getStringExtra("real_name");
        idCardNum = intent.getStringExtra("id_card_num");

        nextButton = (Button) findViewById(R.id.auth_btn_next);
        nextButton.setText(getResources().getString(R.string.auth_btn_next_with_arrow));
        nextButton.setOnClickListener(clickListener);

        frontHintView = (ImageView) findViewById(R.id.auth_step2_photo_front_hint);
        frontHintView.setImageResource(R.drawable.img_identity_front);

        initToolBar();

        frontLayout = (RelativeLayout) findViewById(R.id.auth_step2_photo_front);
        frontLayout.setOnClickListener(clickListener);
        frontPhotoView = (ImageView) findViewById(R.id.auth_step2_photo_front_photo);

        backPhotoView = (ImageView) findViewById(R.id.auth_step2_photo_back_photo);
        backLayout = (RelativeLayout) findViewById(R.id.auth_step2_photo_back);
        backLayout.setOnClickListener(clickListener);

        tipText = (TextView) findViewById(R.id.auth_step2_tip_text);
        tipText.setText(getResources().getString(R.string.auth_step2_tip_text));

        // Paired with unregisterReceiver in onDestroy. The receiver is live from creation, before
        // any picker can be opened.
        registerReceiver(photoReceiver, new IntentFilter("com.cn21.android.new.photo.broadcast"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(photoReceiver);
    }

    /**
     * Rebuilds the previews from the paths saved in onSaveInstanceState. It runs after onCreate,
     * so the views already exist. Each path is decoded again and only reassigned if it still
     * loads. A side that was never chosen (null) is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedFrontPath = savedInstanceState.getString("frontPhotoPath");
        String savedBackPath = savedInstanceState.getString("backPhotoPath");
        if (savedFrontPath != null) {
            setPhotoView(0, savedFrontPath);
        }
        if (savedBackPath != null) {
            setPhotoView(1, savedBackPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current paths, possibly null, under the keys onRestoreInstanceState reads.
        super.onSaveInstanceState(outState);
        outState.putString("frontPhotoPath", frontPhotoPath);
        outState.putString("backPhotoPath", backPhotoPath);
    }

}
