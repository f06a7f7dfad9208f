/*
 * Shows an image for a URL on a view, looking first in a shared in-memory cache, then in the local
 * image cache directory, and downloading only when both miss. Views waiting for a download, their
 * progress labels and their scale factors sit in three maps keyed by URL; all three are guarded by
 * the lock on mWaitingViews. The download listener finds those entries again through the URL, so
 * the key used when the download starts must equal the URL the callbacks carry. Screen updates
 * from callbacks are posted to the main thread.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.helper.DownloadFiles;

import java.util.HashMap;
import java.util.Map;

/**
 * 按地址显示图片：先查内存缓存，再查本地图片缓存目录（文件名为地址的 md5），都没有时下载，
 * 下载完成后显示到仍在等这张图的控件上。ImageView 设为图片，其他控件设为背景。
 */
public class DownLoadImageUtil {

	/**
	 * LruCache counts entries here because sizeOf is not overridden, so it holds at most 32
	 * bitmaps whatever their size. It is static, so every instance shares it, and it holds
	 * unscaled bitmaps.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(32);

	private final Context mContext;
	/**
	 * Download callbacks may arrive on any thread, so view changes are posted through this
	 * main-looper handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个地址等待显示的控件
	private final Map<String, View> mWaitingViews = new HashMap<String, View>();
	// 每个地址显示下载进度的控件
	private final Map<String, TextView> mProgressViews = new HashMap<String, TextView>();
	// 每个地址显示时的放大倍数
	private final Map<String, Integer> mScales = new HashMap<String, Integer>();

	public DownLoadImageUtil(Context context) {
		mContext = context;
	}

	/**
	 * Runs on the caller's thread. A hit from either cache is shown at once, so call it from the
	 * main thread.
	 */
	public void seekImgCache(View view, String imgUrl) {
		if (view == null || imgUrl == null || imgUrl.length() == 0) {
			return;
		}
		// The memory cache is checked first; decodeCached reads the file and also fills the memory
		// cache for the next call.
		Bitmap bitmap = sMemoryCache.get(imgUrl);
		if (bitmap == null) {
			bitmap = decodeCached(imgUrl);
		}
		if (bitmap != null) {
			show(view, imgUrl, bitmap);
			return;
		}
		// Only one view waits per URL. If a second call for the same URL arrives before the
		// download ends, it replaces the first view, and only the second gets the image.
		synchronized (mWaitingViews) {
			mWaitingViews.put(imgUrl, view);
		}
		// The URL becomes the download key, file name and download address, because the listener
		// looks views up by obj.fileDownUrl.
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = imgUrl;
		downloadObj.fileName = imgUrl;
		downloadObj.key = imgUrl;
		downloadObj.listener = mListener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, mListener);
	}

	/**
	 * 同 seekImgCache(View, String)，下载时在 progressView 上显示进度百分比，图片显示后隐藏它。
	 */
	public void seekImgCache(View view, String imgUrl, TextView progressView) {
		// The label is stored before the lookup so that show() can hide it even on a cache hit.
		if (progressView != null && imgUrl != null) {
			synchronized (mWaitingViews) {
				mProgressViews.put(imgUrl, progressView);
			}
		}
		seekImgCache(view, imgUrl);
	}

	/**
	 * 同 seekImgCache(View, String)，图片按 scale 倍放大后显示（1 为原大小）。
	 */
	public void seekImgCache(View view, String imgUrl, int scale) {
		seekImgCache(view, imgUrl, null, scale, 0);
	}

	/**
	 * 同 seekImgCache(View, String)：下载时在 progressView 上显示进度，图片按 scale 倍放大；
	 * defaultResId 大于 0 时，图片到达之前先显示这张默认图。
	 */
	public void seekImgCache(View view, String imgUrl, TextView progressView, int scale, int defaultResId) {
		// The placeholder is set before the lookup, so on a cache hit the real image replaces it
		// straight away.
		if (defaultResId > 0 && view instanceof ImageView) {
			((ImageView) view).setImageResource(defaultResId);
		}
		// Only scales above 1 are stored. A scale of 0 or 1 leaves no entry, and show() then uses
		// the bitmap as it is.
		if (scale > 1 && imgUrl != null) {
			synchronized (mWaitingViews) {
				mScales.put(imgUrl, scale);
			}
		}
		seekImgCache(view, imgUrl, progressView);
	}

	private Bitmap decodeCached(String imgUrl) {
		String fileName = SecurityUtil.md5(imgUrl);
		// The cached file is named by the MD5 of the URL. If it is missing, null is returned
		// without any decode.
		if (!FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(mContext).getAbsolutePath(), fileName)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(ClientUtil.getCacheImageUrl(mContext, fileName));
		if (bitmap != null) {
			// Only a successful decode is cached; a corrupt file decodes to null and stays out of
			// the memory cache.
			sMemoryCache.put(imgUrl, bitmap);
		}
		return bitmap;
	}

	private void show(View view, String imgUrl, Bitmap bitmap) {
		Integer scale;
		synchronized (mWaitingViews) {
			// The scale and progress entries are removed together, so each is used once per
			// display. A later call for the same URL must store them again.
			scale = mScales.remove(imgUrl);
			TextView progressView = mProgressViews.remove(imgUrl);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		}
		if (scale != null) {
			// Scaling makes a new bitmap that is not cached. For example, 100×80 at scale 2
			// becomes 200×160.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, true);
		}
		show(view, bitmap);
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			// Any view that is not an ImageView gets the bitmap as its background, stretched to
			// the view's size.
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private final ClientDownloadImageFeedbackListener mListener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onProgressChange(final DownloadFiles.DownloadObject obj) {
			// Progress text is set on the main thread, and it also makes a label visible that
			// show() had hidden.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TextView progressView;
					synchronized (mWaitingViews) {
						progressView = mProgressViews.get(obj.fileDownUrl);
					}
					if (progressView != null) {
						progressView.setVisibility(View.VISIBLE);
						progressView.setText(obj.progress + "%");
					}
				}
			});
		}

		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			// Decoding runs on the callback's thread, before the post, which keeps it off the main
			// thread. If it fails, the method returns, and the waiting view and progress label for
			// that URL keep their entries.
			final Bitmap bitmap = decodeCached(obj.fileDownUrl);
			if (bitmap == null) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					View view;
					synchronized (mWaitingViews) {
						// The view is removed under the lock, so each finished download updates it
						// only once. If nothing is waiting, the bitmap stays in the memory cache
						// only.
						view = mWaitingViews.remove(obj.fileDownUrl);
					}
					if (view != null) {
						show(view, obj.fileDownUrl, bitmap);
					}
				}
			});
		}
	};
}
