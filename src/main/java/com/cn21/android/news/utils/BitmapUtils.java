/*
 * Decodes, rotates, shrinks and saves bitmaps. decodeSampledBitmap reads only the file bounds
 * first, picks inSampleSize through calculateInSampleSize and computeSampleRatio, decodes, then
 * rotates by the EXIF angle from readExifRotation. compressBitmap starts from an in-memory bitmap:
 * it encodes JPEG, may re-encode at quality 50, re-decodes with a sample size from the requested
 * limits, then lets compressToLimit lower the quality until the data is at most 500 KB. The
 * compress path recycles the bitmap it is given, so callers must not use it afterwards.
 */
package com.cn21.android.news.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * 保存bitmap到文件，保存为png格式，不压缩
     */
    public static void saveBitmapToFile(Bitmap resultImage, String targetFile) {
        // IOExceptions, including a missing parent directory, are only printed, so the caller gets
        // no failure signal; PNG is lossless, so the quality argument has no effect.
        FileOutputStream fos = null;
        OutputStream os = null;
        try {
            File file = new File(targetFile);
            fos = new FileOutputStream(file);
            os = new BufferedOutputStream(fos);
            resultImage.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }


    /**
     * 本地图片按采样率解码，并按EXIF角度旋转；内存不足时返回null
     */
    public static Bitmap decodeSampledBitmap(String originalFilePath, int outWidth, int outHeight) {
        Bitmap resultImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills outWidth and outHeight without allocating pixels, and the
            // sample size is chosen from them before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalFilePath, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, outWidth, outHeight);
            DebugLog.debug(TAG, "toCompressedBitmapBySizeLimits() inSampleSize: " + options.inSampleSize);
            options.inJustDecodeBounds = false;
            resultImage = BitmapFactory.decodeFile(originalFilePath, options);
            // The rotation is applied after sampling, so the rotated copy is made from the smaller
            // bitmap.
            int exifRotation = readExifRotation(originalFilePath);
            resultImage = rotateBitmap(resultImage, exifRotation);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            DebugLog.error(TAG, String.format("OutOfMemoryError occurred while decoding %d size bitmap file, filePath: %s",
                    outHeight, originalFilePath));
            resultImage = null;
        }
        return resultImage;
    }


    /**
     * 获取照片旋转角度
     */
    public static int readExifRotation(String filepath) {
        // Flipped orientations, a missing tag and read failures all give 0.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException io) {
            io.printStackTrace();
        }

        return degree;
    }


    /**
     * 根据返回图片的角度，对图片进行旋转
     */
    public static Bitmap rotateBitmap(Bitmap resultImage, int exifRotation) {
        if (exifRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exifRotation);
            // A new filtered bitmap is returned and the input is not recycled; with an angle of 0
            // the same instance comes back.
            resultImage = Bitmap.createBitmap(resultImage, 0, 0, resultImage.getWidth(), resultImage.getHeight(), matrix, true);
        }
        return resultImage;
    }


    /**
     * 计算压缩图片的压缩比
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int outWidth, int outHeight) {
        // Ratios up to 8 are rounded up to a power of two, larger ones to a multiple of 8. For
        // example, 3 gives 4, 8 gives 8, 9 gives 16 and 20 gives 24.
        int ratio = computeSampleRatio(options, outWidth, outHeight);
        if (ratio <= 8) {
            int p = 1;
            while (p < ratio) {
                p <<= 1;
            }
            return p;
        }
        return ((ratio + 7) / 8) * 8;
    }

    /**
     * 计算压缩图片的比例
     * @param outWidth  目标最小边长，-1 表示不限制
     * @param outHeight 目标最大像素数，-1 表示不限制
     */
    private static int computeSampleRatio(final BitmapFactory.Options options, int outWidth, int outHeight) {
        // These hold the source pixel width and height from the bounds pass.
        final double widthRatio = options.outWidth;
        final double heightRatio = options.outHeight;

        // This is the smallest ratio that keeps the pixel count within outHeight. For example,
        // 4000x3000 with a limit of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (outHeight == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(widthRatio * heightRatio / outHeight));

        // This is the largest ratio that keeps both sides at least outWidth. With 1000, the same
        // image gives min(4, 3) = 3. Since 3 < 4, the pixel limit wins and 4 is returned.
        int upperBound = (outWidth == -1) ? 128 :
                (int) Math.min(Math.floor(widthRatio / outWidth),
                        Math.floor(heightRatio / outWidth));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if (outHeight == -1 && outWidth == -1) {
            return 1;
        } else if (outWidth == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 循环压缩 bitmap
     */
    private static Bitmap compressToLimit(Bitmap image) {
        // Starting at quality 100, each pass drops the quality by 10 until the size is at most 500
        // KB or the quality reaches 0, so there are at most ten re-encodes. Sizes are whole KB, so
        // up to 500 KB plus 1023 bytes is accepted.
        int desired_image_quality = 100;
        if (image == null) {
            return image;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, desired_image_quality, baos);
        DebugLog.info(TAG, "compressImage baos.toByteArray().length-1-->"
                + baos.toByteArray().length / 1024);
        while (baos.toByteArray().length / 1024 > 500 && desired_image_quality > 0) {
            DebugLog.info(TAG, "compressImage baos.toByteArray().length--->"
                    + baos.toByteArray().length / 1024);
            baos.reset();
            desired_image_quality = desired_image_quality - 10;
            image.compress(Bitmap.CompressFormat.JPEG, desired_image_quality,
                    baos);
        }
        // The input is recycled, and the result is a new bitmap decoded from the final JPEG bytes.
        if (!image.isRecycled()) {
            image.recycle();
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        Bitmap result = BitmapFactory.decodeStream(isBm, null, null);
        return result;
    }

    /**
     * 压缩图片
     * @param bitmap 压缩的bitmap
     * @param reqHeight  最大高度
     * @param reqWidth   最大宽度
     */
    public static Bitmap compressBitmap(Bitmap bitmap, float reqHeight, float reqWidth) {
        if (bitmap == null) {
            return null;
        }

        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        DebugLog.info(TAG, "comp baos.toByteArray().length1--->"
                + baos.toByteArray().length / 1024);

        // 判断压缩后图片是否大于 500kb，大于则以质量50重新压缩
        if (baos.toByteArray().length / 1024 > 500) {
            // 重置 baos 即清空 baos
            baos.reset();
            // 第二个参数 quality : 0-100 决定压缩质量 (0完全失真，100质量最好，同时压缩后体积最大)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        DebugLog.info(TAG, "comp baos.toByteArray().length2--->"
                + baos.toByteArray().length / 1024);

        // 把压缩后的数据存放到 isBm中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // This bounds pass consumes isBm, which is why a new stream over the same bytes is opened
        // before the real decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        DebugLog.info(TAG, "w-->" + w);
        DebugLog.info(TAG, "h-->" + h);

        int be = 1;
        // Only the longer side is compared, and a square image uses the width. For example,
        // 3000x2000 with reqWidth 1000 gives 3, while 1000x3000 with reqHeight 800 gives 3,
        // because the cast truncates 3.75.
        if (w >= h && w > reqWidth) {
            // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / reqWidth);
        } else if (w < h && h > reqHeight) {
            // 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / reqHeight);
        }
        if (be <= 0) {
            be = 1;
        }
        // 设置缩放比例
        newOpts.inSampleSize = be;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        DebugLog.info(TAG, "bitmap-getWidth-->" + bitmap.getWidth());
        DebugLog.info(TAG, "bitmap-getHeight-->" + bitmap.getHeight());

        // 压缩好比例大小后再进行质量压缩
        return compressToLimit(bitmap);
    }
}
