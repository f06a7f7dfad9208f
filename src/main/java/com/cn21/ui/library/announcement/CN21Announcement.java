/*
 * Shows one announcement banner in its own attached-dialog window, placed directly above or below
 * an anchor view, through a singleton that is created on first use. The showAnnouncement overloads
 * wait for the anchor's next global layout so its position and height are known. They then call
 * showAnnouncementInstantly, which removes any current banner, builds an AnnouncementWindow,
 * computes its offset, creates the CN21AnnouncementLayout content and posts the add to the window
 * manager. Only one banner is held at a time, in mTN; pause, resume and destroy act on that
 * banner, and the layout's close button leads back to destroy.
 */
package com.cn21.ui.library.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cn21.ui.library.R;

/**
 * 公告弹窗管理类
 */
public class CN21Announcement {
	/**
	 * Created in get() on first use and kept from then on.
	 */
	private static CN21Announcement mInstance;
	/**
	 * The banner currently shown or waiting to be added, or null when there is none.
	 * showAnnouncementInstantly replaces it and destroy sets it back to null.
	 */
	private AnnouncementWindow mTN;
	/**
	 * Value for the location argument that puts the banner's bottom edge on the anchor's top edge.
	 * initLocation treats any other value as below the view.
	 */
	public static final int LOCATION_TOP_OF_VIEW = 0;
	public static final int LOCATION_BELOW_OF_VIEW = 1;

	private CN21Announcement() {
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot each create an instance.
	 */
	public static synchronized CN21Announcement get() {
		if (mInstance == null) {
			mInstance = new CN21Announcement();
		}
		return mInstance;
	}
	
	/**
	 * Waits for the anchor's next global layout, when getLocationInWindow and getHeight return
	 * laid-out values. Nothing happens when view is null.
	 */
	public void showAnnouncement(final Activity activity,final String content, final int resourceId, final View view, final int location){
		if (null != view) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					showAnnouncementInstantly(activity, content, resourceId, view,location,null);
					// The listener removes itself after the first layout so the banner is built
					// only once. The version check picks the removal method the running platform
					// offers.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}
	
	
	public void showAnnouncement(final Activity activity,final String content,final View view, final int location,final AnnouncementImageViewImpl annImgV){
		if (null != view) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					showAnnouncementInstantly(activity, content, view,location,annImgV);
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	/**
	 * Shows a banner with resource id 0, then replaces its image with the bitmap. The bitmap is
	 * set right after showAnnouncementInstantly returns, while the window add is still only
	 * posted.
	 */
	public void showAnnouncement(final Activity activity,final String content, final Bitmap bitmap, final View view, final int location){
		if (null != view) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					showAnnouncementInstantly(activity, content, view,location,null);
					// mTN is not null here, because showAnnouncementInstantly has just assigned
					// it.
					if (mTN.mAnnouncementView != null){
						mTN.mAnnouncementView.setImageBitmap(bitmap);
					}
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	/**
	 * Uses hasIV to hide or show the image slot and passes resource id 0. A null hasIV fails when
	 * it is unboxed further down.
	 */
	public void showAnnouncement(final Activity activity,final String content,final Boolean hasIV, final View view, final int location,final AnnouncementImageViewImpl annImgV){
		if (null != view) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					showAnnouncementInstantly(activity, content,hasIV, 0, view,location,annImgV);
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	/**
	 * Same flow as the bitmap variant, but sets a drawable in place of the placeholder image.
	 */
	public void showAnnouncement(final Activity activity,final String content, final Drawable drawable, final View view, final int location){
		if (null != view) {
			ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					showAnnouncementInstantly(activity, content, view,location,null);
					if (mTN.mAnnouncementView != null){
						mTN.mAnnouncementView.setImageDrawable(drawable);
					}
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	/**
	 * Always asks for the image view (hasIV true).
	 */
	public void showAnnouncementInstantly(Activity activity , final String content, final int resourceId,final View view,final int location,
			final AnnouncementImageViewImpl annImgV) {
		showAnnouncementInstantly(activity, content, true,resourceId,view,location,annImgV);
	}

	/**
	 * 展示公告
	 * @param content
	 * @param hasIV 是否需要IV（默认有）
	 * @param resourceId
	 */
	public void showAnnouncementInstantly(Activity activity , final String content, Boolean hasIV,final int resourceId, final View view,final int location, 
			final AnnouncementImageViewImpl annImgV) {
		// Any earlier banner is detached and cleared first, so at most one banner window is
		// attached.
		if (mTN != null) {
			destroy();
		}
		mTN = new AnnouncementWindow(activity);
		// Must run before show, because it fills mParams.y, which the posted add uses.
		mTN.initLocation(activity,view,location);
		mTN.mAnnouncementView = ViewFactory.createAnnouncementView(activity,hasIV);
		mTN.mAnnouncementView.setText(content);
		mTN.mAnnouncementView.setImageResourceId(resourceId);
		// A close click first hides the layout itself, then destroy detaches the window and drops
		// mTN.
		mTN.mAnnouncementView.setOnCloseClickListener(new CN21AnnouncementLayout.OnCloseClickListener() {
			@Override
			public void onCloseClick() {
				destroy();
			}
		});
		// Hands the caller the image view so it can load its own picture into it.
		if (annImgV != null){
			annImgV.setIamgeView(mTN.mAnnouncementView.getImageView());
		}
		// The add happens later on the handler's looper, not during this call.
		mTN.show();
	}
	
	/**
	 * Resource id 0 variant; the image slot is shown.
	 */
	public void showAnnouncementInstantly(Activity activity , final String content,final View view,final int location,
			final AnnouncementImageViewImpl callback) {
		showAnnouncementInstantly(activity, content, 0,view,location,callback);
	}


	/**
	 * 如果是同一个context传入的，就重新走一边流程。
	 * 如果不是同一个context,直接销毁
	 * @param context
	 */
	public void resume(Context context) {
		// If the context is the one the banner was built with, it is detached (if attached) and
		// then re-added, so it is not added twice. Any other context discards the banner.
		if (mTN != null) {
			if (mTN.isSameContext(context)) {
				mTN.handleHide();
				mTN.show();
			} else {
				destroy();
			}
		}
	}

	/**
	 * Detaches right away rather than through the handler, empties the layout, then drops the
	 * reference. Does nothing when no banner exists.
	 */
	public void destroy() {
		if (mTN != null) {
			mTN.handleHide();
			if (mTN.mAnnouncementView != null) {
				mTN.mAnnouncementView.clear();
				mTN.mAnnouncementView = null;
			}
			mTN = null;
		}
	}

	/**
	 * Detaches the window but keeps mTN, so resume can add the same banner again.
	 */
	public void pause() {
		if (mTN != null) {
			mTN.handleHide();
		}
	}

	private static final class ViewFactory {
		private static View createView(Context context) {
			return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.announcement_layout, null);
		}
		
		private static CN21AnnouncementLayout createAnnouncementView(Context context){
			CN21AnnouncementLayout announcementView = new CN21AnnouncementLayout(context);
			return announcementView;
		}
		
		private static CN21AnnouncementLayout createAnnouncementView(Context context, boolean hasIV){
			CN21AnnouncementLayout announcementView = new CN21AnnouncementLayout(context,hasIV);
			return announcementView;
		}
	}

	/**
	 * Holds the layout parameters and the content view for one banner.
	 */
	private static class AnnouncementWindow {

		private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		/**
		 * Bound to the looper of the constructing thread, so show posts to that thread.
		 */
		Handler mHandler = new Handler();
		CN21AnnouncementLayout mAnnouncementView;// 公告View
		WindowManager mWM;
		private Context context;

		/**
		 * Full-width window with the height of the announcement_height dimension, gravity TOP so
		 * that y is an offset from the top. The flags keep the screen on, pass touches outside the
		 * banner to the windows behind, and leave key focus with the activity.
		 */
		AnnouncementWindow(Context context) {
			this.context = context;
			final WindowManager.LayoutParams params = mParams;
			params.height = this.context.getResources().getDimensionPixelOffset(R.dimen.announcement_height);
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			params.gravity = Gravity.TOP;
		}

		public void show() {
			mHandler.post(mShow);
		}

		public void hide() {
			mHandler.post(mHide);
		}

		final Runnable mShow = new Runnable() {
			@Override
			public void run() {
				handleShow();
			}
		};

		final Runnable mHide = new Runnable() {

			@Override
			public void run() {
				handleHide();
			}
		};

		/**
		 * removeView runs only while the view has a parent, so hiding twice or before showing does
		 * nothing.
		 */
		private void handleHide() {
			if (mAnnouncementView != null && mAnnouncementView.getParent() != null) {
				mWM.removeView(mAnnouncementView);
			}
		}

		/**
		 * Does nothing when destroy has already cleared the view before this posted call runs.
		 */
		private void handleShow() {
			if (mAnnouncementView == null) {
				return;
			}
			mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWM.addView(mAnnouncementView, mParams);
		}

		/**
		 * Compares references, not equals(); false if either context is null.
		 */
		public boolean isSameContext(Context context) {
			return this.context != null && context != null && this.context == context;
		}

		/**
		 * Example: anchor at window y 300, view height 48, status bar 50, banner height 100. TOP
		 * gives 300 - 100 - 50 = 150; below gives 300 + 48 - 50 = 298.
		 */
		public void initLocation(Activity activity, View view, int location) {
			Rect frame = new Rect(); 
			// 获得状态栏高度  
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
			int statusBarHeight = frame.top;
			int[] viewLocation = new int[2];
			view.getLocationInWindow(viewLocation);
			//hight,数据来源于xml对应的dimen
			mParams.x = 0;
			if (location == CN21Announcement.LOCATION_TOP_OF_VIEW){
				mParams.y = viewLocation[1] - mParams.height - statusBarHeight;
			}else{
				mParams.y = viewLocation[1] + view.getHeight() - statusBarHeight;
			}
			System.out.println("view--->x坐标:" + viewLocation[0] + ",view--->y坐标:" + viewLocation[1] + ",view.height:" +
			view.getHeight() + ",statusBarHeight:" + statusBarHeight);
		}
	}
	
	/**
	 * Callback that receives the banner's image view once the banner has been created.
	 */
	public interface AnnouncementImageViewImpl{
		void setIamgeView(ImageView imageView);
	}
}
