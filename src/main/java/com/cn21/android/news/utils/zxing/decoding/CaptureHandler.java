/*
 * Drives the scan loop. The constructor configures a MultiFormatReader, starts a "decode"
 * HandlerThread, starts preview and requests one frame. Each frame is decoded on that thread,
 * which posts DECODE_SUCCEEDED or DECODE_FAILED back to this main-looper handler. A failure
 * requests the next frame. Success stops the loop and calls the Activity's public
 * handleDecode(Result, Bitmap) by reflection. AUTO_FOCUS messages re-request focus.
 * CameraManager.init and openDriver must have run before construction.
 */
package com.cn21.android.news.utils.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cn21.android.news.utils.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码页的解码调度：开始预览后逐帧交给解码线程，解不出时取下一帧，解出后交给扫码页的
 * handleDecode(Result, Bitmap)；期间定时自动对焦。扫码页需有公开的 handleDecode 与 drawViewfinder 方法。
 */
public final class CaptureHandler extends Handler {

	/**
	 * DECODE and QUIT are sent to the decode thread's handler, while the other codes come back to
	 * this handler.
	 */
	static final int DECODE = 1;
	static final int QUIT = 2;
	static final int AUTO_FOCUS = 3;
	static final int DECODE_SUCCEEDED = 4;
	static final int DECODE_FAILED = 5;

	private final Activity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	/**
	 * Turned off on success or quit, after which every message reaching handleMessage is ignored.
	 */
	private boolean running = true;

	public CaptureHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		final MultiFormatReader reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// With no formats given, the reader looks only for QR codes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Runs on the decode thread, so decoding never blocks the main thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == QUIT) {
					// Ends the decode thread's looper, so later DECODE messages are not processed.
					getLooper().quit();
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		Result result = null;
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					CameraManager.get().buildLuminanceSource(data, width, height)));
			result = reader.decodeWithState(bitmap);
		} catch (Exception e) {
			// 这一帧里没有可识别的码
		} finally {
			// Reset after every attempt so reader state from one frame does not affect the next.
			reader.reset();
		}
		if (result != null) {
			// obtainMessage on this handler queues the result onto the main looper.
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			sendEmptyMessage(DECODE_FAILED);
		}
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		// The method is looked up by name. If the Activity lacks it, the exception is printed and
		// scanning continues.
		callActivity("drawViewfinder", new Class<?>[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		switch (msg.what) {
			case AUTO_FOCUS:
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
				break;
			case DECODE_FAILED:
				CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
				break;
			case DECODE_SUCCEEDED:
				running = false;
				// The Bitmap argument is always passed as null.
				callActivity("handleDecode", new Class<?>[]{Result.class, Bitmap.class}, msg.obj, null);
				break;
			default:
				break;
		}
	}

	private void callActivity(String name, Class<?>[] types, Object... args) {
		try {
			// getMethod finds only public methods, so the Activity's targets must be public. Any
			// failure is only printed.
			Method method = activity.getClass().getMethod(name, types);
			method.invoke(activity, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止预览与解码 */
	public void quit() {
		running = false;
		CameraManager.get().stopPreview();
		decodeHandler.sendEmptyMessage(QUIT);
		// Drops replies already queued so none is handled after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}
}
