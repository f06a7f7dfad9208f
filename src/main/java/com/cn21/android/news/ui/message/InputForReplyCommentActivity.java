/*
 * Collects reply text for a review in a dialog-like activity. The send button stays disabled until
 * the field has text, and tapping the blank area closes the activity without setting a result.
 * Sending returns the text together with the incoming review id through setResult. Both exits call
 * overridePendingTransition(0, 0) after finish, so the activity closes without a transition
 * animation.
 */
package com.cn21.android.news.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.view.ImageHintEditText;

public class InputForReplyCommentActivity extends Activity implements View.OnClickListener{
	private static final String TAG = InputForReplyCommentActivity.class.getSimpleName();

	//----- intents
	public static int RESULT_CODE = 3333361;
	public static String EXTRA_REVIEW_ID = "reviewId";
	public static String EXTRA_REVIEW_CONTENT = "reviewContent";

	private ImageHintEditText inputEdit;
	private TextView sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_for_reply_comment);

		// 空白区域
		findViewById(R.id.blank_area).setOnClickListener(this);

		// 发送按钮
		sendButton = (TextView) findViewById(R.id.btn_send);
		// Stays disabled until onTextChanged sees non-empty text.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(this);

		// 输入编辑框
		inputEdit = (ImageHintEditText) findViewById(R.id.edt);
		inputEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					sendButton.setTextColor(Color.parseColor("#444444"));
					sendButton.setEnabled(false);

				} else {
					sendButton.setTextColor(Color.parseColor("#FF3A3B"));
					sendButton.setEnabled(true);
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		// If the nickname extra is missing, string concatenation produces the text "null" in the
		// hint.
		inputEdit.setHint("回复" + getIntent().getStringExtra("nickname"));
		inputEdit.setText("");
		inputEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.blank_area:
				closeActivity();
				break;

			case R.id.btn_send:
				submitReply();
				break;
			default:
				break;
		}
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(0, 0);
	}

	private void submitReply() {
		Editable text = inputEdit.getText();
		// A null text returns without finishing, so the activity stays open.
		if (text == null) {
			return;
		}

		// Sent untrimmed, and whitespace-only input also enables the button, so whitespace replies
		// can be returned.
		String reviewContent = text.toString();
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_REVIEW_CONTENT, reviewContent);
		// The review id from the launching intent is copied back under the same key, so the caller
		// can match the reply to its review.
		bundle.putString(EXTRA_REVIEW_ID, getIntent().getStringExtra(EXTRA_REVIEW_ID));
		data.putExtras(bundle);
		setResult(RESULT_CODE, data);
		//结束
		finish();
		overridePendingTransition(0, 0);
	}
}
