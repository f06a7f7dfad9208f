/*
 * Pass-throughs to DisplayUtils for device info and phone and email checks, plus one audio-focus
 * helper for pausing other playback.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 设备信息、联系方式校验与后台音乐。
 */
public class AndroidUtil {

	public static String getDeviceInfo() {
		return DisplayUtils.getDeviceInfo();
	}

	public static boolean isCellPhoneNumber(String text) {
		return DisplayUtils.isPhoneNumber(text);
	}

	public static boolean isEmail(String text) {
		return DisplayUtils.isEmail(text);
	}

	/** 有其他应用在放音乐时，申请短暂的音频焦点让它暂停（录音前用） */
	public static void stopIfExistBackMusic(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null && am.isMusicActive()) {
			// A null listener means this app is not told when focus changes; GAIN_TRANSIENT asks
			// the other player to pause, and nothing in this file abandons the focus again.
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}
}
