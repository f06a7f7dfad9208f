/*
 * Lets the user supply a photo of an ID card from the camera or the gallery, then uploads it and
 * submits it with the real name and ID number passed in through the intent extras. A picked or
 * captured image is decoded on a worker thread and re-saved as a new JPEG. idCardPhotoPath is then
 * pointed at that copy, mirrored into preferences and shown in the preview. Submitting first sends
 * the file through UploadHelper, then posts the returned URL with the user's open id through
 * mNewsApi; only a status of 1 or 2 opens the result screen. While attached to a window the
 * activity listens on the bus and finishes itself when an AuthEvent arrives.
 */
package com.cn21.android.news.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.UploadHelper;
import com.cn21.android.news.net.callback.ResponseCallback;
import com.cn21.android.news.utils.ActivityUtil;
import com.cn21.android.news.utils.BitmapUtil;
import com.cn21.android.news.utils.FileUtil;
import com.cn21.android.news.utils.ImageUtil;
import com.cn21.android.news.utils.LogUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PreferenceUtil;
import com.cn21.android.news.utils.RequestParamUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.squareup.otto.Subscribe;
import retrofit2.Call;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AuthIdentifyIdCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Carries decode results from the worker threads back as runnables that update preferences and
     * the preview.
     */
    private static final Handler handler = new Handler();

    private ImageView photoView;

    /**
     * Written both by savePhoto on worker threads and by main-thread code. It is null when no
     * photo is ready, holds the camera's target file while a capture is in progress, and after a
     * successful decode holds the re-saved IMG_ copy that gets uploaded.
     */
    private volatile String idCardPhotoPath;

    /**
     * Set by takePhoto just before idCardPhotoPath is replaced, so a cancelled or failed capture
     * can put the earlier photo back.
     */
    private String previousPhotoPath;

    private String realName;
    private String idCardNum;

    private ProgressDialog progressDialog;

    /**
     * Kept so onDestroy can cancel a submit that is still in flight.
     */
    private Call<IDCardInfoV2Entity> idCardRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identify_id_card);

        readIntentExtras();
        initToolbar();
        bindViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If the activity is recreated while the camera app is in front, this restores the capture
        // target path that the request-200 branch of onActivityResult decodes.
        outState.putString("idCardPhotoPath", idCardPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        idCardPhotoPath = savedInstanceState.getString("idCardPhotoPath");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration follows window attach and detach, so onAuthEvent only fires while the
        // window is attached.
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // The pending submit is cancelled and the spinner dismissed before teardown, so neither
        // the callback's UI work nor the dialog outlives the activity.
        if (idCardRequest != null) {
            idCardRequest.cancel();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        // The isFinishing check keeps a second AuthEvent from calling finish again.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_a_picture:
                LogUtil.debug(TAG, "拍照");
                takePhoto();
                break;
            case R.id.btn_choose_from_album:
                LogUtil.debug(TAG, "从相册选择");
                Intent intent;
                /** 打开相册的Intent */
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 201 marks a gallery pick; takePhoto uses 200 for the camera, and
                // onActivityResult switches on these two values.
                startActivityForResult(intent, 201);
                break;
            case R.id.auth_identify_upload_id_card_photo:
                uploadIdCardPhoto();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "resultCode : " + resultCode);
        // Results other than RESULT_OK leave the preview as it was; a cancelled capture restores the
        // path from before it.
        if (resultCode == RESULT_OK) {
            // A RESULT_OK with storage not mounted is only logged, and idCardPhotoPath keeps
            // whatever value it had.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LogUtil.error(TAG, "SD card is not readable/writable now.");
            } else {
                switch (requestCode) {
                    case 200:
                        // Decoding and re-saving run off the main thread. Preference and view
                        // updates are posted back through handler. The path stays null meanwhile,
                        // so an upload tapped now asks for a photo.
                        final String cameraPhotoPath = idCardPhotoPath;
                        idCardPhotoPath = null;
                        new Thread() {
                            @Override
                            public void run() {
                                // The camera wrote into the path takePhoto chose; the decoded
                                // bitmap is saved again under a new IMG_ name, so the preview and
                                // the upload use that copy rather than the camera's file.
                                final Bitmap bitmap = BitmapUtil.decodeFile(cameraPhotoPath, -1, 600 * 1024);
                                final boolean saved = savePhoto(bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // saved is true only when decoding returned a bitmap. In
                                        // that case savePhoto has already set idCardPhotoPath to
                                        // the new copy before this runnable runs.
                                        if(saved) {
                                            PreferenceUtil.putString("id_card_front_photo_path", idCardPhotoPath);
                                            showPhotoView(idCardPhotoPath);
                                        } else {
                                            ToastUtil.show(AuthIdentifyIdCardActivity.this, "获取图片失败，请重新选择");
                                            // On failure both the stored preference and the field
                                            // are cleared, so neither points at a photo.
                                            PreferenceUtil.remove("id_card_front_photo_path");
                                            idCardPhotoPath = null;
                                        }
                                    }
                                });
                            }
                        }.start();
                        break;
                    case 201:
                        // Same flow as the camera branch, but the image comes from the content Uri
                        // that the picker returned. The path is cleared first, so an upload tapped
                        // while decoding asks for a photo.
                        idCardPhotoPath = null;
                        new Thread() {
                            @Override
                            public void run() {
                                // The Uri is read inside the worker thread from the captured data
                                // intent.
                                final Uri imageUri = data.getData();
                                final Bitmap bitmap = BitmapUtil.decodeUri(AuthIdentifyIdCardActivity.this, imageUri, -1, 600 * 1024);
                                final boolean saved = savePhoto(bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(saved) {
                                            PreferenceUtil.putString("id_card_front_photo_path", idCardPhotoPath);
                                            showPhotoView(idCardPhotoPath);
                                        } else {
                                            ToastUtil.show(AuthIdentifyIdCardActivity.this, "获取图片失败，请重新选择");
                                            PreferenceUtil.remove("id_card_front_photo_path");
                                            idCardPhotoPath = null;
                                        }
                                    }
                                });
                            }
                        }.start();
                        break;
                }
            }
        } else if (requestCode == 200) {
            idCardPhotoPath = previousPhotoPath;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing intent or missing extras leave realName and idCardNum null, and they are then
        // sent as null parameter values in submitIdCard.
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                realName = bundle.getString("realName", null);
                idCardNum = bundle.getString("idCardNum", null);
            }
        }
    }

    private void initToolbar() {
        ToolBarView toolbar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCenterTitleTxt(getString(R.string.auth_indentiy_id_card_title));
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
        this.findViewById(R.id.auth_identify_upload_id_card_photo).setOnClickListener(this);
        photoView = (ImageView) this.findViewById(R.id.auth_identify_id_card_display);
        View photoBtn = this.findViewById(R.id.btn_take_a_picture);
        View pickBtn = this.findViewById(R.id.btn_choose_from_album);
        photoBtn.setOnClickListener(this);
        pickBtn.setOnClickListener(this);
    }

    private void takePhoto() {
        long currentTime = System.currentTimeMillis();
        // The current photo is remembered before the path is replaced with the new capture target.
        previousPhotoPath = idCardPhotoPath;
        // The target is named after the current time in milliseconds, for example <millis>.jpg in
        // the image directory. It is handed to the camera as a content Uri from the FileProvider
        // authority.
        idCardPhotoPath = FileUtil.getImageDir() + File.separator + currentTime
                + ".jpg";
        File photo = new File(idCardPhotoPath);
        Intent tookphoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tookphoto.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", photo));
        // Covers devices with no camera app. idCardPhotoPath goes back to the path from before.
        try {
            AuthIdentifyIdCardActivity.this.startActivityForResult(tookphoto, 200);
        } catch (Exception e) {
            idCardPhotoPath = previousPhotoPath;
            ToastUtil.show(this, getString(R.string.auth_indentify_card_exception));
        }
    }

    /**
     * 保存相片
     */
    private boolean savePhoto(Bitmap bitmap) {
        // Runs on a worker thread. For a null bitmap it returns false and leaves idCardPhotoPath
        // untouched. Otherwise it writes the bitmap to a fresh path, points idCardPhotoPath at it
        // and recycles the bitmap, so the caller must not use the bitmap afterwards.
        boolean result = false;
        if (bitmap != null) {
            String path = FileUtil.getImageDir() + File.separator
                    + createPhotoFileName();
            BitmapUtil.saveBitmap(bitmap, path);
            idCardPhotoPath = path;
            bitmap.recycle();
            result = true;
        }
        return result;
    }

    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Names have second resolution, so two saves within the same second get the same name and
        // the later one writes over the earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "IMG_" + dateFormat.format(date) + ".jpg";
        return fileName;
    }

    private void uploadIdCardPhoto() {
        // Network availability is checked before the spinner appears. A null path, meaning no
        // photo was chosen or a decode is still running, closes the spinner again and asks for a
        // photo.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetFailToast();
        } else {
            showProgressDialog();
            LogUtil.debug(TAG, "idCardPhotoPath >> " + idCardPhotoPath);
            if (idCardPhotoPath != null) {
                UploadHelper.uploadImage(idCardPhotoPath, null, true, new UploadHelper.UploadCallback() {
                    @Override
                    public void onUploadComplete(int errorCode, String imgUrl, String largeImgUrl) {
                        onUploadResult(errorCode, imgUrl, largeImgUrl);
                    }
                });
            } else {
                dismissProgressDialog();
                ToastUtil.show(this, "请选择一张身份证照");
            }
        }
    }

    public void onUploadResult(int errorCode, String frontImgUrl, String largeFrontImgUrl) {
        // Only errorCode 0 continues to the submit, with the spinner still showing. Any other code
        // ends the flow here with a failure toast.
        if (errorCode == 0) {
            LogUtil.debug(TAG, "frontImgUrl >> " + frontImgUrl);
            submitIdCard(frontImgUrl);
        } else {
            dismissProgressDialog();
            ToastUtil.show(AuthIdentifyIdCardActivity.this,
                    getResources().getString(R.string.submit_fail));
        }
    }

    private void submitIdCard(String imgUrl) {
        // The name and number from the previous screen are sent again together with the uploaded
        // image URL as posImg.
        String openId = UserInfoUtil.getOpenId();
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("realname", realName);
        params.put("identityNum", idCardNum);
        params.put("posImg", imgUrl);
        idCardRequest = mNewsApi.submitIdentityInfo(RequestParamUtil.buildParams(this, params));
        idCardRequest.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to IDCardInfoV2Entity, and the inner method forwards it to
                // the activity's onSubmitResult.
                onSubmitResult((IDCardInfoV2Entity) response);
            }

            public void onSubmitResult(IDCardInfoV2Entity idCardInfoEntity) {
                AuthIdentifyIdCardActivity.this.onSubmitResult(idCardInfoEntity);
            }

            @Override
            public void onFailure() {
                // Skips dialog and toast work when the activity is already closing.
                if(!isFinishing()) {
                    dismissProgressDialog();
                    ToastUtil.show(AuthIdentifyIdCardActivity.this,
                            AuthIdentifyIdCardActivity.this.getResources().getString(R.string.submit_fail));
                }
            }
        });
    }

    public void onSubmitResult(IDCardInfoV2Entity idCardInfoEntity) {
        if(!isFinishing()) {
            dismissProgressDialog();
            if(idCardInfoEntity != null && idCardInfoEntity.succeed()) {
                // Only status 1 or 2 counts as accepted; it is stored with the real name and the
                // result screen opens. This activity stays open until that screen publishes an
                // AuthEvent, which onAuthEvent handles by finishing. A succeed() response with any
                // other status shows the generic failure text.
                if(idCardInfoEntity.status == 2 || idCardInfoEntity.status == 1) {
                    UserInfoUtil.saveIdentityStatus(idCardInfoEntity.status);
                    UserInfoUtil.saveIdCardRealName(realName);
                    ActivityUtil.startActivity(this, AuthIdentityStep3Activity.class);
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.submit_fail));
                }
            } else {
                if (idCardInfoEntity != null) {
                    // A failed response that has a body shows the server's msg; a null body falls
                    // back to the generic failure string.
                    ToastUtil.show(this, idCardInfoEntity.msg);
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.submit_fail));
                }
            }
        }
    }

    private void showPhotoView(String filePath) {
        Bitmap bitmap = null;
        try {
            // If loading throws, bitmap stays null and the preview is cleared, while the path is
            // still recorded.
            bitmap = ImageUtil.loadBitmap(Uri.fromFile(new File(filePath)), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        idCardPhotoPath = filePath;
        LogUtil.debug(TAG, "setPhotoView idCardPhotoPath " + idCardPhotoPath);
        photoView.setImageBitmap(bitmap);
    }

    private void showProgressDialog() {
        // Each call builds a new dialog and overwrites the previous reference, so
        // dismissProgressDialog reaches only the latest one. Because the dialog is cancelable,
        // back hides it while the upload or request keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.common_waiting));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Checking for null and showing lets this run from onDestroy and from callbacks even when
        // no dialog was ever opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
