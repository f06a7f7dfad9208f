/*
 * Scans a QR code from the live camera preview or from a gallery image the user picks, then sends
 * the decoded text to a user page, a board page or a failure page. The camera opens only once the
 * preview surface exists. onResume opens it at once when hasSurface is set, and otherwise waits
 * for surfaceCreated. onPause quits the decode handler and closes the camera. A picked image comes
 * back through onActivityResult, is turned into a file path and is decoded with ZXing's
 * QRCodeReader on a worker thread. Both the camera and gallery paths pass the text through
 * convertCharset and then handleQRCode.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RegexUtils;
import com.cn21.android.news.utils.zxing.camera.CameraManager;
import com.cn21.android.news.utils.zxing.decoding.BitmapLuminanceSource;
import com.cn21.android.news.utils.zxing.decoding.CaptureHandler;
import com.cn21.android.news.utils.zxing.decoding.InactivityTimer;
import com.cn21.android.news.utils.zxing.decoding.UriPathUtils;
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
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends BaseActivity3 implements SurfaceHolder.Callback, View.OnClickListener {

	static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether the
	 * camera can open now or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * Recomputed on every onResume; it is true only when the ringer mode is normal.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Created by initCamera once the camera driver opens, and quit and cleared in onPause. It
	 * stays null when opening the camera failed.
	 */
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private TextView myQrButton, tipView;
	/**
	 * Written on the main thread before the decode thread starts, then read by that thread.
	 */
	String photoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// CameraManager.get() is called in initCamera and onPause, so init has to run here first.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		findViewById(R.id.close_layout).setOnClickListener(this);
		findViewById(R.id.image_pick).setOnClickListener(this);
		myQrButton = (TextView) findViewById(R.id.my_qr_code);
		myQrButton.setOnClickListener(this);
		// The "my QR code" entry is shown only to logged-in users.
		if (LoginUtils.isLoggedIn()) {
			myQrButton.setVisibility(View.VISIBLE);
		} else {
			myQrButton.setVisibility(View.GONE);
		}

		tipView = (TextView) findViewById(R.id.tip);

		// Connectivity is checked only at creation, so the offline tip does not update while the
		// screen stays open.
		if (NetworkUtils.isConnected(this)) {
			tipView.setVisibility(View.GONE);
		} else {
			tipView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived a pause, the camera can reopen now. Otherwise initCamera waits
		// until surfaceCreated fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the handler lets initCamera build a new one after the camera reopens on the
		// next resume.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_pick:
			pickImage();
			break;
		case R.id.close_layout:
			exitWithAnimation();
			break;
		case R.id.my_qr_code:
			// Opens the user's own code page and closes the scanner.
			MyQRCodeActivity.start(this, 0);
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a different result code and is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				ContentResolver resolver = getContentResolver();
				//照片的原始资源地址		
				photoPath = null;
				Cursor cursor = resolver.query(data.getData(),filePathColumn, null, null, null);
				// If the cursor has no row, photoPath stays null and decodeImage returns null,
				// which leads to the fail page. A row with a null DATA column falls back to
				// UriPathUtils.
				if (cursor.moveToFirst()) {
					// 获取图片的路径
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					photoPath = cursor.getString(columnIndex);
					if (photoPath == null) {
						photoPath = UriPathUtils.getPath(this, data.getData());
						LogUtils.debug(TAG, "photo_path --> " + photoPath);
					}
					LogUtils.debug(TAG, "photo_path --> " + photoPath);
				}
				cursor.close();
				// Decoding a full image is slow, so it runs off the main thread. The fail page and
				// handleQRCode are then called from this worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result result = decodeImage(photoPath);
						if (result == null) {
							LogUtils.debug(TAG, "result --> null");
							jumpToFailPage();
						} else {
							LogUtils.debug(TAG, "result --> " + result.toString());
							String recode = convertCharset(result.toString());
							handleQRCode(recode);
						}
					}
				}).start();
				break;
			}
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {

	}
	
	final void jumpToFailPage(){
		DistinguishFailActivity.launch(this);
	}

	/**
	 * Live-scan result path: it resets the inactivity timer, vibrates, converts the charset and
	 * routes the text the same way the gallery path does.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		vibrateIfNeeded();

		String recode = convertCharset(result.toString());
		LogUtils.debug(TAG, "recode -->" + recode);
		handleQRCode(recode);
	}

	/**
	 * A "t" of 0 opens the user page for "i", and any other number opens BlackBoardActivity. A
	 * missing or empty "t" or "i", or text with no parameters, leads to the fail page. A
	 * non-numeric "t" also leads to the fail page.
	 */
	final void handleQRCode(String result) {
		LogUtils.debug(TAG, "handleQRCode result : " + result);
		Map<String, String> map = RegexUtils.parseQueryParams(result);
		if (map != null) {
			String t = map.get("t");
			String i = map.get("i");
			if (TextUtils.isEmpty(t) || TextUtils.isEmpty(i)) {
				jumpToFailPage();
			} else {
				int type;
				try {
					type = Integer.parseInt(t);
				} catch (NumberFormatException e) {
					jumpToFailPage();
					return;
				}
				if (type == 0) {
					UserInfoActivity.launch(this, i);
				} else {
					BlackBoardActivity.start(this, i);
				}
				// The scanner closes only after a target page has launched; every failure path
				// leaves it open underneath the fail page.
				finish();
			}
		} else {
			jumpToFailPage();
		}
	}

	/**
	 * Returns null for an empty path, an unreadable file or an image with no decodable QR code.
	 * Decode exceptions are logged rather than thrown.
	 */
	public Result decodeImage(String photo_path) {
		Result result = null;
		if (!TextUtils.isEmpty(photo_path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile loads no pixels and only fills outWidth and
			// outHeight, so this first scanBitmap is discarded.
			options.inJustDecodeBounds = true; // 先获取原大小
			Bitmap scanBitmap = BitmapFactory.decodeFile(photo_path, options);
			options.inJustDecodeBounds = false; // 获取新的大小
			// The image is scaled down by its height relative to 400 px. For example, outHeight
			// 1200 gives 3 and outHeight 300 gives 0, which is raised to 1 so the image keeps its
			// full size.
			int sampleSize = (int) (options.outHeight / (float) 400);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(photo_path, options);
			if (scanBitmap == null) {
				return null;
			}
			BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			// A not-found, checksum or format failure from the reader falls into this catch, and
			// result stays null.
			try {
				result = reader.decode(bitmap1, hints);
			} catch (Exception e) {
				LogUtils.debug(TAG, "e -->" + e.getCause());
			}
		}
		return result;
	}

	public static void start2(Activity activity) {
		ActivityUtils.start(activity, CaptureActivity.class);
	}

	/**
	 * If the camera cannot open, this returns without a handler, so no live decoding happens until
	 * a later resume succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * The hasSurface guard keeps the camera from opening twice for one surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Clearing the flag makes the next onResume register the callback again instead of opening the
	 * camera on a surface that is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void pickImage() {
		Intent sender = Intent.createChooser(
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择二维码图片");
		startActivityForResult(sender, REQUEST_PICK_IMAGE);
	}

	/**
	 * Request code matched in onActivityResult to recognise the image-pick result.
	 */
	private static final int REQUEST_PICK_IMAGE = 234;

	/**
	 * vibrate is set true on every resume, so each successful live scan produces a 200 ms
	 * vibration.
	 */
	private void vibrateIfNeeded() {
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * Rewinds the player when playback has finished.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	/**
	 * Text that fits in ISO-8859-1 has its bytes reinterpreted as GB2312; any other text is
	 * returned unchanged. Plain ASCII such as "t=0&i=5" comes out identical, because GB2312 shares
	 * the ASCII range.
	 */
	public String convertCharset(String str) {
		try {

			Charset charset = Charset.forName("ISO-8859-1");
			CharsetEncoder encoder = charset.newEncoder();
			if (!encoder.canEncode(str)) {
				LogUtils.debug(TAG, "stringExtra --> " + str);
				return str;
			}
			String formaString = new String(str.getBytes("ISO-8859-1"), "GB2312");
			LogUtils.debug(TAG, "ISO8859-1 --> " + formaString);
			return formaString;
		} catch (UnsupportedEncodingException e) {
			str = "";
			e.printStackTrace();
		}
		return str;
	}
}
