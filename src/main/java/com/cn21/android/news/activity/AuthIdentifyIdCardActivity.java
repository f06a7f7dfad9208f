/*
 * Collects the front-side photo of an identity card from the camera or a gallery pick, re-encodes
 * it into a fresh file off the main thread, and submits it with the name and number passed in from
 * the previous step. onActivityResult starts a decode thread; the thread calls saveBitmapToFile
 * and then posts an outcome runnable through the shared handler, which either shows the saved
 * photo or clears the path. Submitting is a two-stage chain: UploadHelper uploads the file, and
 * the returned URL is then sent with the identity fields through apiService, ending in
 * handleVerifyResult. idCardPhotoPath is the state shared between the UI thread and the decode
 * threads, and it is kept across recreation through the instance-state bundle. Posting an
 * AuthEvent on the bus finishes the screen.
 */
package com.cn21.android.news.activity;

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
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.net.UploadCallback;
import com.cn21.android.news.net.UploadHelper;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.utils.BitmapUtil;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//实名认证要求使用者填写身份证信息(包括身份证头像面)
public class AuthIdentifyIdCardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AuthIdentifyIdCardActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult to
     * pick the decode path.
     */
    private static final int CAMERA_PHOTO_CAPTURE_RESULT_CODE = 200;
    private static final int ALBUM_PHOTO_CAPTURE_RESULT_CODE = 201;

    /**
     * One handler is shared by all instances and is created when the class loads; decode threads
     * post their outcomes here, so showPhoto and the path updates run on that handler's looper
     * thread instead of the worker thread.
     */
    static final Handler handler = new Handler();

    /**
     * Both values come only from the intent extras and stay null if those are absent; they are
     * sent as realname and identityNum in uploadFrontImage.
     */
    private String realName;
    private String idCardNum;

    private ProgressDialog progressDialog;
    /**
     * Holds only the identity-submit call, so onDestroy can cancel it; the image upload is not
     * tracked here.
     */
    private retrofit2.Call<IDCardInfoV2Entity> request;

    private ImageView idCardImageView;//身份证头像面imageView

    /**
     * Set by openCamera before capture, cleared while a result decodes, replaced by
     * saveBitmapToFile after decoding, and cleared when decoding fails. Submit refuses to upload
     * while it is null.
     */
    volatile String idCardPhotoPath;//上传的身份证头像面图片地址

    /**
     * The path from before openCamera replaced it; it is restored when the camera cannot be
     * launched or the capture comes back without RESULT_OK.
     */
    private String previousPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authidentify_id_card);

        readIntentExtras();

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

    @Override
    protected void onDestroy() {
        // Cancels an identity submit that is still pending and dismisses the spinner before the
        // activity is torn down.
        if (request != null) {
            request.cancel();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this activity; saving the path keeps the capture target set
        // by openCamera, so a result delivered after recreation still knows which file to decode.
        outState.putString("idCardPhotoPath", idCardPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the path is restored; the image view is not redrawn from it here.
        idCardPhotoPath = savedInstanceState.getString("idCardPhotoPath");
    }

    /**
     * 读取intent中的extra数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing intent or a missing extras bundle leaves both realName and idCardNum null.
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        realName = extras.getString("realName", null);
        idCardNum = extras.getString("idCardNum", null);
    }

    private void initToolBar() {
        ToolBarView toolBarView = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBarView);
        toolBarView.setCenterTitleTxt(getString(R.string.auth_identify_title));
        toolBarView.setRightTxtVisibility(View.GONE);
        toolBarView.setClickListener(new ToolBarBackListener(this));
    }

    private void initViews() {
        findViewById(R.id.auth_identify_idcard_submit).setOnClickListener(this);
        idCardImageView = (ImageView) findViewById(R.id.auth_identify_idcard_front_ImageView);
        View capturePhotoView = findViewById(R.id.auth_identify_idcard_capturePhotoView);
        View selectPhotoFromAlbumView = findViewById(R.id.auth_identify_idcard_photoAlbumView);
        capturePhotoView.setOnClickListener(this);
        selectPhotoFromAlbumView.setOnClickListener(this);
    }

    //由图片路径显示身份证照片,并记录图片路径
    final void showPhoto(String path) {
        // If loading fails, bitmap stays null and setImageBitmap clears the view, but the path is
        // still recorded, so submit will still upload that file.
        Bitmap bitmap = null;
        try {
            bitmap = DisplayUtils.loadBitmap(Uri.fromFile(new File(path)), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        idCardPhotoPath = path;
        LogUtils.debug(TAG, "setPhotoView" + " idCardPhotoPath " + idCardPhotoPath);
        idCardImageView.setImageBitmap(bitmap);
    }

    //打开相机拍照,照片保存到以时间戳命名的文件
    private void openCamera() {
        // The capture target is named by the millisecond clock: a time of 1234567 gives the photo
        // directory plus "/1234567.jpg". The camera app writes to it through the FileProvider URI,
        // and the path is set before launch so onActivityResult knows which file to decode.
        long time = System.currentTimeMillis();
        previousPhotoPath = idCardPhotoPath;
        idCardPhotoPath = AppDirUtils.getPhotoDir() + File.separator + time + ".jpg";
        File file = new File(idCardPhotoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", file));
        try {
            // If no activity can handle the capture intent, the exception path restores the
            // previous photo path and shows a toast instead of leaving a target that will never be
            // written.
            startActivityForResult(intent, CAMERA_PHOTO_CAPTURE_RESULT_CODE);
        } catch (Exception e) {
            idCardPhotoPath = previousPhotoPath;
            ToastUtils.show(this, getString(R.string.auth_identify_camera_error));
        }
    }

    /**
     * Builds "IMG_" plus the current time at one-second resolution and ".jpg", so two saves within
     * the same second get the same name.
     */
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        String formatStr = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".jpg";
        return formatStr;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "resultCode : " + resultCode);

        // Cancelled or failed picks leave the current photo untouched; a cancelled capture
        // restores the path from before it.
        if (resultCode != RESULT_OK) {
            if (requestCode == CAMERA_PHOTO_CAPTURE_RESULT_CODE) {
                idCardPhotoPath = previousPhotoPath;
            }
            return;
        }
        // Without mounted external storage the result is ignored, so after a camera capture the
        // path keeps the target that openCamera set.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.error(TAG, "SD card is not readable/writable now.");
            return;
        }
        switch (requestCode) {
            // Decoding and re-saving run on a new thread; each thread posts its outcome back
            // through handler. The path stays null meanwhile, so submit asks for a photo.
            case CAMERA_PHOTO_CAPTURE_RESULT_CODE:
                // The capture path is handed to the thread before the field is cleared, so the
                // thread still reads the file the camera wrote.
                Thread cameraDecode = new CameraDecodeThread(this, idCardPhotoPath);
                idCardPhotoPath = null;
                cameraDecode.start();
                break;
            case ALBUM_PHOTO_CAPTURE_RESULT_CODE:
                idCardPhotoPath = null;
                // The result intent carries the chosen image's content URI, which
                // AlbumDecodeThread reads with getData.
                new AlbumDecodeThread(this, data).start();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a decode thread and writes idCardPhotoPath from there, which is why the field is
     * volatile. A null bitmap returns false and leaves the path as onActivityResult left it
     * (null). The bitmap is recycled after saving, and the outcome later reloads the new file
     * through showPhoto.
     */
    boolean saveBitmapToFile(Bitmap tmpBitmap) {
        if (tmpBitmap != null) {
            String path = AppDirUtils.getPhotoDir() + File.separator + createImageFileName();
            BitmapUtil.saveToFile(tmpBitmap, path);
            idCardPhotoPath = path;
            tmpBitmap.recycle();
            return true;
        }
        return false;
    }

    //提交数据第一步:上传
    private void submit() {
        // The network check comes before the spinner, so being offline shows only the network
        // error.
        if (!NetworkUtils.isConnected(this)) {
            showNetworkError();
            return;
        }
        showProgressDialog();

        LogUtils.debug(TAG, "idCardPhotoPath >> " + idCardPhotoPath);

        if (idCardPhotoPath != null) {
            // The upload result comes back through ImageUploadCallback into onUploadResult, which
            // starts the second stage.
            UploadHelper.uploadImage(idCardPhotoPath, null, new ImageUploadCallback(this));
        } else {//图片路径为空说明未拍照或者选择相册照片关闭窗口,属于用户行为的提醒
            dismissProgressDialog();
            ToastUtils.show(this, "请选择一张身份证照");
            return;
        }
    }

    //创建进度框,提示用户正在上传
    private void showProgressDialog() {
        // A new dialog is built on each call and replaces the field. It is cancelable, but
        // cancelling only hides it: nothing here stops the upload or the request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.dialog_waiting_text));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    //关闭进度框
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //处理上传结果
    public void onUploadResult(int result, String url, String tips) {
        // Only a result of 0 counts as success and moves on to submitting the returned URL; any
        // other value ends the flow with the generic failure toast, and tips is not used.
        if (0 == result) {
            LogUtils.debug(TAG, "frontImgUrl >> " + url);
            uploadFrontImage(url);
        } else {
            dismissProgressDialog();
            ToastUtils.show(this, getResources().getString(R.string.request_failed_tips));
        }
    }

    //提交实名认证信息及身份证照片地址
    private void uploadFrontImage(String frontImgUrl) {
        // The call is stored in request so onDestroy can cancel it. SubmitIdentityCallback routes
        // a response to handleVerifyResult and a failure to its own toast.
        String openId = AccountUtils.getOpenId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("realname", realName);
        params.put("identityNum", idCardNum);
        params.put("posImg", frontImgUrl);
        request = apiService.submitIdentityInfo(RequestParamUtils.buildParams(this, params));
        request.enqueue(new SubmitIdentityCallback(this));
    }

    //处理实名认证结果
    public void handleVerifyResult(IDCardInfoV2Entity cardInfo) {
        // Returns early while finishing, so a late response does not toast or navigate on a
        // closing screen.
        if (isFinishing()) return;
        dismissProgressDialog();
        if (cardInfo == null || !cardInfo.succeed()) {
            if (cardInfo != null) {
                ToastUtils.show(AuthIdentifyIdCardActivity.this, cardInfo.msg);
            } else {
                ToastUtils.show(this, getResources().getString(R.string.request_failed_tips));
            }
            return;
        }
        // Only statuses 1 and 2 are stored and lead to the next step; any other status shows the
        // generic failure toast even when succeed() holds. This activity stays open here and is
        // closed by onAuthEvent.
        if (cardInfo.status == 2 || cardInfo.status == 1) {
            AccountUtils.setAuthStatus(cardInfo.status);
            AccountUtils.setRealName(realName);
            ActivityUtils.startActivity(this, AuthIdentityStep3Activity.class);
        } else {
            ToastUtils.show(this, getResources().getString(R.string.request_failed_tips));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_identify_idcard_capturePhotoView://拍照
                LogUtils.debug(TAG, "拍照");
                openCamera();
                break;
            case R.id.auth_identify_idcard_photoAlbumView://从相册选择
                LogUtils.debug(TAG, "从相册选择");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, ALBUM_PHOTO_CAPTURE_RESULT_CODE);
                break;
            case R.id.auth_identify_idcard_submit://提交说明已经完成拍照,相册选择图片成功返回,准备提交
                submit();
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onAuthEvent(AuthEvent event) {
        // Reaches this method only while the window is attached, because registration follows
        // onAttachedToWindow and onDetachedFromWindow.
        if (isFinishing()) return;
        finish();
    }

    /**
     * Re-decodes the camera output at the path it is given on a separate thread, saves a new copy,
     * then posts the outcome.
     */
    static class CameraDecodeThread extends Thread {

        final AuthIdentifyIdCardActivity activity;

        final String photoPath;

        CameraDecodeThread(AuthIdentifyIdCardActivity activity, String photoPath) {
            super();
            this.activity = activity;
            this.photoPath = photoPath;
        }

        @Override
        public void run() {
            // The decoded bitmap, or null, is passed to saveBitmapToFile, which writes a new IMG_
            // file and points the path at it; the outcome carries only whether that worked.
            Bitmap tmpBitmap = BitmapUtil.decodeFile(photoPath, -1, 614400);
            boolean result = activity.saveBitmapToFile(tmpBitmap);
            AuthIdentifyIdCardActivity.handler.post(new CameraDecodeOutcome(this, result));
        }
    }

    /**
     * Runs on the handler's thread. On success it stores the new path in prefs and shows it. On
     * failure it toasts, removes the stored path and clears the field, so a later submit asks for
     * a photo.
     */
    static class CameraDecodeOutcome implements Runnable {

        final CameraDecodeThread owner;
        final boolean success;

        CameraDecodeOutcome(CameraDecodeThread owner, boolean success) {
            this.owner = owner;
            this.success = success;
        }

        @Override
        public void run() {
            if (success) {
                PrefsUtils.putString("id_card_front_photo_path", owner.activity.idCardPhotoPath);
                owner.activity.showPhoto(owner.activity.idCardPhotoPath);
            } else {
                ToastUtils.show(owner.activity, "获取图片失败，请重新选择");
                PrefsUtils.remove("id_card_front_photo_path");
                owner.activity.idCardPhotoPath = null;
            }
        }
    }

    /**
     * Decodes the picked content URI on a separate thread, saves it as a new IMG_ file through
     * saveBitmapToFile, and posts an AlbumDecodeOutcome with the result.
     */
    static class AlbumDecodeThread extends Thread {

        final AuthIdentifyIdCardActivity activity;

        final Intent intent;

        AlbumDecodeThread(AuthIdentifyIdCardActivity activity, Intent intent) {
            super();
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void run() {
            Uri origUri = intent.getData();
            Bitmap tmpBitmap = BitmapUtil.decodeUri(activity, origUri, -1, 614400);
            boolean result = activity.saveBitmapToFile(tmpBitmap);
            AuthIdentifyIdCardActivity.handler.post(new AlbumDecodeOutcome(this, result));
        }
    }

    /**
     * Does the same as CameraDecodeOutcome for a gallery pick: on success it shows the new path
     * and stores it in prefs, and on failure it clears both the stored path and the field.
     */
    static class AlbumDecodeOutcome implements Runnable {

        final AlbumDecodeThread owner;
        final boolean success;

        AlbumDecodeOutcome(AlbumDecodeThread owner, boolean success) {
            this.success = success;
            this.owner = owner;
        }

        @Override
        public void run() {
            if (success) {
                PrefsUtils.putString("id_card_front_photo_path", owner.activity.idCardPhotoPath);
                owner.activity.showPhoto(owner.activity.idCardPhotoPath);
            } else {
                ToastUtils.show(owner.activity, "获取图片失败，请重新选择");
                PrefsUtils.remove("id_card_front_photo_path");
                owner.activity.idCardPhotoPath = null;
            }

        }
    }

    /**
     * The left toolbar button calls goBack; right and title clicks do nothing.
     */
    static class ToolBarBackListener implements ToolBarListener {

        final AuthIdentifyIdCardActivity activity;

        ToolBarBackListener(AuthIdentifyIdCardActivity activity) {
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
     * Forwards the upload result unchanged to onUploadResult.
     */
    static class ImageUploadCallback implements UploadCallback {

        final AuthIdentifyIdCardActivity activity;

        ImageUploadCallback(AuthIdentifyIdCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(int result, String url, String tips) {
            activity.onUploadResult(result, url, tips);
        }
    }

    /**
     * onFailure dismisses the spinner and shows the generic toast unless the activity is
     * finishing; onSuccess hands the body to handleVerifyResult, which does its own finishing
     * check.
     */
    static class SubmitIdentityCallback extends ApiCallback<IDCardInfoV2Entity> {

        final AuthIdentifyIdCardActivity activity;

        SubmitIdentityCallback(AuthIdentifyIdCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure() {
            if (activity.isFinishing()) {
                return;
            } else {
                activity.dismissProgressDialog();
                ToastUtils.show(activity, activity.getResources().getString(R.string.request_failed_tips));
                return;
            }
        }

        @Override
        public void onSuccess(IDCardInfoV2Entity result) {
            activity.handleVerifyResult(result);
        }
    }
}
