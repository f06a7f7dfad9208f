/*
 * First onboarding step, where the user taps a male or female icon. The tap is handled through
 * animHandler messages: the chosen icon grows and fades, then ChooseAgeActivity opens with 1 for
 * male or 0 for female. At the same time the other icon grows, fades and shrinks to nothing. Skip
 * and back both mark the guide done and open MainActivity. onResume restores the alpha and scale
 * that the animations change.
 */
package com.cn21.android.news.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ViewUtils;

public class ChooseSexActivity extends BaseActivity3 implements View.OnClickListener {
	ImageView maleIcon, femaleIcon;

	/**
	 * Codes 1 and 3 fade the labels and animate the chosen icon toward the age page, for male and
	 * female. Codes 2 and 4 collapse the female and male icon respectively.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				fadeLabels();
				animateSelectAndGo(maleIcon, 1);
			} else if (msg.what == 2) {
				animateSelect(maleIcon);
			} else if (msg.what == 3) {
				fadeLabels();
				animateSelectAndGo(femaleIcon, 0);
			} else if (msg.what == 4) {
				animateSelect(femaleIcon);
			}
		}
	};
	private TextView maleLabel, femaleLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_sex);

		maleIcon = (ImageView) findViewById(R.id.male);
		femaleIcon = (ImageView) findViewById(R.id.female);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		findViewById(R.id.skip).setOnClickListener(this);

		maleLabel = (TextView) findViewById(R.id.male_label);
		femaleLabel = (TextView) findViewById(R.id.female_label);
	}

	/**
	 * Fades both labels out together over 300 ms.
	 */
	final void fadeLabels() {
		ObjectAnimator maleAlphaAnim = ViewUtils.alphaAnim(maleLabel, 1, 0);
		ObjectAnimator femaleAlphaAnim = ViewUtils.alphaAnim(femaleLabel, 1, 0);
		AnimatorSet setFade = new AnimatorSet();
		setFade.play(maleAlphaAnim).with(femaleAlphaAnim);
		setFade.setDuration(300);
		setFade.start();
	}

	/**
	 * Grows the target to 1.2, then fades it and scales it down to 0 together, with each phase set
	 * to 300 ms. It is used on the icon that was not chosen.
	 */
	private void animateSelect(final View target) {
		ObjectAnimator scaleUpX = ViewUtils.scaleXAnim(target, 1.0f, 1.2f);
		ObjectAnimator scaleUpY = ViewUtils.scaleYAnim(target, 1.0f, 1.2f);

		ObjectAnimator fadeOut = ViewUtils.alphaAnim(target, 1.0f, 0);

		ObjectAnimator scaleDownX = ViewUtils.scaleXAnim(target, 1.2f, 0);
		ObjectAnimator scaleDownY = ViewUtils.scaleYAnim(target, 1.2f, 0);

		AnimatorSet setAnim = new AnimatorSet();
		setAnim.play(scaleUpX).with(scaleUpY);
		setAnim.play(fadeOut).after(scaleUpX);
		setAnim.play(fadeOut).with(scaleDownX);
		setAnim.play(scaleDownX).with(scaleDownY);
		setAnim.setDuration(300);

		setAnim.start();
	}

	/**
	 * Grows the target to 1.2 and then fades it. Navigation waits for the end of the set, so the
	 * next page opens only after the fade.
	 */
	private void animateSelectAndGo(final View target, final int pos) {
		ObjectAnimator scaleUpX = ViewUtils.scaleXAnim(target, 1.0f, 1.2f);
		ObjectAnimator scaleUpY = ViewUtils.scaleYAnim(target, 1.0f, 1.2f);
		ObjectAnimator fadeOut = ViewUtils.alphaAnim(target, 1.0f, 0);
		AnimatorSet setAnim = new AnimatorSet();
		setAnim.play(scaleUpX).with(scaleUpY);
		setAnim.play(fadeOut).after(scaleUpX);
		setAnim.setDuration(300);
		setAnim.start();
		setAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ChooseAgeActivity.start(ChooseSexActivity.this, pos);
				finish();
			}
		});
	}

	/**
	 * Same exception handling as in ChooseAgeActivity: a failure to start MainActivity keeps this
	 * screen open. The guide flag is set before the attempt either way.
	 */
	private void goToMain() {
		AccountUtils.setGuideDone(true);
		Intent intent = new Intent(this, MainActivity.class);
		try {
			startActivity(intent);
			exitWithAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.out_to_right_1);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the guide entirely and opens the main screen.
		goToMain();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.male:
			// Disabling both icons stops a second tap or choice while the animation runs.
			maleIcon.setClickable(false);
			femaleIcon.setClickable(false);
			// Removing queued codes first means only one pair of messages is pending. A delay of 0
			// still posts through the handler queue instead of animating inline.
			animHandler.removeMessages(1);
			animHandler.removeMessages(4);
			animHandler.sendEmptyMessageDelayed(1, 0);
			animHandler.sendEmptyMessageDelayed(4, 0);
			break;
		case R.id.female:
			maleIcon.setClickable(false);
			femaleIcon.setClickable(false);
			animHandler.removeMessages(2);
			animHandler.removeMessages(3);
			// Message 2 collapses the male icon, and message 3 animates the female icon and passes
			// 0 to the age page.
			animHandler.sendEmptyMessageDelayed(2, 0);
			animHandler.sendEmptyMessageDelayed(3, 0);
			break;
		case R.id.skip:
			goToMain();
			break;
		}
	}

	/**
	 * The selection animations leave icons and labels faded or scaled to 0, so each resume brings
	 * them back to full opacity and size.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		maleIcon.setAlpha(1f);
		maleIcon.setScaleX(1f);
		maleIcon.setScaleY(1f);
		femaleIcon.setAlpha(1f);
		femaleIcon.setScaleX(1f);
		femaleIcon.setScaleY(1f);
		maleLabel.setAlpha(1f);
		femaleLabel.setAlpha(1f);
	}

}
