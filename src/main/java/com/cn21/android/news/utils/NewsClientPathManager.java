/*
 * Chooses a storage root directory for the app and builds fixed subfolder paths under its
 * BreakingNews folder. The static initializer runs resetRootPath, which calls init to pick
 * rootPath and storageVolumeState and then creates the main folder. All path getters read the
 * static rootPath, so after a storage change resetRootPath must run again before they point
 * elsewhere. init prefers the primary external storage; on API 14 and above it then probes volumes
 * through reflection on StorageManager, and finally it falls back to the app cache directory.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;

import java.io.File;

public class NewsClientPathManager {

	private static final String TAG = NewsClientPathManager.class
			.getSimpleName();

	private static String rootPath;
	/**
	 * Set to true when init falls back to the cache directory; no code here sets it back to false.
	 */
	private static boolean useInternalStore = false;
	/**
	 * Holds mounted, shared or removed, and defaults to removed when nothing else is found.
	 */
	private static String storageVolumeState;

	static {
		// Runs when the class loads. AppApplication.app must already be set for the StorageManager
		// probe and the cache fallback to work; otherwise, with external storage not mounted,
		// rootPath stays null.
		resetRootPath();
	}

	private NewsClientPathManager() {
		resetRootPath();
	}

	/**
	 * 重新设置 rootPath 在sd卡状态发生变化时需要调用
	 */
	public static void resetRootPath() {
		// Failures are printed rather than thrown, so a storage problem does not fail class
		// loading.
		try {
			// 判断 rootPath
			init();
			// 初始化目录结构
			initDiretory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确定 rootPath 及存储卷状态
	 */
	private static void init() {

		// Cleared first, so a root from an earlier call never survives when no storage is found
		// now.
		rootPath = null;

		if (existExternalStroage()) {
			storageVolumeState = "mounted";
			rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		try {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Volumes are probed only when the primary external storage is not mounted and the API
			// level is at least 14.
			if ((TextUtils.isEmpty(rootPath) == true)
					&& (currentapiVersion >= 14)) {
				StorageManager storageMan = null;
				if (AppApplication.app != null) {
					storageMan = (StorageManager) AppApplication.app
							.getSystemService(Context.STORAGE_SERVICE);
				}

				if (storageMan != null) {
					// getVolumeList is called by name through reflection. If that fails,
					// invokeMethod returns null, iterating it throws, and the catch below handles
					// the failure.
					Object[] volumes = (Object[]) ReflectionHelper
							.invokeMethod(storageMan, "getVolumeList", null);

					StorageVolumeWrapper storageVolumeWrapperInner = null;

					String resultPath = null;
					String outPutPathState = null;

					// 依次检查可移除存储卷，取第一个已挂载的
					for (Object volume : volumes) {
						StorageVolumeWrapper storageVolumeWrapper = new StorageVolumeWrapper(
								volume);

						// Removable volumes are checked in order, and the first mounted one
						// becomes rootPath. A non-removable volume is only remembered, and the
						// last one seen before the break wins.
						if (storageVolumeWrapper.isRemovable() == true) {
							StorageVolumeWrapper storageVolumeWrapperSD = storageVolumeWrapper;
							// 外存
							resultPath = storageVolumeWrapperSD.getPath();
							System.out.println("removeable storageVolume path : "
									+ resultPath);
							outPutPathState = (String) ReflectionHelper
									.invokeMethod(storageMan, "getVolumeState",
											new Object[] { resultPath });
							System.out
									.println("removeable storageVolume path state : "
											+ outPutPathState.toString());

							// Other states, such as unmounted, leave storageVolumeState as it was.
							if (outPutPathState.equalsIgnoreCase("mounted")) {
								storageVolumeState = "mounted";
							} else if (outPutPathState.equalsIgnoreCase("shared")) {
								storageVolumeState = "shared";
							} else if (outPutPathState.equalsIgnoreCase("removed")) {
								storageVolumeState = "removed";
							}

							if (resultPath != null && outPutPathState != null
									&& outPutPathState.equals("mounted")) {
								rootPath = resultPath;
								break;
							}
						} else {
							storageVolumeWrapperInner = storageVolumeWrapper;
						}
					}

					// 不可移除存储卷已挂载时覆盖 rootPath
					if (storageVolumeWrapperInner != null) {
						// Runs even after a removable volume was chosen, so a mounted
						// non-removable volume overrides it. With volumes [internal, sd] both
						// mounted, sd is taken first and then replaced by internal.
						resultPath = storageVolumeWrapperInner.getPath();
						System.out.println("unremoveable storageVolume path : "
								+ resultPath);
						outPutPathState = (String) ReflectionHelper
								.invokeMethod(storageMan, "getVolumeState",
										new Object[] { resultPath });
						System.out
								.println("unremoveable storageVolume path : "
										+ outPutPathState.toString());
						if (outPutPathState.equalsIgnoreCase("mounted")) {
							storageVolumeState = "mounted";
						} else if (outPutPathState.equalsIgnoreCase("shared")) {
							storageVolumeState = "shared";
						} else if (outPutPathState.equalsIgnoreCase("removed")) {
							storageVolumeState = "removed";
						}

						if (resultPath != null && outPutPathState != null
								&& outPutPathState.equals("mounted")) {
							rootPath = resultPath;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断无SD or sd卡卸载的情况
		if (TextUtils.isEmpty(rootPath) == true) {
			// With no usable volume, the root becomes the app cache directory and the state is
			// forced to removed. If AppApplication.app is also null, rootPath stays null.
			if (AppApplication.app != null) {
				rootPath = AppApplication.app.getCacheDir().getAbsolutePath();
			}

			storageVolumeState = "removed";
			useInternalStore = true;
		}

		if (TextUtils.isEmpty(storageVolumeState) == true) {
			storageVolumeState = "removed";
		}

		Log.i(TAG, "storageVolumeState : " + storageVolumeState);
		Log.i(TAG, "RootPath : " + getRootPath());

	}

	public static String getRootPath() {

		// Only warns; null is still returned to the caller.
		if (rootPath == null) {
			Log.w(TAG, "rootPath is null ");
		}
		return rootPath;
	}

	/**
	 * 返回主路径
	 * 
	 * @return
	 */
	public static String getMainPath() {
		// String.valueOf stops a null root from throwing and yields the prefix null/BreakingNews/
		// instead. With root /sdcard, the result is /sdcard/BreakingNews/.
		return new StringBuilder(String.valueOf(getRootPath())).append("/BreakingNews/")
				.toString();
	}

	/**
	 * file/download/finished/
	 * 
	 * @return
	 */
	public static String getFinishedPath() {
		// Each getter below appends a fixed relative folder ending in a slash to getMainPath, and
		// none of them creates that folder; only the main folder is made, by initDiretory.
		return new StringBuilder(getMainPath())
				.append("file/download/finished/").toString();
	}

	/**
	 * file/download/unfinished/
	 * 
	 * @return
	 */
	public static String getUnfinishedPath() {
		return new StringBuilder(getMainPath())
				.append("file/download/unfinished/").toString();
	}

	/**
	 * file/upload/finished/
	 * 
	 * @return
	 */
	public static String getUplaodFinishedPath() {
		return new StringBuilder(getMainPath())
				.append("file/upload/finished/").toString();
	}

	/**
	 * file/upload/unfinished/
	 * 
	 * @return
	 */
	public static String getUplaodUnfinishedPath() {
		return new StringBuilder(getMainPath())
				.append("file/upload/unfinished/").toString();
	}

	/**
	 * file/cache/music/
	 * 
	 * @return
	 */
	public static String getMusicCachePath() {
		return new StringBuilder(getMainPath())
				.append("file/cache/music/").toString();
	}
	
	public static String getAudioCachePath() {
		return new StringBuilder(getMainPath())
				.append("file/cache/audio/").toString();
	}
	
	public static String getVolleyPath() {
		return new StringBuilder(getMainPath())
				.append("file/cache/volley/").toString();
	}

	/**
	 * file/cache/21NewsApp_cacheImage/
	 * 
	 * @return
	 */
	public static String getImgCachePath() {
		return new StringBuilder(getMainPath())
				.append("file/cache/21NewsApp_cacheImage/").toString();
	}

	/**
	 * file/cache/...
	 * 
	 * @return
	 */
	public static String getArticleCachePath() {
		// Returns the parent folder that holds the music, audio, volley and image cache
		// subfolders.
		return new StringBuilder(getMainPath()).append("file/cache/")
				.toString();
	}

	/**
	 * file/splashs/
	 * 
	 * @return
	 */
	public static String getSplashCachePath() {
		return new StringBuilder(getMainPath()).append("file/splashs/")
				.toString();
	}

	/**
	 * file/camera/
	 * 
	 * @return
	 */
	public static String getCamImgCachePath() {
		return new StringBuilder(getMainPath()).append("file/camera/")
				.toString();
	}

	/**
	 * file/saveImage/
	 * 
	 * @return
	 */
	public static String getImageSavePath() {
		return new StringBuilder(getMainPath()).append("file/saveImage/")
				.toString();
	}

	/**
	 * file/contacts/
	 * 
	 * @return
	 */
	public static String getContactsCachePath() {
		return new StringBuilder(getMainPath()).append("file/contacts/")
				.toString();
	}

	/**
	 * file/logs/
	 * 
	 * @return
	 */
	public static String getLogPath() {
		return new StringBuilder(getMainPath()).append("file/logs/").toString();
	}

	/**
	 * file/reports/
	 * 
	 * @return
	 */
	public static String getReportPath() {
		return new StringBuilder(getMainPath()).append("file/reports/")
				.toString();
	}

	private static boolean existExternalStroage() {
		// Compares with the literal "mounted", the same value as Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	private static void initDiretory() {
		File file = new File(getMainPath());
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}
	}

	public boolean isUseInternalStore() {
		return useInternalStore;
	}

	public String getStorageVolumeState() {
		return storageVolumeState;
	}

	public void setStorageVolumeState(String storageVolumeState) {
		// Stores the given state, then resetRootPath reruns init, which assigns storageVolumeState
		// again from the detected volumes.
		NewsClientPathManager.storageVolumeState = storageVolumeState;
		resetRootPath();
	}

	/**
	 * file/audio/receive/
	 * 
	 * @return
	 */
	public static String getAudioReceivePath() {
		return new StringBuilder(getMainPath()).append("file/audio/receive/")
				.toString();
	}
	
	public static String getAudioSendPath() {
		return new StringBuilder(getMainPath()).append("file/audio/send/")
				.toString();
	}
}
