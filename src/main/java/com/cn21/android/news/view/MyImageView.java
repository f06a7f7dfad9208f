/*
 * ImageView that takes a day and a night resource and shows one according to the boolean
 * "nightMode" preference, read at each call with false as default. The resource overloads remember
 * both ids and which kind they set, so reSetImageResource can reapply them after the mode changes.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn21.android.news.utils.Preferences;

public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pref = new Preferences(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pref = new Preferences(context);
	}

	public MyImageView(Context context) {
		super(context);
		pref = new Preferences(context);
	}

	Preferences pref;

	/**
	 * These drawables are not remembered, so reSetImageResource does not reapply them.
	 */
	public void setBackgroundDrawable(Drawable dayTimeDrawable, Drawable nightModeDrawable) {

		boolean changeMode = pref.getBoolean("nightMode", false);
		if (changeMode) {
			setBackgroundDrawable(nightModeDrawable);
		} else {
			setBackgroundDrawable(dayTimeDrawable);
		}
	}

	int daytimeresId = 0;
	int nightmoderesId = 0;
	boolean isBackgroundRes = false;

	/**
	 * Calls the platform single-id setBackgroundResource; the two-id overload is chosen only by
	 * passing two ints.
	 */
	public void setBackgroundResource(int daytimeresId, int nightmoderesId) {

		this.isBackgroundRes = true;
		this.daytimeresId = daytimeresId;
		this.nightmoderesId = nightmoderesId;
		boolean changeMode = pref.getBoolean("nightMode", false);
		if (changeMode) {
			setBackgroundResource(nightmoderesId);
		} else {
			setBackgroundResource(daytimeresId);
		}
	}

	public void setImageResource(int daytimeresId, int nightmoderesId) {
		this.isBackgroundRes = false;
		this.daytimeresId = daytimeresId;
		this.nightmoderesId = nightmoderesId;
		boolean changeMode = pref.getBoolean("nightMode", false);
		if (changeMode) {
			setImageResource(nightmoderesId);
		} else {
			setImageResource(daytimeresId);
		}
	}

	/**
	 * Does nothing unless both ids are non-zero, and reapplies as background or image according to
	 * the last two-id setter used.
	 */
	public void reSetImageResource() {
		if (0 != nightmoderesId && 0 != daytimeresId) {
			boolean changeMode = pref.getBoolean("nightMode", false);
			if (isBackgroundRes) {
				setBackgroundResource(changeMode ? nightmoderesId : daytimeresId);
			} else if (changeMode) {
				setImageResource(nightmoderesId);
			} else {
				setImageResource(daytimeresId);
			}
		}
		return;
	}
}
