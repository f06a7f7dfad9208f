/*
 * Builds the whole screen from R.xml.settings_preferences. PreferenceActivity stores each changed
 * entry itself, so no code here reads or writes values.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cn21.android.news.R;

/**
 * 设置页：夜间模式、图片加载、推送与离线下载网络。各项存在应用的默认 SharedPreferences 中，
 * 与 utils.Preferences 读取的是同一份。
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preferences);
	}
}
