/*
 * Second onboarding step. It shows a Gallery of ages and records the one the user selects. It then
 * submits sex and age as one "answers" string to initTags and opens MainActivity. The sex arrives
 * as the "type" extra passed to start: 1 means male and any other value means female. The guide is
 * marked done whether the request succeeds or fails, and also when the user skips. Back returns to
 * ChooseSexActivity.
 */
package com.cn21.android.news.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.InitTagsRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ViewUtils;
import com.cn21.android.news.view.adapter.AgeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ChooseAgeActivity extends BaseActivity3 implements View.OnClickListener {

	private Gallery ageGallery;
	private int sex;
	private ImageView iconFirst, iconSecond;

	/**
	 * Entries come from R.array.numbers, and the initial selection is the third item from the end,
	 * so with 10 entries index 7 is selected. selectedAge changes only when the listener reports a
	 * selection.
	 */
	private void initGallery() {
		List<String> lists = new ArrayList<String>();
		final String sex[] = getResources().getStringArray(R.array.numbers);
		for (String item : sex) {
			lists.add(item);
		}

		AgeAdapter adapter = new AgeAdapter(this, lists);

		ageGallery.setAdapter(adapter);
		ageGallery.setSelection(lists.size() - 3);
		ageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// An empty entry keeps the previously selected age rather than clearing it.
				if (!TextUtils.isEmpty(sex[pos].toString())) {
					selectedAge = sex[pos];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * ChooseSexActivity passes 1 for male and 0 for female. The value travels as the "type" extra.
	 */
	public static void start(Activity activity, int choice) {
		Intent intent = new Intent(activity, ChooseAgeActivity.class);
		intent.putExtra("type", choice);
		ActivityUtils.startWithTransition(activity, intent, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_age);

		// A missing extra defaults to 0, which submitAnswers treats as female.
		sex = getIntent().getIntExtra("type", 0);
		// 跳过 去首页
		findViewById(R.id.skip).setOnClickListener(this);
		// 返回
		iconFirst = (ImageView) findViewById(R.id.back_button);
		iconFirst.setOnClickListener(this);
		// 最后一步
		findViewById(R.id.go_next).setOnClickListener(this);

		iconThird = (ImageView) findViewById(R.id.face_age_30);
		iconSecond = (ImageView) findViewById(R.id.face_age_15);

		ageGallery = (Gallery) findViewById(R.id.age_gallery);
		// animateIn reads the three face views, so they must be assigned before this call.
		animateIn();
		initGallery();
	}

	/**
	 * Scales the target between 1.0 and 1.1 on both axes. Every animator repeats without end in
	 * reverse mode, with the whole set timed at 1000 ms.
	 */
	private void pulseView(View target) {

		ObjectAnimator scaleUpX = ViewUtils.scaleXAnim(target, 1.0f, 1.1f);
		ObjectAnimator scaleUpY = ViewUtils.scaleYAnim(target, 1.0f, 1.1f);
		ObjectAnimator scaleDownX = ViewUtils.scaleXAnim(target, 1.1f, 1.0f);
		ObjectAnimator scaleDownY = ViewUtils.scaleYAnim(target, 1.1f, 1.0f);
		scaleUpX.setRepeatCount(ObjectAnimator.INFINITE);
		scaleUpY.setRepeatCount(ObjectAnimator.INFINITE);
		scaleDownX.setRepeatCount(ObjectAnimator.INFINITE);
		scaleDownY.setRepeatCount(ObjectAnimator.INFINITE);
		scaleUpX.setRepeatMode(ObjectAnimator.REVERSE);
		scaleUpY.setRepeatMode(ObjectAnimator.REVERSE);
		scaleDownX.setRepeatMode(ObjectAnimator.REVERSE);
		scaleDownY.setRepeatMode(ObjectAnimator.REVERSE);

		AnimatorSet scaleAnimation = new AnimatorSet();

		scaleAnimation.play(scaleUpX).with(scaleUpY);
		scaleAnimation.play(scaleDownX).after(scaleUpX);
		scaleAnimation.play(scaleDownX).with(scaleDownY);

		scaleAnimation.setDuration(1000);
		scaleAnimation.start();

	}

	/**
	 * Chaining with() makes all six animators start together, so the three faces grow from 0 to
	 * full size in 200 ms. When the set ends, the third face starts pulsing.
	 */
	private void animateIn() {
		ObjectAnimator face1X = ViewUtils.scaleXAnim(iconFirst, 0, 1);
		ObjectAnimator face1Y = ViewUtils.scaleYAnim(iconFirst, 0, 1);
		ObjectAnimator face2X = ViewUtils.scaleXAnim(iconSecond, 0, 1);
		ObjectAnimator face2Y = ViewUtils.scaleYAnim(iconSecond, 0, 1);
		ObjectAnimator face3X = ViewUtils.scaleXAnim(iconThird, 0, 1);
		ObjectAnimator face3Y = ViewUtils.scaleYAnim(iconThird, 0, 1);

		AnimatorSet setAnim = new AnimatorSet();
		setAnim.play(face1X).with(face1Y);
		setAnim.play(face1Y).with(face2X);
		setAnim.play(face2X).with(face2Y);
		setAnim.play(face2Y).with(face3X);
		setAnim.play(face3X).with(face3Y);

		setAnim.setDuration(200);
		setAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				pulseView(iconThird);
			}
		});

		setAnim.start();
	}

	ImageView iconThird;
	String selectedAge;
	private Call<InitTagsRes> request;

	/**
	 * For sex 1 and age 25, answers is "sex=male&age=25". An age that was never selected is
	 * appended as the text null.
	 */
	private void submitAnswers() {
		showLoading("正在生成你的专属首页");

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", DisplayUtils.getDeviceId(this));
		params.put("timestamp", System.currentTimeMillis() + "");

		String SEX = "";
		if (sex == 1) {
			SEX = "male";
		} else {
			SEX = "female";
		}
		StringBuffer content = new StringBuffer().append("sex").append("=").append(SEX).append("&").append("age").append("=")
				.append(selectedAge);

		params.put("answers", content.toString());

		request = ApiClient.createService(ApiService.class).initTags(RequestParamUtils.buildParams(this, params));
		request.enqueue(new ApiCallback<InitTagsRes>() {
			@Override
			public void onFailure() {
				// A response that arrives after the activity has started closing does nothing.
				if (isFinishing()) {
					return;
				}
				// Both outcomes continue the same way, so a failed request still ends the guide
				// and enters the main screen.
				AccountUtils.setGuideDone(true);
				hideLoading();
				goToMain();
			}

			@Override
			public void onSuccess(InitTagsRes response) {
				if (isFinishing()) {
					return;
				}
				AccountUtils.setGuideDone(true);
				hideLoading();
				goToMain();
			}
		});
	}

	/**
	 * If startActivity throws, the exception is printed, exitWithAnimation is skipped and this
	 * screen stays open.
	 */
	final void goToMain() {

		Intent intent = new Intent(this, MainActivity.class);
		try {
			startActivity(intent);
			exitWithAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void goToSexPage() {

		ActivityUtils.start(this, ChooseSexActivity.class);
		finish();
	}

	/**
	 * Back does not pop the task. It starts a new ChooseSexActivity, because that screen finished
	 * itself before opening this one.
	 */
	@Override
	public void onBackPressed() {
		goToSexPage();
	}

	/**
	 * overridePendingTransition is called right after finish so that the exit uses the hold and
	 * slide-right animations.
	 */
	@Override
	public void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.out_to_right_1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			// Skip marks the guide done without sending any answers.
			AccountUtils.setGuideDone(true);
			goToMain();
			break;
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.go_next:
			submitAnswers();
			break;
		}
	}
}
