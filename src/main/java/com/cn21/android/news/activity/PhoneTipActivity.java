/*
 * Prompts a logged-in user whose account has no phone number. Bind opens the phone binding page
 * with the source passed in by start; skip stores a per-account flag in preferences keyed by
 * "skip_" plus the openid. Either way this page closes right after the click.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsUtils;

/**
 * 登录后帐号未绑定手机时的提示页：去绑定（打开绑定手机页，绑定后关闭），或跳过；
 * 跳过时为当前 openid 记下 "skip_" 标记，之后登录不再提示。
 */
public class PhoneTipActivity extends BaseActivity implements View.OnClickListener {

	private int fromSource;

	public static void start(Context context, int fromSource) {
		Intent intent = new Intent(context, PhoneTipActivity.class);
		// The source travels under "phone_input_from" and is read back in onCreate.
		intent.putExtra("phone_input_from", fromSource);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_tip);
		// A launch without the extra gives source 0.
		fromSource = getIntent().getIntExtra("phone_input_from", 0);
		findViewById(R.id.phone_tip_bind).setOnClickListener(this);
		findViewById(R.id.phone_tip_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_tip_bind) {
			// The binding page gets the original source plus 1; this page closes right after and
			// does not wait for the result.
			AuthIdentifyBindMobileActivity.launch(this, fromSource, 1);
		} else {
			// The key includes the openid, so skipping on one account does not hide the prompt for
			// another.
			PrefsUtils.putBoolean("skip_" + AccountUtils.getOpenId(), true);
		}
		// Both buttons close the page, so a second tap cannot start another binding page.
		finish();
	}
}
