/*
 * Shows a picture given by file path, lets the user frame it in a square or free crop box, and
 * returns the saved crop's path to the caller. onCreate reads the extras first and then binds the
 * views. It then configures CropView and CropImageView from the crop type, and only after that
 * loads the bitmap. On confirm, cropAndSave crops the image, scales it with 500 by 500 as the
 * bounds, saves it under a timestamped name and puts the path into the launching intent. On
 * cancel, the caller's mode value becomes the result code.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.utils.BitmapUtil;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CropImageView;
import com.cn21.android.news.view.CropView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 裁剪图片
 */
public class CropCirclePictureActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CropCirclePictureActivity.class.getSimpleName();
    private CropImageView cropImageView;
    private CropView cropView;
    private TextView confirmButton, cancelButton;
    /**
     * Holds the launching intent itself. onClick adds portraitPath to this same object and returns
     * it, so the result also carries every extra the caller sent.
     */
    private Intent intent;
    private String picturePath;
    /**
     * 返回按钮传入模式
     */
    private int mode;
    /**
     * 裁剪类型
     */
    private int cropType;
    /**
     * 正方形的高度
     */
    private int squareHeight;


    /**
     * 初始化控件
     */
    private void initViews() {
        // 初始化展示图片的对象
        cropImageView = (CropImageView) findViewById(R.id.pickerpic_cropImageView);
        // Both crop widgets are configured in onCreate according to cropType, and CropImageView is
        // the one asked for the cropped bitmap in cropAndSave.
        cropView = (CropView) findViewById(R.id.pickerpic_cropView);

        confirmButton = (TextView) findViewById(R.id.pickerpic_tv_confirm);
        cancelButton = (TextView) findViewById(R.id.pickerpic_tv_cancel);

        // The activity handles both buttons in onClick, where it dispatches on the view id.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 读取传过来的参数
     */
    private void readIntentExtras() {
        intent = getIntent();
        // getExtras is used without a null check, so callers must always launch this screen with
        // extras, including the path.
        Bundle bundle = intent.getExtras();
        picturePath = bundle.getString("path");
        // mode has no default and becomes 0 when absent. It is later returned as the cancel result
        // code, and the value 303 switches the cancel label to the retake text.
        mode = bundle.getInt("mode");
        // A missing crop_type means 0 and a missing square_height means 450. Only type 1 uses the
        // height.
        cropType = bundle.getInt("crop_type", 0);
        squareHeight = bundle.getInt("square_height", 450);
    }

    /**
     * 加载位图
     *
     * @return 加载的位图，失败时为 null
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        // The size argument works out to 600 * 1024 = 614,400. The -1 is passed to BitmapUtil
        // unchanged.
        try {
            // 限制在 600 * 1024
            bitmap = BitmapUtil.decodeFile(picturePath, -1, 600 * 1024);
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught here. The user gets a toast, the activity
            // finishes and null is returned, and onCreate hands that null to setImageBitmap.
            e.printStackTrace(); // 出现空指针
            ToastUtils.showToast(this, getString(R.string.read_picture_info_exception));
            finish();
            return null;
        }
        return bitmap;
    }

    /**
     * 裁剪并保存图片
     *
     * @return 头像路径
     */
    private String cropAndSave() {
        // Returns an empty string when there is no image view or when cropping or saving fails.
        Bitmap cropBitmap = null;
        String portraitPath = "";
        if (cropImageView != null) {
            try {
                // [压缩前]文件长度
                long compressBefore = new File(picturePath).length();
                // Sizes are logged in whole KB by integer division, so a 1,536,000-byte file logs
                // as 1500.
                LogUtils.logWithTag(TAG, "压缩前文件length： " + (compressBefore / 1024));

                // cropType 1 takes the square frame; 0, 2 and any other value take the rectangle.
                if (cropType == 1) {
                    cropBitmap = cropImageView.getSquareBitmap();
                } else {
                    cropBitmap = cropImageView.getRectBitmap();
                }
                // 将裁剪后的图片在进行压缩
                cropBitmap = BitmapUtil.scaleBitmap(cropBitmap, 500.0F, 500.0F);
                // 裁剪后图片压缩保存路径
                portraitPath = AppDirUtils.getImageDir().getAbsolutePath() + File.separator
                        + generateFileName();
                // A failed save clears the path, so the caller receives the empty-string failure
                // signal.
                if (!BitmapUtil.saveBitmap(cropBitmap, portraitPath)) {
                    portraitPath = "";
                }

                // [压缩后]文件长度
                long compressAfter = new File(portraitPath).length();
                LogUtils.logWithTag(TAG, "压缩后文件length： " + (compressAfter / 1024));
            } catch (Exception e) {
                e.printStackTrace();
                portraitPath = "";
            } finally {
                // The bitmap is recycled on success and on failure alike, since only the saved
                // file's path leaves this method.
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
            }
        }
        return portraitPath;
    }

    /**
     * 根据当前时间生成对应的头像名称
     *
     * @return 生成的头像名
     */
    private String generateFileName() {
        String fileName = "";
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, IMG_ plus 14 digits plus .jpg, so two confirms within
        // the same second produce the same path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        fileName = "IMG_" + formatter.format(date) + ".jpg";
        return fileName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickerpic_tv_confirm:
                String portraitPath = cropAndSave();
                // The path is an empty string when cropping failed; RESULT_CANCELED is then
                // returned.
                intent.putExtra("portraitPath", portraitPath);
                setResult(portraitPath.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.pickerpic_tv_cancel:
                // Cancel uses the caller's mode as the result code instead of RESULT_CANCELED, so
                // a launch with mode 303 comes back with result code 303.
                setResult(mode, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picpicker_crop);
        readIntentExtras(); // 读取到Extra
        initViews();// 初始化控件
        // Only crop types 0, 1 and 2 configure the widgets. Any other value leaves both widgets
        // with their default settings.
        if (cropType == 1) {
            cropView.setCropType(1);
            cropView.setSquareHeight(squareHeight);
            cropImageView.setBorderHeight(squareHeight); // 裁剪图片的正方形高度（包括距离边的距离）
            cropImageView.setSquareBorderDistance(0); // 距离边的距离
        } else if (cropType == 0) {
            cropView.setCropType(0);
            // Types 0 and 2 pass -1 as the border height instead of a square size.
            cropImageView.setBorderHeight(-1);
        } else if (cropType == 2) {
            cropView.setCropType(2);
            cropImageView.setBorderHeight(-1);
        }
        cropImageView.setImageBitmap(loadBitmap()); // 加载待编辑图片
        confirmButton.setText(getString(R.string.txt_confirm));
        // The label depends on mode only. It does not affect what confirm or cancel return, apart
        // from the result code on cancel.
        if (mode == 303) {
            cancelButton.setText(getString(R.string.retake_pic));
        } else {
            cancelButton.setText(getString(R.string.cancel));
        }
    }
}
