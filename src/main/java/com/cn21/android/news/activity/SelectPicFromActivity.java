/*
 * Lets the user get a photo from the camera or from a content picker, then scales it, saves it as
 * a JPEG in the app photo directory, broadcasts the saved path and photo type, and closes.
 * onCreate reads the photo type from the launching intent and attaches one click listener to the
 * three views. The listener starts the camera with request code 200 or 201, or the picker with
 * 202, and onActivityResult handles the result by that code. photoFilePath is shared state:
 * startCamera sets it to the camera's target file, saveScaledBitmap replaces it with the scaled
 * copy's path, and the instance-state callbacks carry it and photoType across recreation.
 */
package com.cn21.android.news.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.utils.BitmapUtil;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.PrefsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPicFromActivity extends BaseActivity3 {

    private static final String logTag = SelectPicFromActivity.class.getSimpleName();

    private Button closeButton;
    private LinearLayout takePhotoLayout;
    private LinearLayout albumLayout;


    /**
     * Replaced in onCreate by the intent extra; startCamera maps 0 to request code 200 and any
     * other value to 201.
     */
    int photoType = 0;

    private File photoFile;
    private String photoFilePath;
    /**
     * Shared by the close button and both layouts, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close: {
                    finishWithAnimation();
                }
                break;
                case R.id.take_photo_layout: {
                    LogUtils.debug(logTag, "拍照" + photoType);
                    startCamera(photoType);
                }
                break;
                case R.id.album_layout: {
                    LogUtils.debug(logTag, "从相册选照片" + photoType);
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 202);
                }
                break;
            }
        }
    };

    /**
     * The transition override comes right after finish so these animations play as this screen
     * closes.
     */
    final void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.expending_menu_in, R.anim.expending_menu_out);
    }

    /**
     * The target is named from the current millisecond count, e.g. <millis>.jpg, and the camera
     * app writes into it through a FileProvider content URI.
     */
    private void startCamera(int type) {
        long dateTaken = System.currentTimeMillis();
        photoFilePath = AppDirUtils.getPhotoDir() + File.separator + dateTaken + ".jpg";
        photoFile = new File(photoFilePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", photoFile));
        if (type == 0) {
            startActivityForResult(intent, 200);
        } else {
            startActivityForResult(intent, 201);
        }
    }

    //如果从相册获取，也需要进行缩放
    private void saveScaledBitmap(Bitmap b) {
        // 480 * 4 / 3 is 640, so every saved image is forced to 640x960 whatever its source aspect
        // ratio.
        int bwidth = 480 * 4 / 3;
        int bheight = 960;
        Bitmap bitmapScaled = b;
        try {
            // If scaling throws, bitmapScaled keeps the unscaled bitmap and that is saved instead.
            bitmapScaled = Bitmap.createScaledBitmap(b, bwidth, bheight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmapScaled != null) {
            // Names like IMG_yyyyMMddHHmmss.jpg have one-second resolution, so two saves in the
            // same second share a file name.
            photoFilePath = AppDirUtils.getPhotoDir() + File.separator + createImageFileName();
            BitmapUtil.saveBitmap(bitmapScaled, photoFilePath);
            bitmapScaled.recycle();
        }
    }


    private String createImageFileName() {
        long dateTaken = System.currentTimeMillis();
        String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(dateTaken));
        return "IMG_" + filename + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(logTag, "resultCode : " + resultCode);
        if (resultCode == RESULT_OK) {
            // Cancelled or failed results fall through and leave the screen open; with storage
            // unmounted it returns before any broadcast.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                LogUtils.info(logTag, "SD card is not available/writable right now.");
                return;
            }

            Intent intent = new Intent("com.cn21.android.new.photo.broadcast");

            // Picker result: the image is decoded from the content URI; an undecodable stream or a
            // missing file returns without broadcasting, and the finally block closes the stream
            // either way.
            if (requestCode == 202) {
                Uri originalUri = data.getData();
                ContentResolver cr = this.getContentResolver();
                InputStream in = null;
                try {
                    in = cr.openInputStream(originalUri);
                    Bitmap arg0 = BitmapFactory.decodeStream(in);
                    if (arg0 == null) {
                        return;
                    }
                    saveScaledBitmap(arg0);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 200) {/** 接收 cameraFront 返回值 **/
                LogUtils.debug(logTag, "take front photo success");

                // Decodes the file the camera just wrote; saveScaledBitmap then writes a second,
                // scaled file and repoints photoFilePath at it.
                Bitmap arg0 = BitmapUtil.decodeFile(photoFilePath, 640, -1);
                saveScaledBitmap(arg0);

                LogUtils.debug(logTag, photoFilePath + "");
                // The stored path is the scaled copy, not the camera's original.
                PrefsUtils.putString("id_card_front_photo_path", photoFilePath);
            } else if (requestCode == 201) {/** 接收 cameraBack 返回值 **/
                LogUtils.debug(logTag, photoFilePath + "");
                Bitmap arg0 = BitmapUtil.decodeFile(photoFilePath, 640, -1);

                saveScaledBitmap(arg0);
                // Same as the front branch but under the back-photo preference key.
                PrefsUtils.putString("id_card_back_photo_path", photoFilePath);
            }

            LogUtils.info(logTag, "相片路径名称：" + photoFilePath);

            LogUtils.info(logTag, "onActivityResult photoType " + photoType);
            intent.putExtra("photoType", photoType);
            // Receivers get whatever photoFilePath holds now, normally the scaled copy's path.
            intent.putExtra("photoFileName", photoFilePath);

            // Used only to log the saved file's size.
            File tmp = new File(photoFilePath);
            LogUtils.info(logTag, "相片大小：" + tmp.length());
            sendBroadcast(intent);

            finishWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic_from);

        Intent intent = getIntent();
        // With no extra this is -1, which startCamera treats like any non-zero type and uses
        // request code 201.
        photoType = intent.getIntExtra("photo_type", -1);

        LogUtils.debug(logTag, "photoType " + photoType);

        closeButton = (Button) findViewById(R.id.close);
        takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);

        closeButton.setOnClickListener(clickListener);
        takePhotoLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The camera can run long enough for this activity to be recreated; without restoring the
        // path, the 200/201 branches would decode a null path.
        photoFilePath = savedInstanceState.getString("fileName");
        photoType = savedInstanceState.getInt("photoType");
        LogUtils.debug(logTag, "onRestoreInstanceState photoType " + photoType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", photoFilePath);
        outState.putInt("photoType", photoType);
        LogUtils.debug(logTag, "onSaveInstanceState photoType " + photoType);
    }
}
