/*
 * Singleton uncaught-exception handler. init records the Context and the previous default handler,
 * then installs this one. On a crash it appends the time, the thread name and the stack trace to
 * crash.log, then passes the crash on to the previous handler.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常：把堆栈写到应用文件目录下的 crash.log，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// The previous handler is captured before it is replaced; init should run only once, since
		// a second call would store this handler as its own predecessor.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// true opens the file in append mode, so each crash adds to the log instead of
			// replacing it.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			writer.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When no handler existed before, nothing more is done after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
