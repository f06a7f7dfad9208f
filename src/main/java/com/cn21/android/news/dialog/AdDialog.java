/*
 * Shows an ad image with a close icon in a dialog. When onCreate runs, Glide downloads the ad URL
 * to a local file, and Universal Image Loader then displays that file. If the download fails,
 * Glide only preloads the source into its disk cache. Taps on both the image and the close icon go
 * to one listener, which must tell them apart by the view it receives.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn21.android.news.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class AdDialog extends Dialog implements View.OnClickListener {
  private OnAdClickListener listener;
  private View contentView;
  private Context context;
  private String adUrl;
  private ImageView adImage;
  private ImageView closeImage;

  /**
   * adUrl is only stored here; nothing is fetched until onCreate runs.
   */
  public AdDialog(Context context, String adUrl) {
    super(context, R.style.ActDialog);
    this.context = context;
    this.adUrl = adUrl;
  }

  public void setListener(OnAdClickListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  private void initViews() {
    contentView = LayoutInflater.from(context).inflate(R.layout.main_activity_ad_layout, null);
    setContentView(contentView);

    adImage = (ImageView) findViewById(R.id.adImage);
    closeImage = (ImageView) findViewById(R.id.close_img);

    // downloadOnly delivers the downloaded file rather than a decoded image, so the display step
    // below works from a local path.
    Glide.with(context)
      .load(Uri.parse(adUrl))
      .downloadOnly(new SimpleTarget<File>() {
        @Override
        public void onResourceReady(File file, GlideAnimation<? super File> imageColorAnimation) {
          if (null != file) {
            try {
              // Any exception thrown by the image loader is caught and printed, so a display
              // failure leaves the image view empty instead of ending the callback.
              ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(), adImage);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
          // Preloading with the SOURCE strategy stores the original download in Glide's disk cache
          // without showing anything, so this dialog stays without an image after a failure.
          super.onLoadFailed(e, errorDrawable);
          Glide.with(context)
                  .load(adUrl)
                  .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                  .preload();
        }
      });

    bindClicks();

    getWindow().setWindowAnimations(R.style.dialogWindowAnim);
  }

  private void bindClicks() {
    closeImage.setOnClickListener(this);
    adImage.setOnClickListener(this);
  }

  /**
   * Neither tap dismisses the dialog here; if no listener is set, the close icon does nothing.
   */
  @Override
  public void onClick(final View v) {
    if (listener != null) {
      listener.onAdClick(v);
    }
  }

  public interface OnAdClickListener {
    void onAdClick(View adView);
  }
}
