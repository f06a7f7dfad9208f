/*
 * Holds one process-wide Volley request queue and an ImageLoader whose memory cache is an LruCache
 * of bitmaps. getInstance creates them on first use from the Application context, so the queue
 * never holds an Activity. Requests are tagged on entry so that cancelPendingRequests can cancel
 * them by tag.
 */
package com.cn21.android.news.net.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cn21.android.news.AppApplication;

/**
 * Volley 请求队列与图片加载器（单例，使用 Application 的 Context）。
 */
public class VolleyTool {

    public static final String TAG = VolleyTool.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static VolleyTool mInstance;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private VolleyTool(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // 图片内存缓存取可用内存的 1/8
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The cache limit is in bytes because sizeOf reports bitmap bytes: a 256 MB heap gives a
        // 32 MB cache.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Byte size of the bitmap: a 100x100 ARGB_8888 image has 400 bytes per row, so
                    // 400 * 100 = 40000.
                    return value.getRowBytes() * value.getHeight();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so concurrent first calls cannot create two queues.
     */
    public static synchronized VolleyTool getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyTool(AppApplication.getAppContext());
        }
        return mInstance;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so calling cancelPendingRequests(TAG) cancels
        // every request added without its own tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
