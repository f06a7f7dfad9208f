/*
 * Reads QR codes either live from the camera preview or from an image picked from the gallery, and
 * routes the decoded text to a screen inside the app. initCamera opens the camera once the preview
 * surface exists, called either from surfaceCreated or directly in onResume. The CaptureHandler
 * created there does live decoding until onPause quits it and closes the camera, and live hits
 * arrive in handleDecode. Gallery picks resolve a file path in onActivityResult and decode the
 * file on a new thread with decodeQrImage. Both paths pass the text through decodeText and
 * handleQrResult, which opens a follow, mark list, comment or browser page, or the fail page when
 * nothing matches.
 */
package com.cn21.android.news.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.main.BrowserActivity;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.UrlUtil;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.zxing.camera.CameraManager;
import com.cn21.android.news.utils.zxing.decoding.BitmapLuminanceSource;
import com.cn21.android.news.utils.zxing.decoding.CaptureHandler;
import com.cn21.android.news.utils.zxing.decoding.InactivityTimer;
import com.cn21.android.news.utils.zxing.decoding.UriPathUtil;
import com.cn21.android.news.utils.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Scans QR codes with the camera or from an image picked from the gallery.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Live-decoding handler; it exists only between a successful camera open and the next onPause.
     */
    private CaptureHandler decoder;
    private ViewfinderView viewfinderView;

    /**
     * True while the preview surface exists; onResume uses it to open the camera at once instead
     * of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are only ever set to null, by onResume, so CaptureHandler
     * always receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer activityTimer;
    private boolean playBeep;
    /**
     * Set to true in every onResume and checked by vibrateDevice.
     */
    private boolean vibrate;
    private TextView myQrCodeTv;
    /**
     * Written on the main thread in onActivityResult, then read by the decoding thread started
     * right after.
     */
    private String photoPath;
    private TextView netFailTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // The camera permission is handed to BaseActivity's permission handling through
        // needPermissions and setNeedPermissions before the camera is touched.
        needPermissions = new String[]{Manifest.permission.CAMERA};
        tips = "使用摄像头";
        setNeedPermissions();

        // Initialised here, before onResume, because initCamera and onPause call
        // CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.mo_scanner_viewfinder_view);
        hasSurface = false;
        activityTimer = new InactivityTimer(this);

        findViewById(R.id.left_iv).setOnClickListener(this);
        findViewById(R.id.rightTv).setOnClickListener(this);
        myQrCodeTv = (TextView) findViewById(R.id.my_erweima_tv);
        myQrCodeTv.setOnClickListener(this);
        // The my-QR-code entry is offered only to logged-in users, since its URL is built from the
        // open id.
        if (LoginManager.isLoggedIn()) {
            myQrCodeTv.setVisibility(View.VISIBLE);
        } else {
            myQrCodeTv.setVisibility(View.GONE);
        }
        netFailTip = (TextView) findViewById(R.id.net_fail_tip);
        // Connectivity is checked once here; the tip does not change if the network changes while
        // scanning.
        if (NetworkUtil.isNetworkAvailable(this)) {
            netFailTip.setVisibility(View.GONE);
        } else {
            netFailTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                finishActivity();
                break;
            case R.id.rightTv:
                pickQrImage();
                break;
            case R.id.my_erweima_tv:
                // Opens the share page for the personal URL with the open id appended, and closes
                // the scanner.
                Intent intent = new Intent(this, CommonShareActivity.class);
                intent.putExtra("title", "我的二维码");
                intent.putExtra("url", ShareUrls.personalUrl + UserInfoUtil.getOpenId());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                break;
        }
    }

    private void pickQrImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, "选择二维码图片");
        // Request code 234 is matched in onActivityResult.
        startActivityForResult(chooser, 234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content URI are ignored, so no decode thread
        // starts.
        if (Activity.RESULT_OK == resultCode && data != null && data.getData() != null) {
            switch (requestCode) {
                case 234:
                    Cursor cursor = null;
                    try {
                        // Cleared first so a failed lookup decodes nothing rather than the
                        // previously picked image.
                        photoPath = null;
                        String[] filepathColumn = {MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(data.getData(), filepathColumn, null, null, null);
                        // The path comes from the DATA column, with UriPathUtil as a fallback when
                        // that column is null. The cursor is closed in both cases, and on errors.
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            photoPath = cursor.getString(columnIndex);
                            if (photoPath == null) {
                                //通过Uri获取真实路径
                                photoPath = UriPathUtil.getRealPath(CaptureActivity.this, data.getData());
                                DebugLog.info(TAG, "photo_path --> " + photoPath);
                            }
                            DebugLog.info(TAG, "photo_path --> " + photoPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The file is decoded off the main thread; a null path, an unreadable image, a
                    // failed decode or any exception all end in goToFailPage.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Result result = decodeQrImage(photoPath);
                                if (result == null) {
                                    DebugLog.info(TAG, "result --> null");
                                    goToFailPage();
                                } else {
                                    DebugLog.info(TAG, "result --> " + result.getText());
                                    String resultStr = decodeText(result.getText());
                                    handleQrResult(resultStr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                goToFailPage();
                            }
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * 解析二维码图片
     *
     * @param bitmapPath 　待解析的二维码图片地址
     * @return result       解析结果
     */
    public Result decodeQrImage(String bitmapPath) {
        // An empty or null path returns null without touching the file system.
        if (!TextUtils.isEmpty(bitmapPath)) {
            Result result = null;
            Hashtable<DecodeHintType, String> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            //设置为true,只获取图片大小
            options.inJustDecodeBounds = true;
            //返回为空
            BitmapFactory.decodeFile(bitmapPath, options);
            // Sampling scales the image toward 400 px height: 1600 px tall gives 1600 / 400 = 4,
            // while under 400 px gives 0, raised to 1 for full size; BitmapFactory uses powers of
            // two, so 3 from a 1200 px image acts as 2.
            int picHeight = 400;
            options.inSampleSize = options.outHeight / picHeight;
            if (options.inSampleSize <= 0) {
                options.inSampleSize = 1;
            }
            // The second pass decodes the pixels with the chosen sample size.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            // Any decode error, such as no code found, is logged and null is returned.
            try {
                result = reader.decode(binaryBitmap, hints);
            } catch (Exception e) {
                DebugLog.info(TAG, "e -->" + e.getCause());
            }
            return result;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.mo_scanner_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beep is turned off whenever the ringer is silent or on vibrate; a missing audio service
        // leaves it on.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decoder is stopped and cleared so the next resume creates a fresh one, and the
        // camera is released while paused.
        if (decoder != null) {
            decoder.quit();
            decoder = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the InactivityTimer created in onCreate and fed by handleDecode.
        activityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera cannot be opened, the method returns early and no decoder is created, so
        // live scanning stays off until a later resume.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Created only once per resume; onPause nulls it.
        if (decoder == null) {
            decoder = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes the camera open only once per surface lifetime, even if the callback
        // fires again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait for a new
        // surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null until the camera opens and again after onPause.
     */
    public Handler getHandler() {
        return decoder;
    }

    public void drawViewfinder() {
    }


    /**
     * A valid barcode has been found, so give an indication of success and
     * handle the result.
     *
     * @param result The contents of the barcode.
     * @param barcode   The decoded bitmap.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Live results reset the inactivity timer and vibrate, then follow the same decodeText and
        // handleQrResult path as gallery images.
        activityTimer.onActivity();
        //震动
        vibrateDevice();
        String resultStr = decodeText(result.toString());
        DebugLog.info(TAG, "recode -->" + resultStr);
        handleQrResult(resultStr);
    }

    private void vibrateDevice() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 ms.
                vibrator.vibrate(200L);
            }
        }
    }

    /**
     * Text that fits ISO-8859-1 is re-read as GB2312 bytes, and text with characters outside
     * ISO-8859-1 is returned unchanged. ASCII such as type=0&id=5 comes out identical, since
     * GB2312 keeps ASCII bytes. An unsupported encoding reported by getBytes or the String
     * constructor yields an empty string.
     */
    public String decodeText(String stringExtra) {
        try {
            //用默认的ISO-8859-1
            CharsetEncoder charsetEncoder = Charset.forName("ISO-8859-1").newEncoder();
            if (charsetEncoder.canEncode(stringExtra)) {
                stringExtra = new String(stringExtra.getBytes("ISO-8859-1"), "GB2312");
                DebugLog.info(TAG, "ISO8859-1 --> " + stringExtra);

            } else {
                //Unicode
                DebugLog.info(TAG, "stringExtra --> " + stringExtra);
            }
        } catch (UnsupportedEncodingException e) {
            stringExtra = "";
            e.printStackTrace();
        }
        return stringExtra;
    }

    private void handleQrResult(String qrResult) {
        DebugLog.info(TAG, "handleQRCode result : " + qrResult);
        // QR text is parsed as query params. When both type and id are present, a non-numeric type
        // leads to the fail page. 0 opens the follow page, 1 a mark list of type 1, 2 a mark
        // list of type 0, and 3 the comment page. Other numbers open nothing but still close the
        // scanner.
        Map<String, String> params = UrlUtil.parseQueryParams(qrResult);
        if (params != null) {
            String type = params.get("type");
            String id = params.get("id");
            // Example: type=2&id=88 opens the mark list for 88 with listType 0, type=x&id=88 goes
            // to the fail page, and type=0 without id falls through to the URL check.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                int typeValue;
                try {
                    typeValue = Integer.parseInt(type);
                } catch (NumberFormatException e) {
                    goToFailPage();
                    return;
                }
                if (typeValue == 0) {
                    RNFollowActivity.start(mContext, id);
                } else if (typeValue == 1) {
                    Intent intent = new Intent(mContext, MarkListActivity.class);
                    intent.putExtra("listId", id);
                    intent.putExtra("listType", 1);
                    startActivity(intent);
                } else if (typeValue == 2) {
                    Intent intent = new Intent(mContext, MarkListActivity.class);
                    intent.putExtra("listId", id);
                    intent.putExtra("listType", 0);
                    startActivity(intent);
                } else if (typeValue == 3) {
                    CommentActivity.startWithArticleMark(this, "", id);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
            } else {  // url
                if (qrResult != null && isAccountHostUrl(qrResult)) {
                    BrowserActivity.start(this, "", qrResult);
                } else {
                    goToFailPage();
                }
            }
        } else {
            goToFailPage();
        }
    }

    /**
     * The scanner is not finished here, so returning from the fail page comes back to it.
     */
    private void goToFailPage() {
        DistinguishFailActivity.launch(this);
    }

    private static boolean isAccountHostUrl(String url) {
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("open.account.example") || host.endsWith(".open.account.example");
    }

    /**
     * Rewinds the player when playback completes.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
