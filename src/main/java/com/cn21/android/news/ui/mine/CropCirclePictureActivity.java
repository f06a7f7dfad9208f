/*
 * Shows a picture, named by path in the launch extras, inside a crop view whose frame comes from
 * the crop type extra, and lets the user confirm or cancel. On confirm, saveCroppedImage crops it
 * (rectangle for type 1, square otherwise) and passes it through BitmapUtils.compressBitmap with
 * 500, 500. It then writes it under the app image directory and returns its path as
 * "portraitPath". The launch intent is kept in a field and sent back as the result intent.
 * readIntentExtras must run before onCreate configures the views, since that reads cropType and
 * squareHeight.
 */
package com.cn21.android.news.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.BitmapUtils;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CropImageView;
import com.cn21.android.news.view.CropView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropCirclePictureActivity extends PayBaseActivity implements View.OnClickListener {

    private static final String TAG = CropCirclePictureActivity.class.getSimpleName();

    private CropImageView cropImageView;
    private CropView cropFrameView;
    private TextView confirmButton;
    private TextView cancelButton;

    private String imagePath;
    /**
     * Camera or album source code from the caller; on cancel it is returned unchanged as the
     * result code.
     */
    private int mode;
    /**
     * Launch intent, reused as the result intent so extras added here go back to the caller.
     */
    private Intent intent;

    private int cropType;
    /**
     * Frame height used only for crop type 1; 450 when the extra is absent.
     */
    private int squareHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlepicture_crop);
        // Extras first, then views; the branch below needs both cropType and the bound views.
        readIntentExtras();
        bindViews();

        // crop type 1 uses a frame of fixed height, 0 and 2 use no border height
        if (cropType == 1) {
            cropFrameView.setCropType(1);
            // Frame and image view get the same squareHeight, so one value sets both.
            cropFrameView.setSquareHeight(squareHeight);
            cropImageView.setBorderHeight(squareHeight);
            cropImageView.setSquareBorderDistance(0);
        } else if (cropType == 0) {
            cropFrameView.setCropType(0);
            // -1 is passed as the border height for types 0 and 2; any other cropType leaves both
            // views unconfigured.
            cropImageView.setBorderHeight(-1);
        } else if (cropType == 2) {
            cropFrameView.setCropType(2);
            cropImageView.setBorderHeight(-1);
        }

        cropImageView.setImageBitmap(loadBitmap());
        confirmButton.setText(getString(R.string.use_picture));
        // mode 303: the picture was taken with the camera
        if (mode == 303) {
            cancelButton.setText(getString(R.string.rephotograph));
        } else {
            cancelButton.setText(getString(R.string.reelect_picture));
        }

    }

    private void bindViews() {
        cropImageView = (CropImageView) findViewById(R.id.src_picture);
        cropFrameView = (CropView) findViewById(R.id.frame_cropview);
        confirmButton = (TextView) findViewById(R.id.tv_selected);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        imagePath = bundle.getString("path");
        // A missing "mode" reads as 0, which also becomes the cancel result code.
        mode = bundle.getInt("mode");
        cropType = bundle.getInt("crop_type", 0);
        squareHeight = bundle.getInt("square_height", 450);
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            // The third argument is 1024 * 600 = 614400, passed as computed.
            bitmap = BitmapUtils.decodeSampledBitmap(imagePath, -1, 1024 * 600);
        } catch (NullPointerException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(this, getString(R.string.select_error));
            finish();
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_selected:
                // The path is "" if cropImageView is null or cropping failed; RESULT_CANCELED is then
                // returned.
                String portraitPath = saveCroppedImage();
                // The extra is added even when the path is empty, so the caller must check the
                // result code.
                intent.putExtra("portraitPath", portraitPath);
                setResult(portraitPath.isEmpty() ? RESULT_CANCELED : RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_cancel:
                // The result code is the mode value, e.g. 303 after a camera shot, not
                // RESULT_CANCELED.
                setResult(mode, intent);
                finish();
                break;
        }
    }

    /**
     * 保存裁剪后的图片
     */
    private String saveCroppedImage() {
        Bitmap savedBitmap = null;
        String savePath = "";

        if (cropImageView == null) {
            return "";
        }

        try {
            // Used only for the log line; a missing file reads as length 0.
            long srcLength = new File(imagePath).length();
            Logger.info(TAG, "压缩前文件length： " + srcLength / 1024);

            if (cropType == 1) {
                savedBitmap = cropImageView.getRectBitmap();
            } else {
                savedBitmap = cropImageView.getSquareBitmap();
            }
            // savedBitmap is reassigned to the compressed bitmap, and that one is recycled in
            // finally.
            savedBitmap = BitmapUtils.compressBitmap(savedBitmap, 500, 500);
            savePath = AppDirs.getImageDir().getAbsolutePath() + File.separator + createImageFileName();
            BitmapUtils.saveBitmapToFile(savedBitmap, savePath);
            long dstLength = new File(savePath).length();
            if (dstLength == 0) {
                // saveBitmapToFile reports no failure; an empty or missing file means it failed.
                savePath = "";
            }
            Logger.info(TAG, "压缩后文件length： " + dstLength / 1024);
        } catch (Exception e) {
            e.printStackTrace();
            savePath = "";
        } finally {
            // Runs on success and on failure, after the bitmap has been written or the attempt has
            // thrown.
            if (savedBitmap != null && !savedBitmap.isRecycled()) {
                savedBitmap.recycle();
            }
        }

        return savePath;
    }

    /**
     * 创建保存图片的文件名
     */
    private String createImageFileName() {
        Date now = new Date(System.currentTimeMillis());
        // Stamp has second precision, giving IMG_ plus 14 digits plus .jpg; two saves in the same
        // second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(now);

        return "IMG_" + timeStamp + ".jpg";
    }

}
