/*
 * Helper facade that mixes delegation and its own logic. Dp, screen, keyboard, money and date
 * calls delegate to AppUtils. The class itself compares days, checks email and ID-card numbers,
 * and loads bitmaps from a Uri. It also records the launch version and keeps shortcut state,
 * through PrefsUtils and the launcher's content provider.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.cn21.android.news.R;

import java.io.InputStream;
import java.util.Calendar;

/**
 * 屏幕与输入法、格式化、校验、启动记录等通用方法；通用部分由 AppUtils 完成。
 */
public class DisplayUtils {

	private static final String KEY_SHORTCUT_CREATED = "key_shortcut_created";
	/**
	 * Weights for the 17 leading digits, matched by index to the characters summed in
	 * isValidIdCardNum.
	 */
	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted sum mod 11, so index 2 means the check character is X.
	 */
	private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	public static int dip2px(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return AppUtils.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return AppUtils.getScreenHeight(context);
	}

	public static String getDeviceId(Context context) {
		return AppUtils.getDeviceId(context);
	}

	public static String getVersionName(Context context) {
		return AppUtils.getAppVersionName(context);
	}

	/** 机型与系统版本，如 "Pixel 5, Android 13" */
	public static String getDeviceInfo() {
		return Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	public static void hideSoftInput(Context context, View view) {
		AppUtils.hideKeyboard(context, view);
	}

	public static void showSoftInput(Context context, View view) {
		AppUtils.showKeyboard(context, view);
	}

	/** 分转成元，如 1234 为 "12.34" */
	public static String formatAmount(int fen) {
		return AppUtils.formatMoney(fen);
	}

	public static String formatMoney(int fen) {
		return AppUtils.formatMoney(fen);
	}

	/** yyyy-MM-dd */
	public static String formatDate(long timeMillis) {
		return AppUtils.formatDate(timeMillis);
	}

	/** 如 "2分钟前" */
	public static String formatTime(long timeMillis) {
		return AppUtils.formatRelativeTime(timeMillis);
	}

	public static boolean isSameDay(long time1, long time2) {
		// Uses the default time zone. Comparing YEAR and DAY_OF_YEAR rather than a millisecond gap
		// means 23:59 and 00:01 the next day, only two minutes apart, still give false.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isPhoneNumber(String text) {
		// Null gives false before UserInfoUtil.isMobile sees it.
		return text != null && UserInfoUtil.isMobile(text);
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 18 位身份证号：前 17 位数字，末位为按加权求和算出的校验码（X 可小写） */
	public static boolean isValidIdCardNum(String idCardNum) {
		// Shape check: 17 digits, then a digit, X or x; 15-digit numbers fail.
		if (idCardNum == null || !idCardNum.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// A digit char minus '0' gives its value, which is multiplied by the weight at the
			// same position.
			sum += (idCardNum.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
		}
		// Example: a sum of 189 gives 189 mod 11 = 2, so the last character must be X or x.
		return Character.toUpperCase(idCardNum.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
	}

	public static Bitmap loadBitmap(Uri uri, Context context) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			// Decodes at full size, with no sampling as BitmapUtil.decodeUri does; null when the
			// stream cannot be opened or decoded.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 记下本次启动的客户端版本号，启动页下次据此判断是否升级 */
	public static void recordLaunch(Context context) {
		// Stores 0 if the package lookup failed, because getAppVersionCode falls back to 0.
		PrefsUtils.putInt("VersionCode", AppUtils.getAppVersionCode(context));
	}

	public static void saveLaunchState(Context context) {
		recordLaunch(context);
	}

	/**
	 * 升级时的数据迁移：本版本的设置仍存在原来的键下，没有要搬的数据。
	 */
	public static void upgradeData() {
	}

	public static boolean isShortcutCreated() {
		// Only reflects a flag this app recorded; nothing here clears it.
		return PrefsUtils.getBoolean(KEY_SHORTCUT_CREATED, false);
	}

	public static void setShortcutCreated() {
		PrefsUtils.putBoolean(KEY_SHORTCUT_CREATED, true);
	}

	/** 桌面上已有本应用的快捷方式（查不到桌面数据时为 false） */
	public static boolean hasShortcut(Context context) {
		Cursor cursor = null;
		try {
			// Queries the launcher favorites provider for a row whose title equals the app name; a
			// launcher without this provider makes the query throw or return null, and both give
			// false.
			cursor = context.getContentResolver().query(
					Uri.parse("content://com.android.launcher.settings/favorites?notify=true"),
					new String[]{"title"}, "title=?", new String[]{context.getString(R.string.app_name)}, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
