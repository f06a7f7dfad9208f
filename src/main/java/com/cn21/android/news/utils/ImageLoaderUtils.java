/*
 * Loads remote images into ImageViews, mostly with Glide, after ImageUrlUtils turns the source
 * address into a sized variant and, in several methods, into a .webp address. Each method first
 * returns without loading when the context is an Activity that is finishing. Most wrap the request
 * in a try/catch that prints and swallows any exception. The Glide requests usually share one
 * pattern: full disk caching, a placeholder that also serves as the error image, a cross-fade, and
 * for round avatars a CircleTransform. One method uses Universal Image Loader with displayOptions,
 * and two only download files to disk.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.view.common.CircleTransform;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class ImageLoaderUtils {
    /**
     * Used only by loadImageWithLoader. Images are cached in memory and on disk, decoded with
     * default BitmapFactory options, and use ImageScaleType.NONE, so the bitmap is not scaled down
     * to a target size.
     */
    public static DisplayImageOptions displayOptions;

    static {
        BitmapFactory.Options options = new BitmapFactory.Options();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }


    /**
     * Delegates unchanged to loadImage2, so both names behave the same.
     */
    public static void loadImage(Context context, String origImageUrl, ImageView imageView) {
        loadImage2(context, origImageUrl, imageView);
    }

    public static void loadImage2(Context context, String origImageUrl, ImageView imageView) {
        // The check applies only when the context is an Activity; any other Context, such as the
        // application context, always goes on to load.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // The size step replaces the "/o/" path segment with a square segment sized by
            // main_item_singlepic_size. The webp step then changes only a trailing png, jpg or
            // jpeg extension.
            String thumbUrl = ImageUrlUtils.getMainItemPicUrl(context, origImageUrl);
            String newUrl = ImageUrlUtils.toWebpUrl(thumbUrl);
            // Any Context is accepted here, and Glide picks the matching lifecycle.
            Glide.with(context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_article_img)
                    .error(R.mipmap.default_article_img)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as loadImage2, but the size comes from common_small_head_size,
     * CircleTransform crops the image to a circle, and default_header_img is the placeholder and
     * error image.
     */
    public static void loadHeaderImage(final Context context, String origImageUrl, ImageView imageView) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            String thumbUrl = ImageUrlUtils.getSmallHeadUrl(context, origImageUrl);
            String newUrl = ImageUrlUtils.toWebpUrl(thumbUrl);
            Glide.with(context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_header_img)
                    .error(R.mipmap.default_header_img)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an avatar as a fixed 42dp square. useCircle chooses between two Glide chains that
     * differ only in the CircleTransform. No webp conversion happens here.
     */
    public static void loadImageOptionalCircle(final Context context, final String origImageUrl, final ImageView imageView, int defaultResId, boolean useCircle) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            String thumbUrl = ImageUrlUtils.getSmallAvatarUrl(context, origImageUrl);
            if (useCircle){
                Glide.with(context).load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultResId)
                        .error(defaultResId)
                        .crossFade()
                        .transform(new CircleTransform(context))
                        .into(imageView);
            }else {
                Glide.with(context).load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(defaultResId)
                        .error(defaultResId)
                        .crossFade()
                        .into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the image for a three-picture row: the width is a third of the screen width and the
     * height is item_threepic_height1. For example, a 1080-pixel-wide screen gives
     * "/s360x<height>/". The address is logged before loading and is not converted to webp.
     */
    public static void loadImageWithPlaceholder(Context context, String origImageUrl, ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            final String convertImgUrl = ImageUrlUtils.getThreePicUrl(context, origImageUrl);
            DebugLog.debug("convertImgUrl = " + convertImgUrl);
            Glide.with(context).load(convertImgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads newUrl exactly as given, with no resizing and no webp step.
     */
    public static void loadImageDirect(Context context, String newUrl, ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            Glide.with(context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the image by home_mark_list_pic_width and home_mark_list_pic_height, with no webp
     * step.
     */
    public static void loadActivityImage(final Context context, String origImageUrl, final ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        try {
            // The cast requires the context to be an Activity. Any other Context throws
            // ClassCastException here, the catch swallows it, and nothing is loaded.
            final String sizeUrl = ImageUrlUtils.getMarkListPicUrl((Activity)context, origImageUrl);
            Glide.with(context).load(sizeUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置图片背景大小
     */
    public static void loadThumbPic(final Context context, ArticleThumbPic thumbPic, final ImageView imageView, int defDrawableId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // When there is no thumbnail, the view is left untouched, including its old background and
        // size.
        if (thumbPic == null) {
            return;
        }

        // These four dimens bound the display box. The longer side is set to its maximum, and the
        // shorter side is scaled by the picture's aspect ratio but never goes below its minimum.
        final int picMinWidth = context.getResources().getDimensionPixelOffset(R.dimen.single_min_pic_width);
        final int picMinHeight = context.getResources().getDimensionPixelOffset(R.dimen.single_min_pic_height);
        final int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.single_max_pic_width);
        final int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.single_max_pic_height);

        int picHeight = 0;
        int picWidth = 0;
        // Wide picture, for example 800x400 with maxWidth 600: picWidth becomes 600 and picHeight
        // becomes 400*600/800 = 300, then it is raised to picMinHeight if smaller. The
        // multiplication runs before the integer division, and the result is truncated.
        if (thumbPic.picWidth > thumbPic.picHeight) {
            //宽图
            picWidth = maxWidth;
            picHeight = thumbPic.picHeight * picWidth / thumbPic.picWidth;
            if(picHeight < picMinHeight) {
                picHeight = picMinHeight;
            }
        } else if (thumbPic.picWidth == thumbPic.picHeight) {
            //正方形
            picWidth = maxWidth;
            picHeight = maxHeight;
        } else {
            //长图
            picHeight = maxHeight;
            // Tall picture, for example 300x900 with maxHeight 600: picWidth becomes 300*600/900 =
            // 200, then it is raised to picMinWidth if smaller.
            picWidth = thumbPic.picWidth * picHeight / thumbPic.picHeight;
            if(picWidth < picMinWidth) {
                picWidth = picMinWidth;
            }
        }

        // The box overwrites the model's own width and height, so the caller's ArticleThumbPic now
        // holds the display size. A later call on the same object computes from these values.
        thumbPic.picWidth = picWidth;
        thumbPic.picHeight = picHeight;

        // The model is stored on the view so the callback below reads the size from the view when
        // the bitmap arrives. If the view is bound to another thumbnail first, the callback uses
        // the newer size.
        imageView.setTag(R.id.user_img_tag, thumbPic);
        // Without a picture address only the tag is set, and the view keeps its previous
        // background and size.
        if (!TextUtils.isEmpty(thumbPic.picUrl)) {
            // Asks for a resized copy by swapping "/o/" for the box size, for example
            // "/s600x300/". An address without "/o/" is loaded unchanged.
            String sizeUrl = thumbPic.picUrl.replace("/o/", "/s" + picWidth + "x" + picHeight + "/");

            try {
                Glide
                        .with(context).load(sizeUrl)
                        .asBitmap()
                        .into(new BitmapImageViewTarget(imageView) {

                    // The bitmap becomes the view's background, not its image, and the view's
                    // layout params are resized to the stored box first.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        // The existing layout params are changed in place and set again so the
                        // view is laid out at the new size. This requires the view to already have
                        // layout params.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        ArticleThumbPic sizeTag = (ArticleThumbPic) imageView.getTag(R.id.user_img_tag);
                        layoutParams.height = sizeTag.picHeight;
                        layoutParams.width = sizeTag.picWidth;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setBackground(drawable);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadResizedImage(final Context context, final String origImageUrl, final ImageView imageView, final int placeholderResId, final int pickSizeX, final int pickSizeY) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            String thumbUrl = ImageUrlUtils.getListPicUrl(context, origImageUrl, pickSizeX, pickSizeY);
            // Single picture: after the first download, onResourceReady compares the drawable's
            // intrinsic size with the minimum dimens. If a side is too small, it issues a second
            // request for the original address with that side raised to the minimum.
            if (1 == pickSizeX) {
                Glide.with(context)
                        .load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholderResId)
                        .error(placeholderResId)
                        .crossFade()
                        .into(new GlideDrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                // These are the same minimum dimens that loadThumbPic uses as the
                                // floor for its box.
                                int preAbleWidth = context.getResources().getDimensionPixelOffset(R.dimen.single_min_pic_width);
                                int preAbleHeight = context.getResources().getDimensionPixelOffset(R.dimen.single_min_pic_height);
                                int preWidth = resource.getIntrinsicWidth();
                                int preHeight = resource.getIntrinsicHeight();
                                // Width is checked first, so when both sides are too small only
                                // the width is raised. For example, 150x100 against minimums
                                // 200x150 requests "/s200x100/", built from the original address
                                // rather than the thumbnail.
                                if (preWidth < preAbleWidth) {
                                    DebugLog.debug("preWidth = " + preWidth + ",preHeight = " + preHeight);
                                    String sizeUrl = ImageUrlUtils.getUrlWithSize(origImageUrl, preAbleWidth, preHeight);
                                    DebugLog.debug("width = " + preAbleWidth + ",height = " + preHeight + ",url =" + sizeUrl);
                                    // This request targets the plain imageView, so its result is
                                    // shown directly and this size check does not run again.
                                    Glide.with(context)
                                            .load(sizeUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(placeholderResId)
                                            .error(placeholderResId)
                                            .crossFade()
                                            .into(imageView);
                                } else if (preHeight < preAbleHeight) {
                                    DebugLog.debug("preWidth = " + preWidth + ",preHeight = " + preHeight);
                                    // Height-only case: for example, 400x100 against minimums
                                    // 200x150 requests "/s400x150/".
                                    String sizeUrl = ImageUrlUtils.getUrlWithSize(origImageUrl, preWidth, preAbleHeight);
                                    DebugLog.debug("width = " + preWidth + ",height = " + preAbleHeight + ",url =" + sizeUrl);
                                    Glide.with(context)
                                            .load(sizeUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(placeholderResId)
                                            .error(placeholderResId)
                                            .crossFade()
                                            .into(imageView);
                                } else {
                                    // Big enough, so show it here. The default handling is
                                    // overridden, so nothing else puts the drawable on it.
                                    imageView.setImageDrawable(resource);
                                }
                            }
                        });
            } else {
                // For pickSizeX other than 1, the square grid thumbnail loads directly with no
                // size check.
                Glide.with(context)
                        .load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholderResId)
                        .error(placeholderResId)
                        .crossFade()
                        .into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a round friend icon sized by home_friend_icon_size, with no webp step.
     */
    public static void loadFriendIcon(Context context, String imageUrl, ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            final String convertImgUrl = ImageUrlUtils.getFriendIconUrl(context, imageUrl);
            Glide.with(context).load(convertImgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTopicImage(final Context context, String origImageUrl, final ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // Sizes a topic banner to the full screen width by home_topic_pic_height. Like
            // loadActivityImage, it casts the context to Activity.
            String sizeUrl = ImageUrlUtils.getTopicPicUrl((Activity)context, origImageUrl);
            Glide.with(context).load(sizeUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHeadImage(Context context, String imageUrl, ImageView imageView) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Sizes a large round avatar by common_big_head_size and then converts it to webp. Here
        // the address work runs outside the try block, so an exception from it reaches the caller.
        String sizeUrl = ImageUrlUtils.getBigHeadUrl(context, imageUrl);
        String newUrl = ImageUrlUtils.toWebpUrl(sizeUrl);
        try {
            Glide.with(context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_header_img)
                    .error(R.mipmap.default_header_img)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHeaderImageActivity(Context context, String imageUrl, ImageView imageView) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // The address is treated as already sized, so only the webp step is applied. Glide is
            // bound to the Activity itself, so a non-Activity context fails the cast and the catch
            // swallows it.
            String newUrl = ImageUrlUtils.toWebpUrl(imageUrl);
            Glide.with((Activity) context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_header_img)
                    .error(R.mipmap.default_header_img)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageRange(final Context context, String newUrl, ImageView imageView, int placeHolderResId, int errorResId) {
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // Only this method takes a separate error drawable from the caller. The address gets
            // the webp step but no resizing.
            newUrl = ImageUrlUtils.toWebpUrl(newUrl);
            Glide.with(context)
                    .load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeHolderResId)
                    .error(errorResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageNoFormat(final Context context, String newUrl, ImageView imageView, int placeHolderResId) {
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // Loads the address with neither resizing nor webp conversion.
            Glide.with(context)
                    .load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeHolderResId)
                    .error(placeHolderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithListener(final Context context, String newUrl, final ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // No caching, placeholder or animation options are set, so Glide's defaults apply, and
            // the caller's RequestListener sees success or failure.
            Glide.with(context)
                    .load(newUrl)
                    .listener(listener)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithLoader(Context context, String origImageUrl, SimpleImageLoadingListener listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        origImageUrl = ImageUrlUtils.toWebpUrl(origImageUrl);
        // Uses Universal Image Loader instead of Glide and delivers the bitmap only to the
        // listener; nothing is set on a view and there is no try/catch. ImageLoader must already
        // be initialised with a configuration, or getInstance().loadImage fails.
        ImageLoader.getInstance().loadImage(origImageUrl, displayOptions, listener);
    }

    //预先加载到本地。
    public static void preloadFile(Context context, String imageUrl, SimpleTarget<File> listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        imageUrl = ImageUrlUtils.toWebpUrl(imageUrl);
        // downloadOnly fetches the webp-adjusted address into Glide's cache and hands the File to
        // the listener without decoding it.
        Glide.with(context).load(imageUrl).downloadOnly(listener);
    }

    //预先加载到本地。
    public static void preloadFileSize(Context context, String imageUrl, int width, int height) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        imageUrl = ImageUrlUtils.toWebpUrl(imageUrl);
        // The target's width and height size the download request. The callback is empty, so only
        // the caching effect remains.
        Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>(width, height) {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

            }
        });
    }

    public static void loadSmallImage(Context context, String imageUrl, ImageView imageView, int placeholderResId) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // Applies only the webp step to the given address, without resizing.
            String newUrl = ImageUrlUtils.toWebpUrl(imageUrl);
            Glide.with(context).load(newUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
