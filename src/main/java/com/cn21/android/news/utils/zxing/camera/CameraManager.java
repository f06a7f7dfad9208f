/*
 * Keeps one process-wide camera for scanning. init creates the singleton once, openDriver opens
 * the camera and records its preview size, and startPreview begins frames. requestPreviewFrame and
 * requestAutoFocus each deliver one frame or one focus event to a handler as a message.
 * closeDriver stops preview before releasing the camera, and stopPreview also drops any pending
 * frame handler. The on-screen framing rect and the crop taken from a preview frame are computed
 * the same way, as a centred square.
 */
package com.cn21.android.news.utils.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开、预览、自动对焦，把预览帧交给解码线程。取景框在屏幕中央，边长为屏幕短边的 5/8。
 */
public final class CameraManager {

	/**
	 * Set only by init, so get returns null until init has run.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point previewSize;
	private Handler previewHandler;
	private int previewMessage;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			// Storing the application context means the singleton does not hold the Activity that
			// was passed in.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Read once when the camera opens, and sent with every frame message as arg1 and arg2.
			previewSize = new Point(size.width, size.height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Cleared even when not previewing, so a frame callback that arrives later sends nothing.
		previewHandler = null;
	}

	/** 下一帧预览数据以 what 消息（arg1、arg2 为宽高）发给 handler */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera == null || !previewing) {
			return;
		}
		previewHandler = handler;
		previewMessage = what;
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				// The handler is taken and cleared at once, so each request yields at most one
				// frame message.
				Handler target = previewHandler;
				previewHandler = null;
				if (target != null && previewSize != null) {
					target.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
				}
			}
		});
	}

	/** 对焦完成后发 what 消息给 handler */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					// Reports 1.5 s after focusing, so the caller's re-request produces a focus
					// cycle roughly every 1.5 s.
					handler.sendEmptyMessageDelayed(what, 1500);
				}
			});
		} catch (RuntimeException e) {
			// autoFocus can throw. The message is still scheduled so the focus loop keeps running.
			handler.sendEmptyMessageDelayed(what, 1500);
		}
	}

	/** 屏幕上的取景框 */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For a 1080x1920 screen: side = 1080*5/8 = 675, left = (1080-675)/2 = 202, top =
		// (1920-675)/2 = 622.
		int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
		int left = (dm.widthPixels - side) / 2;
		int top = (dm.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** 预览帧中与取景框对应的一块（预览帧为横向，取景框在中央） */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// For a 1280x720 frame: side = 720*5/8 = 450, left = (1280-450)/2 = 415, top = (720-450)/2
		// = 135.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
	}
}
