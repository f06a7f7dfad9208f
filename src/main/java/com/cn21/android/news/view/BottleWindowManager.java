/*
 * Shows one floating bottle overlay through the WindowManager. When the overlay is tapped, it
 * opens BottleInfoActivity with bottle data kept in static fields. All state is static, so the
 * class acts as a single global controller: callers set the bottle id, relay id and times through
 * the setters, then call createBottleView. A tap hides the overlay and calls openBottleInfo, which
 * launches the activity, removes the overlay and stops FloatWindowService. floatLayout also serves
 * as the showing flag, since it is non-null only while the view is added.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BottleInfoActivity;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.service.FloatWindowService;

import java.util.Timer;

public class BottleWindowManager {
	private static TextView floatTextView;
	private static ImageView bottleFloatView;
	private static RelativeLayout floatLayout;
	private static RelativeLayout textViewLayout;
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams bottleLayoutParams;
	private static WindowManager.LayoutParams starLayoutParams;
	private static int bottleId;
	private static int relayId;
	private static long createTime;
	private static long expireTime;

	private static Timer timer = null;

	private Handler handler = new Handler();

	/**
	 * 创建点击瓶子后出现的浮层
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createBottleView(Context context) {
		long curTime = System.currentTimeMillis();

		WindowManager windowManager = getWindowManager(context);
		// The overlay is inflated and added only when none is attached, so calling this again
		// while it shows does nothing.
		if (floatLayout == null) {
			floatLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.float_window_layout, null);
			floatTextView = (TextView) floatLayout.findViewById(R.id.floatTextView);
			textViewLayout = (RelativeLayout) floatLayout.findViewById(R.id.textViewLayout);
			textViewLayout.setVisibility(View.VISIBLE);
			floatTextView.setVisibility(View.VISIBLE);

			bottleFloatView = (ImageView) floatLayout.findViewById(R.id.bottleFloatImage);

			// The params are built once and never cleared by removeBottleView, so a re-created
			// overlay reuses the same params object.
			if (bottleLayoutParams == null) {
				bottleLayoutParams = new WindowManager.LayoutParams();
				bottleLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
				bottleLayoutParams.format = 1;
				bottleLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点，也不捕捉不规则的按键
				bottleLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				bottleLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				bottleLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// The start x is the width from ClientUtil.getClientWidth plus 20 dp converted to
				// pixels, and y is a fixed 300 pixels from the top.
				bottleLayoutParams.x = ClientUtil.getClientWidth(context) + ClientUtil.dip2px(context, 20.0F); // 以屏幕左上角为原点，设置x、y初始值
				bottleLayoutParams.y = 300;
			}

			bottleFloatView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The layout is hidden first; openBottleInfo then removes it from the window
					// and clears floatLayout.
					floatLayout.setVisibility(View.GONE);
					openBottleInfo();
				}
			});

			windowManager.addView(floatLayout, bottleLayoutParams);
		}
	}

	/**
	 * 将浮动窗口从屏幕上移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeBottleView(Context context) {
		if (floatLayout != null) {
			WindowManager windowManager = getWindowManager(context);
			// Clearing floatLayout lets the next createBottleView inflate a fresh layout and makes
			// isWindowShowing return false.
			windowManager.removeView(floatLayout);
			floatLayout = null;
		}
	}

	/**
	 * INVISIBLE hides the text area but keeps its space in the layout. Nothing happens if no
	 * overlay has been created yet.
	 */
	public static void hideAlertView() {
		if (textViewLayout != null) {
			textViewLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 是否有浮动窗口已创建。
	 * 
	 * @return 浮动窗口创建返回true，否则返回false。
	 */
	public static boolean isWindowShowing() {
		return floatLayout != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// The first caller's context decides which WindowManager is cached for every later call,
		// which is why an application context is required.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * Sends the values stored by the setters, so they must be set before the tap; any that were
	 * never set go out as zero. bottleArrivedTime comes from the application's internal parameter
	 * store instead.
	 */
	public static void openBottleInfo() {
		Log.d("BottleWindowManager", "openBottleInfo");
		Intent intentActivity = new Intent(AppApplication.getAppContext(), BottleInfoActivity.class);
		intentActivity.putExtra("bottleId", bottleId);
		intentActivity.putExtra("relayId", relayId);
		intentActivity.putExtra("bottleArrivedTime", (Long) AppApplication.app.receiveInternalActivityParam("bottleArrivedTime"));
		intentActivity.putExtra("createTime", createTime);
		intentActivity.putExtra("expireTime", expireTime);
		// 设置Intent.FLAG_ACTIVITY_NEW_TASK属性后才能在Service中启动 Activity
		intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppApplication.getAppContext().startActivity(intentActivity);
		// After the activity starts, the overlay is removed from the window and FloatWindowService
		// is stopped.
		removeBottleView(AppApplication.getAppContext());
		Intent float_service = new Intent(AppApplication.getAppContext(), FloatWindowService.class);
		AppApplication.getAppContext().stopService(float_service);
	}

	public static void setCreateTimeAndExpireTime(long createTime, long expireTime) {
		BottleWindowManager.createTime = createTime;
		BottleWindowManager.expireTime = expireTime;
	}

	public static void setBottleId(int bottleId) {
		BottleWindowManager.bottleId = bottleId;
	}

	public static void setRelayId(int relayId) {
		BottleWindowManager.relayId = relayId;
	}
}
