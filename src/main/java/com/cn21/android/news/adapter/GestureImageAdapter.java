/*
 * Pages through article pictures in a ViewPager; each page is a zoomable GestureImageView with a
 * progress wheel and a retry layout. bindHolder resets the page, then loads GIF URLs through a
 * Glide listener and other URLs as bitmaps through an image-loader listener. On success gestures
 * are enabled and a long-press save menu is attached; on failure the retry text reloads the same
 * entity. Each holder records the entity it is bound to, so bitmap results arriving after the page
 * was reused are dropped. Saving downloads the URL through Glide, copies the file into the
 * external cache and asks the media scanner to index it.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.cn21.android.news.R;
import com.cn21.android.news.material.view.MaterialProgressWheel;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.BitmapUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.Md5Util;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlUtil;
import com.cn21.android.news.view.gestureimage.GestureConfig;
import com.cn21.android.news.view.gestureimage.GestureEvents;
import com.cn21.android.news.view.gestureimage.views.GestureImageView;
import com.cn21.android.news.view.gestureimage.views.interfaces.GestureImageController;
import com.cn21.android.news.view.gestureimage.views.adapter.BaseGestureAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Typed on GestureViewHolder so the createHolder and bindHolder overrides from BaseGestureAdapter
 * receive this adapter's holders.
 */
public class GestureImageAdapter extends BaseGestureAdapter<GestureImageAdapter.GestureViewHolder> {

    /**
     * Used only when saving, to pick the extension: GIF gives .gif and PICTURE gives .jpeg,
     * applied only when the URL yields no file name.
     */
    public enum ImageType {GIF, PICTURE}

    private Context context;
    private final ViewPager viewPager;
    private ArrayList<ArticlePicEntity> entities;

    private int startPosition;

    public GestureImageAdapter(Context context, ViewPager viewPager, ArrayList<ArticlePicEntity> list, int startPosition) {
        this.context = context;
        this.viewPager = viewPager;
        this.entities = list;
        this.startPosition = startPosition;
    }

    @Override
    public int getCount() {
        // Zero for a null list.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public GestureViewHolder createHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.browse_pictrue_view, container, false);
        GestureViewHolder holder = new GestureViewHolder(view);
        // Done once per holder at creation, since the holder is reused across pages.
        holder.imageView.getController().attachViewPager(viewPager);
        return holder;
    }

    @Override
    public void bindHolder(final GestureViewHolder holder, int position) {
        // Settings are reapplied on every bind because holders are reused.
        configureController(holder.imageView);

        final ArticlePicEntity articlePicEntity = entities.get(position);
        // Recorded before loading starts so bitmap callbacks can tell whether this holder still
        // shows this entity.
        holder.boundEntity = articlePicEntity;
        // Reset image holder
        holder.imageView.getController().resetState();
        // Shows the spinner over a placeholder, hides retry and disables gestures until a load
        // succeeds, so a page still loading cannot be panned or zoomed.
        holder.progressView.setVisibility(View.VISIBLE);
        holder.imageView.setImageResource(R.drawable.browse_pictrue_trans);
        holder.imageView.getController().setGesturesEnabled(false);
        holder.reloadLayout.setVisibility(View.GONE);

        DebugLog.info("GestureImagesAdapter originalPicUrl --->  " + articlePicEntity.originalPicUrl);
        // An extension of "gif" in any letter case goes to loadGif; null or any other extension
        // goes to loadImage.
        String extension = UrlUtil.getFileExtension(articlePicEntity.originalPicUrl);
        if (extension != null && extension.equalsIgnoreCase("gif")) {
            loadGif(holder, articlePicEntity, false);
        } else {
            loadImage(holder, articlePicEntity, false);
        }

    }

    /**
     * Glide draws the GIF straight into the image view, and the listener only toggles progress,
     * retry and gestures. isReload is true only from the retry text; it re-shows the spinner and
     * hides retry before the new attempt.
     */
    private void loadGif(final GestureViewHolder holder, final ArticlePicEntity articlePicEntity, boolean isReload) {
        if (isReload) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.reloadLayout.setVisibility(View.GONE);
        }

        ImageLoaderUtils.loadImageWithListener(context, articlePicEntity.originalPicUrl, holder.imageView,
                new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        DebugLog.info("loadGif ---> onException");
                        holder.progressView.setVisibility(View.GONE);
                        holder.reloadLayout.setVisibility(View.VISIBLE);
                        holder.reloadText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadGif(holder, articlePicEntity, true);
                            }
                        });
                        // Returning true tells Glide the failure is handled, so it does not apply
                        // its own error handling to the target.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        DebugLog.info("loadGif ---> onResourceReady");
                        holder.progressView.setVisibility(View.GONE);
                        holder.reloadLayout.setVisibility(View.GONE);
                        holder.imageView.getController().setGesturesEnabled(true);

                        setupSaveDialog(holder.imageView, articlePicEntity.originalPicUrl, ImageType.GIF);
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                });
    }

    /**
     * Fetches the whole bitmap through the image loader and sets it by hand, which allows very
     * large images to be scaled down first.
     */
    public void loadImage(final GestureViewHolder holder, final ArticlePicEntity articlePicEntity, boolean isReload) {
        if (isReload) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.reloadLayout.setVisibility(View.GONE);
        }

        DebugLog.info("GestureImagesAdapter  -- start download the btmap --->  " + articlePicEntity.originalPicUrl);
        ImageLoaderUtils.loadImageWithLoader(context, articlePicEntity.originalPicUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DebugLog.info("GestureImagesAdapter  -- onLoadingStarted --->  " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.info("GestureImagesAdapter  -- onLoadingFailed --->  ");
                // Ignores the result when the holder has since been bound to another entity.
                if (holder.boundEntity != articlePicEntity) {
                    return;
                }
                holder.progressView.setVisibility(View.GONE);
                holder.reloadLayout.setVisibility(View.VISIBLE);
                holder.reloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        loadImage(holder, articlePicEntity, true);
                    }
                });
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DebugLog.info("GestureImagesAdapter  -- onLoadingComplete --->  " + loadedImage);
                if (holder.boundEntity != articlePicEntity) {
                    return;
                }
                holder.progressView.setVisibility(View.GONE);
                if (loadedImage != null) {
                    holder.reloadLayout.setVisibility(View.GONE);
                    holder.imageView.getController().setGesturesEnabled(true);

                    setupSaveDialog(holder.imageView, articlePicEntity.originalPicUrl, ImageType.PICTURE);

                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    // Bitmaps wider than 2160 px or taller than 3840 px go through
                    // BitmapUtils.compressBitmap with 1920 and 2160 as arguments. For example,
                    // 3000x2000 is compressed because its width exceeds 2160, while 2000x3800 is
                    // set as loaded.
                    if (width > 2160 || height > 3840) {
                        Bitmap compressBitmap = BitmapUtils.compressBitmap(loadedImage, 1920.0F, 2160.0F);
                        holder.imageView.setImageBitmap(compressBitmap);
                    } else {
                        holder.imageView.setImageBitmap(loadedImage);
                    }

                } else {
                    // A completed load with a null bitmap is handled like a failure, with retry
                    // shown; the spinner was already hidden above.
                    holder.reloadLayout.setVisibility(View.VISIBLE);
                    holder.reloadText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            loadImage(holder, articlePicEntity, true);
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Replaces the controller's gesture listener. Only long press acts, opening a two-item menu
     * whose first item saves the image. The other callbacks return false and add no behaviour.
     */
    private void setupSaveDialog(final GestureImageView imageView, final String url, final ImageType type) {
        imageView.getController().setGestureListener(new GestureEvents.GestureListener() {
            @Override
            public void onDown(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                        .setItems(new String[]{"保存到手机", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is cancelled before acting, so either choice closes
                                // it. Index 0 saves; index 1 only closes.
                                dialog.cancel();
                                switch (which) {
                                    case 0:
                                        saveImage(type, url);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });
    }

    public void saveImage(final ImageType type, final String url) {
        // An empty or null URL fails at once with a toast and no download.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast(context, "保存失败");
            return;
        }
        Glide.with(context)
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (resource == null) {
                            ToastUtils.showShortToast(context, "保存失败");
                            return;
                        }
                        // Prefers the URL's own file name. When none is found, the name is the
                        // URL's MD5 plus .gif or .jpeg by type, so saving one URL twice gives the
                        // same name.
                        String name = UrlUtil.getFileName(url);
                        if (name == null) {
                            String extension = ".jpeg";
                            if (type == ImageType.GIF) {
                                extension = ".gif";
                            }
                            name = Md5Util.md5(url).concat(extension);
                        }
                        File file = FileCacheUtil.getExternalCacheFile(name);
                        // With no external cache file available the method stops without a toast.
                        if (file == null) {
                            return;
                        }
                        FileCacheUtil.copyFile(resource.getAbsolutePath(), file.getAbsolutePath());
                        // Broadcasting the file URI asks the media scanner to index the copy so
                        // other apps can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        context.sendBroadcast(intent);
                        ToastUtils.showLongToast(context, "图片已保存到" + AppDirs.getImageDir());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        ToastUtils.showShortToast(context, "保存失败");
                    }
                });
    }

    /**
     * Pan, zoom and double-tap are on and rotation is off. INSIDE scaling with centre gravity fits
     * the image within the view, centred.
     */
    private void configureController(GestureImageController controller) {
        controller.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setScaleType(GestureConfig.ScaleType.INSIDE)
                .setGravity(Gravity.CENTER)
        ;
    }

    /**
     * boundEntity is set only in bindHolder and is the token that the bitmap callbacks compare by
     * identity.
     */
    static class GestureViewHolder extends BaseGestureAdapter.BaseGestureViewHolder {

        public GestureImageView imageView;
        public MaterialProgressWheel progressView;
        public LinearLayout reloadLayout;
        public TextView reloadText;
        ArticlePicEntity boundEntity;
        public GestureViewHolder(View itemView) {
            super(itemView);
            imageView = (GestureImageView) itemView.findViewById(R.id.gestureImageView);
            progressView = (MaterialProgressWheel) itemView.findViewById(R.id.progressView);
            reloadLayout = (LinearLayout) itemView.findViewById(R.id.loadFailLayout);
            reloadText = (TextView) itemView.findViewById(R.id.reloadPicture);
        }
    }
}
