/*
 * Decodes images under memory limits, scales them and writes them as JPEG. Both decoders make two
 * passes: a bounds-only decode to read the size, computeSampleSize to pick inSampleSize, then the
 * real pixel decode. scaleBitmap and saveBitmap work on a bitmap that already exists.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 按像素上限解码图片、缩放与保存。
 */
public class BitmapUtil {

	/**
	 * 解码时的缩小倍数：图片像素不超过 maxNumOfPixels，短边不小于 minSideLength（-1 表示不限）。
	 */
	static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest factor that keeps the pixel count under the cap: 4000×3000 with a cap of
		// 1,000,000 gives ceil(sqrt(12)) = 4.
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// The pixel cap wins when the two bounds conflict; with no minimum the lower bound alone
		// is used. Example: 4000×3000, minimum 500, no cap gives lower 1 and upper 6, so size 6,
		// rounded below to 8.
		int size = upperBound < lowerBound ? lowerBound : (minSideLength == -1 ? lowerBound : upperBound);
		// Small factors round up to a power of two (3 gives 4, 5 gives 8); larger ones round up to
		// a multiple of 8 (9 gives 16).
		if (size <= 8) {
			int roundedSize = 1;
			while (roundedSize < size) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		return (size + 7) / 8 * 8;
	}

	public static Bitmap decodeFile(String path, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		// Must be cleared, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap decodeUri(Context context, Uri uri, int minSideLength, int maxNumOfPixels) {
		InputStream is = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			// A content stream cannot be rewound, so it is closed and the Uri opened again for the
			// pixel decode; the second stream is closed in finally.
			is.close();
			options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
			options.inJustDecodeBounds = false;
			is = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 缩放到给定的宽高 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		Matrix matrix = new Matrix();
		// Separate x and y factors, so the aspect ratio is not kept: 200×100 scaled to 100×100
		// uses 0.5 by 1.0.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		// filter=true smooths the pixels while scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 以 JPEG 存到 path，成功时为 true */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				// Missing parent directories are created first; if that fails, opening the stream
				// throws and the method returns false.
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality 90 on a 0 to 100 scale; any alpha channel is lost because JPEG has none.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean saveToFile(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path);
	}
}
