/*
 * Builds an unstarted AnimatorSet around a single rotation animator. The caller starts it and must
 * cancel it, since the rotation repeats without end.
 */
package com.cn21.android.news.utils.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 动画。
 */
public class AnimationHelper {

	/** 刷新图标匀速旋转，一圈 800 毫秒，一直转到被取消 */
	public static AnimatorSet createRefreshAnimator(View view) {
		// Going from 0 to 360 degrees with a linear interpolator makes each loop join the next
		// with no visible change of speed.
		ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		rotate.setDuration(800);
		rotate.setRepeatCount(ValueAnimator.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		AnimatorSet set = new AnimatorSet();
		set.play(rotate);
		return set;
	}
}
