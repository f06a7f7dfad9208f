package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;

public class ArticleAddressEditActivity extends BaseActivity3 implements View.OnClickListener {
	private String tag = ArticleAddressEditActivity.class.getSimpleName() ;
	public static String EXTRA_ARTICLE_URL = "article_url";

	private Toolbar toolbar;
	private View confirmButton;

	EditText urlInput;
	
	private String initialUrl ;
	
	private final String HTTP = "http://" ;
	private final String HTTPS = "https://" ;
	
	InputMethodManager inputMethodManager;

	protected final void closeActivity() {
		finish();
		overridePendingTransition(0, 0);
	}

	public static void start(Context context, String url) {
		final Intent intent = new Intent(context, ArticleAddressEditActivity.class);
		intent.putExtra(EXTRA_ARTICLE_URL, url);
		// From an Activity, the new screen stays in the caller's task with the enter animation.
		// Any other context needs FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity
		// is started outside an activity context.
		if (context instanceof Activity) {
			context.startActivity(intent);
			Activity activity = (Activity) context;
			activity.overridePendingTransition(R.anim.in_from_left, R.anim.in_from_left);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.color_c4c4c0);
		setSupportActionBar(toolbar);
		
		confirmButton = findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		
		urlInput = (EditText) findViewById(R.id.article_address_edittext);
		urlInput.setText(initialUrl);
		ViewCompat.setTransitionName(urlInput, "TRANSITION_NAME");
		
		// 光标置于编辑框最后
        Editable text = urlInput.getText();
        if (text != null) {
            urlInput.setSelection(text.length());
            // selectAll runs after setSelection, so the whole text ends up selected and typing
            // replaces it.
            urlInput.selectAll();
        }
		
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String input = urlInput.getText().toString().trim();
				String strUrl = input;
				if (!(input.regionMatches(true, 0, "http://", 0, 7) || input.regionMatches(true, 0, "https://", 0, 8))) {
					strUrl = "http://" + input;
				}
				if (!TextUtils.isEmpty(input)) {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// submitted lets the browser open only once, even if the editor action fires
					// again before the activity is gone.
					if (!submitted){
						submitted = true ;
						BrowserActivity.open(ArticleAddressEditActivity.this, getString(R.string.view_article), strUrl);
						closeActivity();
					}
					
				} else {
					showToast(getResources().getString(R.string.toast_content_empty));
				}
				// Returning true consumes every editor action, including those with empty input.
				return true;
			}
		});
	}
	
	
	private void readArguments() {
		initialUrl = getIntent().getStringExtra(EXTRA_ARTICLE_URL);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	boolean submitted = false ; 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_article2);
		// readArguments must run first, because initViews reads initialUrl and the editor listener
		// uses inputMethodManager.
		readArguments();
		initViews();
	}
}
