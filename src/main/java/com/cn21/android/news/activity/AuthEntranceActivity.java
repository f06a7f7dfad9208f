/*
 * Entry page for user authentication, with a submit button and an agreement line whose trailing
 * link starts identity verification. The submit tap goes to AuthPresenter, which reports back
 * through openAutoAuth to open the auto-auth web page. The agreement link opens identity entry
 * directly if a mobile number is bound, or the mobile-binding page first. The page listens on the
 * event bus while attached to its window and closes itself on auth events of type 0 or 2.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.auth.AuthCallback;
import com.cn21.android.news.manage.auth.AuthPresenter;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.SpanUtils;
import com.cn21.android.news.view.ClickableSpanHolder;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * Description 用户认证入口Activity
 */
public class AuthEntranceActivity extends BaseActivity
		implements View.OnClickListener, AuthCallback {
	private Context context;
	private int pageFrom;
	private TextView loginButton;
	private TextView agreementText;
	private ToolBarView toolBar;
	private AuthPresenter presenter;

	private void initAll() {
		initPresenter();
		initViews();
	}

	/**
	 * context must be an Activity, because the cast fails for any other Context.
	 */
	public static void start(Context context, int from) {
		Intent i1 = new Intent(context, AuthEntranceActivity.class);
		i1.putExtra("PAGE_FROM", from);
		ActivityUtils.startActivity((Activity) context, i1);
	}

	public static void launch(Context context, int from) {
		start(context, from);
	}

	private void initPresenter() {
		Intent intent = getIntent();
		context = this;
		// -1 marks a launch without PAGE_FROM; the value is only passed on to the mobile-binding
		// page.
		pageFrom = intent.getIntExtra("PAGE_FROM", -1);
		presenter = new AuthPresenter(this);
		presenter.setCallback(this);
	}

	private void initViews() {
		initToolBar();
		loginButton = (TextView) findViewById(R.id.tv_auth_submit);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		loginButton.setOnClickListener(this);
		initAgreement();
	}

	/**
	 * Colours the last 5 characters of the agreement text and makes them clickable; for a
	 * 20-character text that is characters 15 to 20. LinkMovementMethod is what lets the span
	 * receive taps, and the transparent highlight avoids a tinted box on press.
	 */
	private void initAgreement() {
		String s1 = agreementText.getText().toString();
		int length = s1.length();
		SpannableString span = SpanUtils.colorTextWithSpan(
				getResources().getColor(R.color.auth_agreement_link), length - 5,
				length, s1,
				new ClickableSpanHolder(s1, false, new AgreementClickListener(this)));
		agreementText.setText(span);
		agreementText.setHighlightColor(Color.TRANSPARENT);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initToolBar() {
		toolBar = (ToolBarView) findViewById(R.id.tb_tool_bar);
		toolBar.setCenterTitleTxt(getString(R.string.auth_entrance_title));
		toolBar.setRightTxtVisibility(View.GONE);
		toolBar.setClickListener(new ToolBarBackListener(this));
	}

	/**
	 * A bind state of 1 means a mobile number is already bound, so identity entry opens directly.
	 */
	final void goToIdentify() {
		if (AccountUtils.getBindMobileState() == 1) {
			AuthIdentifyIdentityInfoActivity.start(this);
		} else {
			AuthIdentifyBindMobileActivity.launch(this, pageFrom,
					0);
		}
	}

	protected final void closePage() {
		finish();
		overridePendingTransition(R.anim.activity_notmove,
				R.anim.push_right_out);
	}

	@Override
	public void openAutoAuth(String callbackUrl) {
		AutoAuthActivity.start(this, getString(R.string.auth_entrance_title),
				callbackUrl);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration here is paired with unregistering in onDetachedFromWindow, so events are
		// only delivered while the page is attached.
		EventBusHelper.register(this);
	}

	/**
	 * 接收认证事件.
	 */
	@com.squareup.otto.Subscribe
	public void onAuthEvent(AuthEvent event) {
		if (isFinishing()) {
			return;
		}

		// A null event or any type other than 0 or 2 leaves the page open.
		if (event != null && (event.type == 0
				|| event.type == 2)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_auth_submit:
			presenter.requestAuth();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_entrance);
		initAll();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusHelper.unregister(this);
	}

	static class AgreementClickListener implements View.OnClickListener {
		final AuthEntranceActivity activity;

		AgreementClickListener(AuthEntranceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			this.activity.goToIdentify();
		}
	}

	static class ToolBarBackListener implements ToolBarListener {
		final AuthEntranceActivity activity;

		ToolBarBackListener(AuthEntranceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onToolBarBack() {
			this.activity.closePage();
		}

		@Override
		public void onRightClick() {
		}

		@Override
		public void onTitleClick() {
		}
	}
}
