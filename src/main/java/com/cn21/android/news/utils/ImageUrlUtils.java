/*
 * Builds image addresses for particular display sizes by replacing every "/o/" path segment with a
 * size segment such as "/s120x120/" or one starting with "/m". Sizes come from dimension
 * resources, the screen width, or the arguments. Separately, toWebpUrl rewrites a png, jpg or jpeg
 * extension to .webp while webpEnabled is on. That switch is read from preferences when the class
 * loads, and setWebpEnabled changes it both in memory and in preferences. Most sizing methods
 * return null for a null or empty address, and an address without "/o/" comes back unchanged.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.R;

public class ImageUrlUtils {
    /**
     * toWebpUrl reads this on every call. It defaults to true when the preference has never been
     * stored.
     */
    public static boolean webpEnabled;
    static {
        webpEnabled = PrefsHelper.getBoolean("KEY_WEBP_IMAGE_SWITCH", true);
    }

    public static void setWebpEnabled(boolean b) {
        webpEnabled = b;
        // The value is saved under the same key the static block reads, so the choice survives a
        // restart.
        PrefsHelper.putBoolean2("KEY_WEBP_IMAGE_SWITCH", webpEnabled);
    }

    /** 去掉图片地址两端的空白，null 为空串 */
    public static String normalize(String url) {
        return url == null ? "" : url.trim();
    }

    /** 按当前的 webp 开关给出要加载的图片地址 */
    public static String format(String url) {
        return toWebpUrl(url);
    }

    /** 原尺寸(不缩放)的图片地址 */
    public static String getFullUrl(Context context, String url) {
        // For example, "  a/o/b.jpg " is trimmed to "a/o/b.jpg" and then becomes "a/o/b.webp" when
        // the switch is on and UrlUtil.isImageUrl accepts it.
        return format(normalize(url));
    }

    public static String toWebpUrl(String url) {
        // The address is returned untouched when the switch is off or UrlUtil.isImageUrl rejects
        // it.
        if (!webpEnabled || !UrlUtil.isImageUrl(url)) {
            return url;
        }

        // The last dot decides the extension; with no dot, or a dot only at index 0, the address
        // stays as it is.
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex <= 0) {
            return url;
        }

        // Everything after the dot is compared as a whole, so "a.jpg?x=1" yields "jpg?x=1" and
        // keeps its extension.
        String typeStr = url.substring(dotIndex + 1);
        if (typeStr.equalsIgnoreCase("png")
                || typeStr.equalsIgnoreCase("jpg")
                || typeStr.equalsIgnoreCase("jpeg")) {
            // Matching ignores case, so ".../pic.JPG" becomes ".../pic.webp".
            return url.substring(0, dotIndex) + ".webp";
        }

        return url;
    }

    public static String getNotificationIconUrl(Context context, String imgUrl) {
        // Missing input or a missing context gives an empty string here rather than null.
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        } else if (null == context) {
            return "";
        }
        int dtmDimension = context.getResources().getDimensionPixelOffset(R.dimen.notification_icon_size);
        return  imgUrl.replace("/o/", "/s" + dtmDimension + "x" + dtmDimension
                + "/");
    }

    public static String getSmallAvatarUrl(Context context, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        int dtmDimension = AppUtils.dpToPx(context, 42.0F);
       return  imgUrl.replace("/o/", "/s" + dtmDimension + "x" + dtmDimension
                + "/");
    }

    public static String getThreePicUrl(Context context, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division drops the remainder, so a 1080-pixel screen gives 360 and a 1081-pixel
        // screen also gives 360.
        int pictureWidth = screenWidth/3;
        int pictureHeight = context.getResources().getDimensionPixelSize(R.dimen.item_threepic_height1);
        return imgUrl.replace("/o/", "/s" + pictureWidth + "x" + pictureHeight + "/");
    }

    public static String getUrlWithSize(String imgUrl, int width, int height) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        DebugLog.debug("width = " + width + ",height = " + height + ",imgUrl =" + imgUrl);
        return  imgUrl.replace("/o/", "/s" + width + "x" + height
                + "/");
    }

    public static String getListPicUrl(Context context, String imgUrl, int pickSizeX, int pickSizeY) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // pickSizeX 1 uses the "/m" prefix with single_max_pic dimens. A value of 2 gives
        // half-screen squares and any other value third-screen squares, so a 1080-pixel screen
        // gives "/s540x540/" or "/s360x360/".
        if (1 == pickSizeX) {
            //返回最大的宽高的 缩略
            int pictureWidth = context.getResources().getDimensionPixelOffset(R.dimen.single_max_pic_width);
            int pictureHeight = context.getResources().getDimensionPixelOffset(R.dimen.single_max_pic_width);
            return imgUrl.replace("/o/", "/m" + pictureWidth + "x" + pictureHeight + "/");
        } else {
            int pictureWidth;
            int pictureHeight;
            if (2 == pickSizeX) {
                pictureWidth = screenWidth / 2;
                pictureHeight = screenWidth / 2;
            } else {
                pictureWidth = screenWidth / 3;
                pictureHeight = screenWidth / 3;
            }
            return imgUrl.replace("/o/", "/s" + pictureWidth + "x" + pictureHeight + "/");

        }

    }



    public static String getBigHeadUrl(Context context,String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int dimensionPixelOffset = context.getResources().getDimensionPixelSize(R.dimen.common_big_head_size);
        return url.replace("/o/", "/s" + dimensionPixelOffset + "x" + dimensionPixelOffset + "/");
    }

    public static String getSmallHeadUrl(Context context,String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int dimensionPixelOffset = context.getResources().getDimensionPixelSize(R.dimen.common_small_head_size);
        return url.replace("/o/", "/s" + dimensionPixelOffset + "x" + dimensionPixelOffset + "/");
    }

    public static String get100x100Url(String origImgUrl) {
        if (TextUtils.isEmpty(origImgUrl)) {
            return null;
        }
        // Always requests 100x100 pixels, whatever the density.
        return origImgUrl.replace("/o/", "/s100x100/");
    }



    public static String getUrlWithDimensions(String origImgUrl, int width, int height) {
        if (TextUtils.isEmpty(origImgUrl)) {
            return null;
        }
        return origImgUrl.replace("/o/", "/s" + width + "x" + height + "/");
    }

    public static String getResizedUrl(Context context, String imageUrl, int width, int height) {
        return getUrlWithDimensions(imageUrl, width, height);
    }

    public static String getMediumUrl(String imageUrl, int dimenSize) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // Only one number follows "/m", so dimenSize 200 gives "/m200/".
        return imageUrl.replace("/o/", "/m" + dimenSize + "/");
    }

    /**
     * 根据原始尺寸，计算宽度为640/460之后的缩放尺寸。
     *
     * @param orgWidth  原始尺寸。
     * @param orgHeight 原始尺寸。
     * @param viewWidth 显示的view控件宽度。
     * @return 缩放后的宽、高，以及是否缩放（1为已缩放）。
     */
    public static int[] computeScaledSize(int orgWidth, int orgHeight, int viewWidth) {
        // Index 2 is 1 only when the image was scaled. A zero width or height returns the input as
        // it is, which avoids dividing by zero below.
        int[] size = {orgWidth, orgHeight, 0};
        if (0 == orgWidth || 0 == orgHeight) {
            return size;
        }

        if (viewWidth > 720) {
            //高分辨率机型
            if (orgWidth > 640) {
                //大图处理
                size[0] = 640;
                // For example, viewWidth 1080 and a 1280x960 image give 640 x (640/1280*960) = 480
                // with the flag set. An image 600 wide stays as it is.
                size[1] = (int) (640f / orgWidth * orgHeight);
                size[2] = 1;
            }
        } else {
            //低分辨率机型
            if (orgWidth > 460) {
                //大图处理
                size[0] = 460;
                // A viewWidth of 720 or less lands here: a 920x690 image becomes 460x345.
                size[1] = (int) (460f / orgWidth * orgHeight);
                size[2] = 1;
            }
        }
        return size;
    }




    public static String getFriendIconUrl(Context context, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        int dimenSize = context.getResources().getDimensionPixelOffset(R.dimen.home_friend_icon_size);
        String newUrl = imageUrl.replace("/o/", "/s" + dimenSize + "x" + dimenSize + "/");
        return newUrl;
    }

    public static String getTopicPicUrl(Activity activity, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        // The width is the full screen width from AppUtils, and the height is a fixed dimen.
        int dimenWidth = AppUtils.getScreenWidth(activity);
        int dimenHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_topic_pic_height);
        return imageUrl.replace("/o/", "/s" + dimenWidth + "x" + dimenHeight + "/");
    }

    public static String getMarkListPicUrl(Activity activity, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        int dimenWidth = activity.getResources().getDimensionPixelSize(R.dimen.home_mark_list_pic_width);
        int dimenHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_mark_list_pic_height);
        return imageUrl.replace("/o/", "/s" + dimenWidth + "x" + dimenHeight + "/");
    }

    public static String getMainItemPicUrl(Context context, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        int dimenSize = context.getResources().getDimensionPixelOffset(R.dimen.main_item_singlepic_size);
        return imageUrl.replace("/o/", "/s" + dimenSize + "x" + dimenSize + "/");
    }

}
