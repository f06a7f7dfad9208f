/*
 * Static helpers for the HTTP tasks and the rest of the app, covering unit conversion,
 * request-parameter encoding, storage locations, screen metrics, date strings and device
 * identification. The methods do not depend on call order. The storage helpers build on one
 * another: getCacheDir and getFilesDir go through getDir, and the external image directories fall
 * back to the files-based webapps directory when external storage is not mounted.
 */
package com.cn21.httpapi;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.android.news.utils.Preferences;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 工具类
 */
public class ClientUtil {
	// 当前Context
	private static Context context;

	/************************** 辅助方法 ****************************/

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest value for positive input; for
		// example, 11dp at density 1.5 is 16.5, which becomes 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding applies in reverse: 17px at density 1.5 is 11.33, which becomes 11.
		return (int) (pxValue / scale + 0.5f);
	}

	/************************** 业务处理方法 ****************************/

	/**
	 * Params 转成 http请求字符串
	 * 
	 * @param context
	 * @return
	 */
	public static String getParamsRequestString(Context context, PushAppClient.Params params) {
		String keyString = null;
		Set<Object> keys = params.keySet();
		// Every pair, the first included, is prefixed with "&" and appended in its plain string
		// form, so {a=1, b=2} yields "&a=1&b=2" in key-set order. A null value becomes "a=null",
		// and empty params return null rather than "".
		for (Object key : keys) {
			if (keyString == null)
				keyString = "";
			keyString = keyString + "&" + key.toString() + "="
					+ params.get(key.toString());

		}
		return keyString;
	}

	/**
	 * PraramsList 转成 http请求字符串
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelListParamsRequestString2(Context context,
			List<PushAppClient.Params> paramsList) {
		String keyString = "";
		int index = 0;
		boolean _isNotFirst = false;
		if (paramsList != null && paramsList.size() > 0) {
			// Pairs from all maps are joined into one string with "&" only between pairs; for
			// example, [{a=1}, {b=2, c=3}] gives "a=1&b=2&c=3". A null or empty list gives "".
			for (PushAppClient.Params paramsIndex : paramsList) {
				_isNotFirst = false;
				Set<Object> keys = paramsIndex.keySet();
				if (index != 0) {
					keyString = keyString + "&";
				}
				for (Object key : keys) {
					if (_isNotFirst) {
						keyString = keyString + "&";
					}
					keyString = keyString + key.toString() + "="
							+ paramsIndex.get(key.toString());
					_isNotFirst = true;
				}
				index++;
			}
			return keyString;
		} else
			return keyString;
	}

	/**
	 * Params 转成 Http 的 NameValuePair
	 * 
	 * @param context
	 * @return
	 */
	public static List<NameValuePair> getNameValuePairFromParams(
			Context context, PushAppClient.Params params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Set<Object> keys = params.keySet();
		for (Object key : keys) {
			// Keys whose value is null are left out of the list.
			if (params.get(key.toString()) != null)
				nameValuePairs.add(new BasicNameValuePair(key.toString(), params
						.get(key.toString()).toString()));
		}
		return nameValuePairs;
	}

	/**
	 * Preference : 获取缓存目录.
	 * 
	 * @param context
	 * @return
	 */
	public static File getCacheDir(final Context context) {
		return getDir(context, true);
	}

	// 根据cache选择缓存目录或文件目录
	private static File getDir(final Context context, boolean cache) {
		File dir;
		if (cache) {
			dir = context.getCacheDir();
		} else {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * Preference : 获取文件目录.
	 * 
	 * @param context
	 * @return
	 */
	public static File getFilesDir(final Context context) {
		return getDir(context, false);
	}

	/**
	 * Preference : 获取缓存图片目录.(优先使用外存储)
	 * 
	 * @param context
	 * @return
	 */
	public static File getHTML5CacheImageDir(final Context context) {
		File dir = null;
		String state = Environment.getExternalStorageState();// 获取外存储状态
		// The external root is used only when it is mounted; otherwise the base is the webapps
		// folder under internal files. This method does not create the returned directory.
		if (state.equals(Environment.MEDIA_MOUNTED))// 外存储是否挂载
		{
			dir = Environment.getExternalStorageDirectory();
		}
		if (dir == null)
			dir = getHTML5Dir(context);
		File cacheDir = new File(dir.getAbsolutePath()
				+ "/21CNNews/21NewsApp_cacheImage");
		return cacheDir;
	}

	/**
	 * Preference : 获取html5目录.
	 * 
	 * @param context
	 * @return
	 */
	public static File getHTML5Dir(final Context context) {
		File dir = getFilesDir(context);
		File html5Dir = new File(dir.getAbsolutePath() + "/" + "webapps");
		return html5Dir;
	}

	/**
	 * 获取图片存储路径
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getCacheImageUrl(final Context context, String url) {
		// The url argument is appended as a relative name under the image cache directory, so it
		// must already form a usable file name or sub-path.
		String savePath = getHTML5CacheImageDir(context) + "/" + url;
		return savePath;
	}

	public static File getSplashCacheImageDir(final Context context) {
		File dir = null;
		String state = Environment.getExternalStorageState();// 获取外存储状态
		if (state.equals(Environment.MEDIA_MOUNTED))// 外存储是否挂载
		{
			dir = Environment.getExternalStorageDirectory();
		}
		if (dir == null)
			dir = getHTML5Dir(context);
		File cacheDir = new File(dir.getAbsolutePath()
				+ "/21CNNews/21NewsApp_SplashImage");
		return cacheDir;
	}

	/**
	 * 获取数据库路径
	 * 
	 * @param context
	 *            调用该类的上下文
	 * @param DBName
	 *            数据库名称 不带.db
	 * @return
	 */
	public static String getDateBasePath(final Context context, String DBName) {
		// Context.getDir returns an app-private directory and creates it if absent; for example,
		// DBName "news" resolves to news.db inside it.
		File dir = context.getDir("database", Context.MODE_PRIVATE);
		return dir.getPath() + "/" + DBName + ".db";
	}

	// 获取屏幕宽度
	public static int getClientWidth(Context c) {
		WindowManager wm = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	// 获取屏幕高度
	public static int getClientHeight(Context c) {
		WindowManager wm = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rst = display.getHeight();
		int sbar = 0;
		try {
			// The status-bar height is read through reflection on the internal resource class. Any
			// failure leaves sbar at 0, so the method then returns the full display height.
			Class<?> c1 = Class.forName("com.android.internal.R$dimen");
			Object obj = c1.newInstance();
			Field field = c1.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = c.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rst -= sbar;
		return rst;
	}

	/**
	 * 获取屏幕密度
	 * 
	 * @param c
	 * @return
	 */
	public static float getScreenDensity(Context c) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = c.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 获取屏幕dpi
	 * 
	 * @param c
	 * @return
	 */
	public static int getScreenDpi(Context c) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = c.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}

	public static String getPicSize(Context mContext, double widthRate) {
		int width = ClientUtil.getClientWidth(mContext);
		double mWidth = width * widthRate;
		// Height is three quarters of the scaled width: width 720 and rate 0.5 give 360 and 270,
		// so the result is "s360x270".
		int mHeight = (int) (mWidth * 0.75d);
		int mPicWidth = (int) (mWidth);
		int minWidth = 1;
		mPicWidth = mPicWidth / minWidth;
		String picSize = "s" + mPicWidth + "x" + mHeight;
		return picSize;
	}

	public static String getMPicSize(Context mContext, double widthRate) {
		int width = ClientUtil.getClientWidth(mContext);
		double mWidth = width * widthRate;
		int mPicWidth = (int) (mWidth);
		int minWidth = 1;
		mPicWidth = mPicWidth / minWidth;
		// The width is calculated the same way but no height is added; for example, "m360".
		String picSize = "m" + mPicWidth;
		return picSize;
	}

	public static String getDayString(int day, int flag) {
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(new Date());
		// Subtracting day moves back that many days from now, and a negative day moves forward.
		dateCal.add(Calendar.DAY_OF_MONTH, 0 - day);
		return getFormatByType(flag).format(dateCal.getTime());
	}

	private static SimpleDateFormat getFormatByType(int type) {
		SimpleDateFormat format = null;
		switch (type) {
		case 1:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			format = new SimpleDateFormat("MM-dd");
			break;
		case 3:
			format = new SimpleDateFormat("MM-dd HH:mm");
			break;
		// Any flag other than 2 or 3 uses the full timestamp format of flag 1.
		default:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		}
		return format;
	}

	/**
	 * 获取时间戳
	 * 
	 * @param day
	 * @return
	 */
	public static long getTimestamp(int day) {
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(new Date());
		dateCal.add(Calendar.DAY_OF_MONTH, 0 - day);
		Date getTime = dateCal.getTime();
		return getTime.getTime();
	}

	/* 获取手机型号 */
	public static String getPhoneModle() {
		String modle = null;
		try {
			Field field = Build.class.getField("MODEL");
			// Reads Build.MODEL through reflection; on any failure the result stays null, and that
			// null is what gets logged and returned.
			modle = (String) field.get(new Build());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("android", " 型號:" + modle);
		return modle;
	}

	/* 获取手机的唯一识别码 */
	public static String getDeviceIdCode(Context context) {
		Preferences pref = new Preferences(context);
		String deviceCode = "";
		// Candidates are tried in order: IMSI, then IMEI, then a stored random code. Each is
		// rejected when it is null, shorter than 10 characters or ends in ten zeros. The chosen
		// value is tagged with its source; for example, a 15-digit IMSI gives "A-IMSI-" plus the
		// digits, 22 characters in all.
		if (deviceCode == null || deviceCode.length() < 10
				|| deviceCode.endsWith("0000000000")) {
			String codeType = "IMSI";
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceCode = tm.getSubscriberId();
			if (deviceCode == null || deviceCode.length() < 10
					|| deviceCode.endsWith("0000000000")) {
				codeType = "IMEI";
				deviceCode = tm.getDeviceId();
				if (deviceCode == null || deviceCode.length() < 10
						|| deviceCode.endsWith("0000000000")) {
					codeType = "RN";
					// The random code is generated once and saved under RN_CODE, so later calls
					// return the same identifier.
					String rnCode = pref.getString("RN_CODE", null);
					if (rnCode == null) {
						deviceCode = getRandomCode();
						pref.putString("RN_CODE", deviceCode);
					} else {
						deviceCode = rnCode;
					}
				}
			}
			deviceCode = "A-" + codeType + "-" + deviceCode;
			// A random code of 17 timestamp digits plus two random digits makes 24 characters with
			// its "A-RN-" tag, so this cut drops its last digit.
			if (deviceCode.length() > 23) {
				deviceCode = deviceCode.substring(0, 23);
			}
		}
		return deviceCode;
	}

	public static String getRandomCode() {
		String datestring = "yyyyMMddHHmmssSSS";
		SimpleDateFormat fdate = new SimpleDateFormat(datestring);
		String datass = fdate.format(new Date());
		// Appends an integer from 0 to 99, one or two digits long, to the 17-character millisecond
		// timestamp.
		datass += (int) (Math.random() * 100);
		return datass;
	}

	/* 获取mqtt服务端配置文件的url地址 */
	public static String getMqttInfoServerUrl(Context m_Context) {
		/* 通过配置信息获取 mqtt ip地址 */
		String url = ManifestMetaData.getString(m_Context, "21cn_mqttUrl");
		// Falls back to the built-in default when the manifest value is missing or shorter than
		// two characters.
		if(null==url||url.length()<2){
			url = "http://push.service.example/push/v1/server/get.do";
		}
		return url;
	}
}
