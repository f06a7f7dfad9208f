/*
 * Stateless shared helpers that the DisplayUtils and DeviceUtil facades forward to: screen metrics
 * and dp conversion, package and device info, money and date formatting, digit-string checks,
 * window and popup placement, soft keyboard control and cache deletion. Date formatters are built
 * per call, so no SimpleDateFormat instance is shared between threads.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cn21.android.news.AppApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 屏幕、设备、格式化等通用方法。
 */
public class AppUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 is 15.0 + 0.5,
		// giving 15; 3dp at 1.5 is 4.5 + 0.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDisplayWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 设备标识：ANDROID_ID，取不到时为空串 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static int getAppVersionCode(Context context) {
		try {
			// Returns 0 when the package lookup fails, so callers should treat 0 as unknown.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 渠道号：清单里 meta-data UMENG_CHANNEL 的值，没有时为空串 */
	public static String getAppChannel(Context context) {
		try {
			// Catches every exception because metaData is null when the manifest has no meta-data
			// at all, and the chained get would then throw NullPointerException.
			Object channel = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL");
			return channel == null ? "" : channel.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 分转成元，保留两位小数，如 1234 为 "12.34" */
	public static String formatMoney(int fen) {
		// Dividing by 100.0 forces floating point; pattern 0.00 keeps two decimals and a leading
		// zero, so 5 gives "0.05" and -150 gives "-1.50".
		return new DecimalFormat("0.00").format(fen / 100.0);
	}

	/** 如 "2分钟前"，规则同 FormatUtil.getRefreshTimeByMs */
	public static String formatRelativeTime(long timeMillis) {
		return FormatUtil.getRefreshTimeByMs(timeMillis);
	}

	/** yyyy-MM-dd */
	public static String formatDate(long timeMillis) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// time is shown in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatDateSecond(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
	}

	/** MM-dd */
	public static String formatMonthDay(long timeMillis) {
		return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(timeMillis));
	}

	public static boolean isElevenDigits(String text) {
		// matches needs the whole string to be exactly eleven digits; there is no prefix check, so
		// any 11-digit string passes.
		return text != null && text.matches("\\d{11}");
	}

	/** 银行卡号：15 到 19 位数字 */
	public static boolean isBankCard(String text) {
		// Length check only: 15 to 19 digits pass, and no checksum is computed.
		return text != null && text.matches("\\d{15,19}");
	}

	public static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Alpha 0 is fully transparent and 1 opaque; writing the attributes back with
		// setAttributes is what applies the change.
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 弹窗左上角在屏幕上的位置：下方放得下时在锚点下方，否则在锚点上方；水平方向与锚点右边对齐。
	 */
	public static int[] calculatePopupPosition(Activity activity, View anchorView, View popupView) {
		int[] anchorLocation = new int[2];
		anchorView.getLocationOnScreen(anchorLocation);
		// Measuring with UNSPECIFIED lets the popup report its natural size before it is shown;
		// without this the measured width and height would still be 0.
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = popupView.getMeasuredWidth();
		int popupHeight = popupView.getMeasuredHeight();
		int screenHeight = getScreenHeight(activity);
		// Right edges align: an anchor at x=600 that is 100 wide and a popup 300 wide give x=400;
		// x goes negative when the popup is wider than the anchor's right edge.
		int x = anchorLocation[0] + anchorView.getWidth() - popupWidth;
		int y;
		// Space below is screen height minus the anchor's bottom: screen 1920, anchor top 1700 and
		// height 100 leave 120, so a 300-tall popup goes above at y=1400.
		if (screenHeight - anchorLocation[1] - anchorView.getHeight() < popupHeight) {
			y = anchorLocation[1] - popupHeight;
		} else {
			y = anchorLocation[1] + anchorView.getHeight();
		}
		return new int[]{x, y};
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard however it was shown; the view only supplies its window
			// token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Context context, View view) {
		// Focus comes first so the view is the input target that showSoftInput needs;
		// SHOW_IMPLICIT is a soft request that the system may ignore.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 清空应用缓存目录 */
	public static void clearCachedData() {
		// Only the contents are removed; the cache directory itself stays.
		deleteChildren(AppApplication.getAppContext().getCacheDir());
	}

	private static void deleteChildren(File dir) {
		// listFiles gives null when dir is not a directory or cannot be read, and both cases end
		// the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Directories are emptied first because File.delete fails on a non-empty
				// directory; delete results are not checked, so any leftover files are left
				// silently.
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
