/*
 * Sends log messages to Android's Log at the verbose, debug, info, warn or error level. When
 * AppConfig.logToFile is set, it also appends each message to a text file on external storage.
 * Every level method checks its flag first and returns 0 without logging when that flag is off.
 * Otherwise it writes to the file before calling Log and returns Log's result. The one-argument
 * overloads use the fixed tag "kanjian".
 */
package com.cn21.android.news.utils;

import android.os.Environment;
import android.util.Log;

import com.cn21.android.news.manage.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

public final class Logger {
	/**
	 * All five flags copy AppConfig.logEnabled once, when the class is initialised, so changing
	 * that setting afterwards does not turn logging on or off.
	 */
	private static final boolean debugEnabled = AppConfig.logEnabled;
	private static final boolean errorEnabled = AppConfig.logEnabled;
	private static final boolean infoEnabled = AppConfig.logEnabled;
	private static final boolean verboseEnabled = AppConfig.logEnabled;
	private static final boolean warnEnabled = AppConfig.logEnabled;
	
	public static int verbose(String tag, String msg) {
		if (!verboseEnabled) return 0;
		if (AppConfig.logToFile) {
			writeToFile(tag, msg);
		}
		return Log.v(tag, msg);
	}
	
	public static int debug(String tag, String msg) {
		if (!debugEnabled) return 0;
		if (AppConfig.logToFile) {
			writeToFile(tag, msg);
		}
		return Log.d(tag, msg);
	}
	
	public static int debug(String msg) {
		if (!debugEnabled) return 0;
		if (AppConfig.logToFile) {
			writeToFile("kanjian", msg);
		}
		return Log.d("kanjian", msg);
	}
	
	public static int info(String tag,String msg){
		if(!infoEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile(tag,msg);
		}
		return Log.i(tag, msg);
	}
	
	public static int info(String msg){
		if(!infoEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile("kanjian",msg);
		}
		return Log.i("kanjian", msg);
	}
	
	public static int warn(String tag, String msg){
		if(!warnEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile(tag,msg);
		}
		return Log.w(tag, msg);
	}
	
	public static int error(String tag,String msg){
		if(!errorEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile(tag,msg);
		}
		return Log.e(tag, msg);
	}

	public static int error(String msg){
		if(!errorEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile("kanjian",msg);
		}
		return Log.e("kanjian", msg);
	}

	public static int error(String tag,String msg, Throwable t){
		if(!errorEnabled) return 0;
		if(AppConfig.logToFile){
			writeToFile(tag,msg);
		}
		return Log.e(tag, msg, t);
	}
	
	/**
	 * Opens the file in append mode on every call, writes a single line and closes it again.
	 * Nothing is written when external storage is not mounted, and exceptions are printed instead
	 * of thrown, so a write failure never reaches the level methods.
	 */
	public static void writeToFile(String tag,String msg){
		//没有存储卡
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return ;
		//生成文件
		FileWriter f = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(),"kanjian_log.txt");
			if (!file.exists())
				file.createNewFile();
			f = new FileWriter(file,true);
			BufferedWriter bw = new BufferedWriter(f);
			// Timestamp.toString gives local date and time with fractional seconds, so each line
			// reads timestamp----tag----msg.
			bw.append(new Timestamp(System.currentTimeMillis()).toString()).append("----").append(tag).append("----").append(msg).append("\n");
			// Closing the BufferedWriter flushes the line into f. The finally block still closes f
			// so the handle is released when an exception happens before this point.
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
