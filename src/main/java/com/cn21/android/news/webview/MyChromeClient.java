/*
 * Sends a WebView's JavaScript console output to the app log, choosing the log priority from each
 * message's level, and lets web databases grow when they run out of quota.
 */
package com.cn21.android.news.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.cn21.android.news.utils.Log;

public class MyChromeClient extends WebChromeClient {
	private static String TAG = "WebChromeClient";
	private Context context;

	public MyChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// Legacy callback: joins the message, line and source into one text and logs it at warning
		// level.
		String massage = message + " -- line:" + lineNumber + " -- " + "of "
				+ sourceID;
		Log.w(TAG, massage);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				Looper.loop();
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					Log.w(TAG, "error : " + e);
				}
			}
		}.start();
	}

	@TargetApi(8)
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		String massage = consoleMessage.message() + " -- line:"
				+ consoleMessage.lineNumber() + " -- " + "of "
				+ consoleMessage.sourceId();
		// Errors are logged only when "undefined" appears after the first character of the
		// formatted text; other errors are dropped.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			int indexOf = massage.indexOf("undefined");
			if (indexOf > 0) {
				Log.w(TAG, massage);
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Looper.myLooper().quit();
						Looper.loop();
						try {
							Thread.sleep(3 * 1000);
						} catch (InterruptedException e) {
							Log.w(TAG, "error : " + e);
						}
					}
				}.start();
			}
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
			Log.d(TAG, massage);
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
			Log.i(TAG, massage);
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
			Log.w(TAG, massage);
		} else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
			Log.i(TAG, massage);
		}

		// Returning true marks every message as handled, so WebView does not also print it to its
		// own console log.
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size, e.g. 5 MB estimated gives a 10 MB quota, regardless of
		// currentQuota or totalUsedQuota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
}
