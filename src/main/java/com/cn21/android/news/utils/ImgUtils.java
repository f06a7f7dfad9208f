/*
 * Bitmap helpers for sampled decoding, circular cropping, JPEG encoding, EXIF rotation and
 * media-scanner notification. Each method works alone and keeps no state.
 */
package com.cn21.android.news.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.cn21.android.news.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片处理。
 */
public class ImgUtils {

	/**
	 * 读本地图片，按 2 的幂缩小到不超过 width × height，缩小倍数至少为 minSampleSize；读不了时为 null。
	 */
	public static Bitmap scaleBitmap(String path, int width, int height, int minSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode reads only outWidth and outHeight and
		// allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = Math.max(1, minSampleSize);
		// The factor doubles until both sides fit. For example, 4000×3000 into 1000×1000 with a
		// minimum of 1 tries 1 and 2, then stops at 4 (1000×750). A width or height of 0 or less
		// skips the loop.
		while (width > 0 && height > 0
				&& (opts.outWidth / sampleSize > width || opts.outHeight / sampleSize > height)) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		// The second decode uses the factor found above. If the file can't be decoded, it returns
		// null.
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 裁成居中的圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The square side is the shorter edge, and the crop is centred. For example, 200×100 gives
		// size 100, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, so the circle must be drawn
		// before the mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** JPEG 编码的字节；needRecycle 时随后回收原图 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality, and any alpha is lost. The bitmap is recycled
		// only after compress has written the bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}

	/** 照片 EXIF 中记录的旋转角度（0、90、180、270） */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation, such as a flip or a transpose, counts as 0, and a read error
			// also gives 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 按角度旋转 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering is on. For 90 or 270 degrees the result swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 通知媒体库收录新保存的图片 */
	public static void scanPhoto(File file) {
		// Uses the application context, so it works without an Activity.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
		AppApplication.getAppContext().sendBroadcast(intent);
	}
}
