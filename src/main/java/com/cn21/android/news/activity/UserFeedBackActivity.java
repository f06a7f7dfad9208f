/*
 * Collects a feedback message and a phone number or email and posts them to a feedback service. A
 * radio group picks one of four feedback categories; its listener restyles the form through
 * updateOptionStyle and sets feedbackType, the category key sent with the request. The fourth
 * category also shows a spinner choosing SMS or email reply, which sets contactType to "0" or "1"
 * and drives extra contact checks. validateAndSubmit either shows a tip and stops or calls
 * submitFeedback, whose callback routes to onSubmitFailed or onSubmitResult; both of these dismiss
 * the shared progressDialog.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class UserFeedBackActivity extends BaseActivity2 {

	EditText contentEdit;
	EditText contactEdit;
	TextView wordCountView;
	private TextView tipView;
	private ToolBarView toolBar;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private ImageView thirdIcon;
	private ImageView fourthIcon;
	Activity activity;
	/**
	 * Contact cached in AccountUtils, read in onCreate to prefill the contact field and to derive
	 * the initial contactType.
	 */
	String contact;
	/**
	 * Created anew on each submission; the result callbacks dismiss whichever dialog is current.
	 */
	ProgressDialog progressDialog = null;
	private RadioGroup optionGroup;
	private RadioButton secondRadio;
	private RadioButton firstRadio;
	private RadioButton thirdRadio;
	private RadioButton fourthRadio;
	/**
	 * Category key sent as type; onCreate sets it to the first option's key and every radio change
	 * replaces it.
	 */
	String feedbackType;
	//用户联系方式(0:手机;1:邮箱)
	String contactType;
	private Spinner typeSpinner;
	private ArrayAdapter<String> typeAdapter; 

	/**
	 * Sent as productID with every submission.
	 */
	private String productId = "YOUR_PRODUCT_ID";

	/**
	 * Spinner labels; positions 0 and 1 become contactType "0" (phone) and "1" (email), so their
	 * order matters.
	 */
	private static final String[] replyTypes = {"短信回复","邮件回复"};
	private static final String TAG = UserFeedBackActivity.class.getSimpleName();

	private Call<String> request;

	/**
	 * Dims all four labels, then highlights the chosen one, shows only its marker icon and sets
	 * the hints. The first three options hide the reply spinner. The fourth shows it, prefills the
	 * contact only when the cached contact fits the current reply type, and gives the contact
	 * field a fixed 40dp height with side and top margins. An id outside the four only dims the
	 * labels.
	 */
	private void updateOptionStyle(int optionId) {
		secondRadio.setTextColor(getResources().getColor(R.color.white_8fffffff));
		firstRadio.setTextColor(getResources().getColor(R.color.white_8fffffff));
		thirdRadio.setTextColor(getResources().getColor(R.color.white_8fffffff));
		fourthRadio.setTextColor(getResources().getColor(R.color.white_8fffffff));

		// The same 12dp padding that onCreate applies, reapplied after each hint change.
		int padding = DisplayUtils.dip2px(activity, 12.0F);
		LinearLayout.LayoutParams lp;

		switch (optionId) {
		case R.id.feedback_type_options_0:
			firstRadio.setTextColor(getResources().getColor(R.color.c_ff6c31));
			contactEdit.setHint(getResources().getString(R.string.input_user_contact_hint));
			contentEdit.setHint(getResources().getString(R.string.input_content_hint_0));
			contentEdit.setPadding(padding, padding, padding, padding);
			contactEdit.setPadding(padding, 0, 0, 0);
			typeSpinner.setVisibility(View.GONE);

			firstIcon.setVisibility(View.VISIBLE);
			secondIcon.setVisibility(View.INVISIBLE);
			thirdIcon.setVisibility(View.INVISIBLE);
			fourthIcon.setVisibility(View.INVISIBLE);

			break;
		case  R.id.feedback_type_options_1:

			secondRadio.setTextColor(getResources().getColor(R.color.c_ff6c31));
			contentEdit.setHint(getResources().getString(R.string.input_content_hint_1));
			contactEdit.setHint(getResources().getString(R.string.input_user_contact_hint));
			contentEdit.setPadding(padding, padding, padding, padding);
			contactEdit.setPadding(padding, 0, 0, 0);
			typeSpinner.setVisibility(View.GONE);

			firstIcon.setVisibility(View.INVISIBLE);
			secondIcon.setVisibility(View.VISIBLE);
			thirdIcon.setVisibility(View.INVISIBLE);
			fourthIcon.setVisibility(View.INVISIBLE);


			break;
		case R.id.feedback_type_options_2:

			thirdRadio.setTextColor(getResources().getColor(R.color.c_ff6c31));
			contentEdit.setHint(getResources().getString(R.string.input_content_hint_2));
			contactEdit.setHint(getResources().getString(R.string.input_user_contact_hint));
			contentEdit.setPadding(padding, padding, padding, padding);
			contactEdit.setPadding(padding, 0, 0, 0);
			typeSpinner.setVisibility(View.GONE);

			firstIcon.setVisibility(View.INVISIBLE);
			secondIcon.setVisibility(View.INVISIBLE);
			thirdIcon.setVisibility(View.VISIBLE);
			fourthIcon.setVisibility(View.INVISIBLE);

			break;

		case R.id.feedback_type_options_3:

			fourthRadio.setTextColor(getResources().getColor(R.color.c_ff6c31));
			contentEdit.setHint(getResources().getString(R.string.input_content_hint_3));
			// Unlike the other branches, the contact hint here depends on contactType, which the
			// spinner sets.
			contentEdit.setPadding(padding, padding, padding, padding);

			firstIcon.setVisibility(View.INVISIBLE);
			secondIcon.setVisibility(View.INVISIBLE);
			thirdIcon.setVisibility(View.INVISIBLE);
			fourthIcon.setVisibility(View.VISIBLE);

			// The contact text is set and then cleared if it does not fit the reply type, so a
			// cached email is not left under a phone hint and a phone number is not left under an
			// email hint.
			if ("0".equals(contactType)) {//手机号
				contactEdit.setHint(getResources().getString(R.string.phone_hint));
				contactEdit.setText(contact);
				if (!DisplayUtils.isPhoneNumber(contact)) {
					contactEdit.setText("");
				}
			} else {
				contactEdit.setText(contact);
				if (!DisplayUtils.isEmail(contact)) {
					contactEdit.setText("");
				}
				contactEdit.setHint(getResources().getString(R.string.email_hint));
			}

			typeSpinner.setVisibility(View.VISIBLE);

			// The other branches never reset these layout params, so the contact field keeps the
			// 40dp height after switching back to another category.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtils.dip2px(this, 40));
			lp.setMargins(DisplayUtils.dip2px(this, 10), DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 10), 0);
			contactEdit.setLayoutParams(lp);
			contactEdit.setPadding(padding, 0, 0, 0);
			break;

		default:
			break;

		}
	}

	/**
	 * Caps the content at 150 characters and shows how many remain; for example, 12 typed
	 * characters show 138.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

			if (arg0.length() >= 0) {
				// Deleting the excess fires afterTextChanged again with exactly 150 characters,
				// which leaves the counter at 0.
				if (arg0.length() > 150) {
					arg0.delete(150, arg0.length());
				}
				int leftWord = 150 - contentEdit.length();
				String text = leftWord + "";
				wordCountView.setText(text);
			}
		}
	};

	// Handles back and submit clicks by view id
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the back and submit ids act; any other view is ignored.
			switch (view.getId()) {
			case R.id.header_back_btn:
				goBack();
				break;
			case R.id.feedback_submit_btn:
				validateAndSubmit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a cancelable spinner dialog, builds the form map and enqueues the post. Values come
	 * from several places: user name and open id from AccountUtils, device details and app version
	 * from DisplayUtils, the title from resources, plus fixed values for clientType ("1") and
	 * status ("P") and an empty address. Cancelling the dialog does not cancel the request.
	 */
	private void submitFeedback(String content, String contactInfo) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.feedback_committing));
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		String nodata = "";
		String account = AccountUtils.getUserName();
		String status = "P";

		Map<String, String> params = new HashMap<String,String>();
		params.put("userName", account);
		params.put("linkNum", contactInfo);
		params.put("address", nodata);
		params.put("clientType", "1");
		params.put("FContent", content);
		params.put("title", getResources().getString(R.string.user_feedback_title));
		params.put("type", feedbackType);
		params.put("productID", productId);
		params.put("status", status);
		params.put("userID", AccountUtils.getOpenId());
		params.put("EInfo", DisplayUtils.getDeviceInfo());
		params.put("PVersion", DisplayUtils.getVersionName(this));

		// The service comes from ApiFactory; the call runs asynchronously and reports back through
		// ApiCallback.
		request = ApiFactory.create(ApiService.class).postFeedback(params);
		request.enqueue(new ApiCallback<String>() {
			@Override
			public void onFailure() {
				onSubmitFailed();
			}

			@Override
			public void onSuccess(String result) {
				onSubmitResult(result);
			}
		});

	}

	/**
	 * The right-hand toolbar text works as the submit action and runs the same validation as the
	 * submit button.
	 */
	private void initToolbar() {

		toolBar = (ToolBarView) findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		toolBar.setCenterTitleTxt(getResources().getString(R.string.title_name_activity_user_feedback));
		toolBar.setRightTxt(getResources().getString(R.string.feedback_summit));
		toolBar.setRightTxtColor(getResources().getColor(R.color.dialog_positive_button_text_color));

		toolBar.setClickListener(new ToolBarListener() {
			@Override
			public void onBackClick() {
				goBack();
			}

			@Override
			public void onCenterClick() {

			}

			@Override
			public void onRightClick() {
				validateAndSubmit();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, each showing a tip and making the
	 * offending field focusable. The content must be non-empty and at most 150 characters, and the
	 * contact must pass either the phone or the email check. For the fourth category the contact
	 * must also fit the chosen reply type.
	 */
	final void validateAndSubmit() {
		String content = contentEdit.getText().toString();

		if (TextUtils.isEmpty(content)) {
			showTip(getResources().getString(R.string.feedback_content_empty));
			contentEdit.setFocusable(true);
			return;
		}

		int size = content.length();
		if (size > 150) {
			showTip(getResources().getString(R.string.feedback_content_over_limit));
			contentEdit.setFocusable(true);
			return;
		}

		String contactInfo = contactEdit.getText().toString();

		// Applies to every category, so a contact is required even when the reply spinner is
		// hidden.
		if (!DisplayUtils.isPhoneNumber(contactInfo) && !DisplayUtils.isEmail(contactInfo)) {
			showTip(getResources().getString(R.string.contact_empty_hint));
			contactEdit.setFocusable(true);
			return;
		}

		// Only the fourth category ties the contact to the spinner choice; with contactType "1", a
		// valid phone number passes the check above but is rejected here.
		if (fourthRadio.isChecked()) {

			if (TextUtils.isEmpty(contactInfo)) {
				showTip(getResources().getString(R.string.contact_way_empty_hint));
				contactEdit.setFocusable(true);
				return;
			}
			if ("0".equals(contactType)) {//手机号
				// Phone replies need exactly 11 characters as well as isPhoneNumber, so a
				// 10-character string fails here even if isPhoneNumber accepts it.
				if (!(contactInfo.length() == 11 && DisplayUtils.isPhoneNumber(contactInfo))) {//电话号码
					showTip(getResources().getString(R.string.contact_phone_format_error));
					contactEdit.setFocusable(true);
					return;
				}
			} else if ("1".equals(contactType)) {//邮箱
				if (!DisplayUtils.isEmail(contactInfo)) {
					showTip(getResources().getString(R.string.contact_format_empty_hint));
					contactEdit.setFocusable(true);
					return;
				}
			}
		}

		submitFeedback(content, contactInfo);

	}

	/**
	 * Failure path of the request; once the screen is finishing nothing is touched, otherwise the
	 * dialog is closed and the failure tip shown.
	 */
	public void onSubmitFailed() {
		if (!isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showTip(getResources().getString(R.string.feedback_submit_failed));
		}
	}

	/**
	 * Only the exact body "success" counts as success. Any other text is treated as a failure and
	 * the screen stays open.
	 * Nothing is shown once the screen is closing; the submission itself still goes through.
	 */
	public void onSubmitResult(String submitResult) {

		// Logged before the finishing check, so the body is recorded even when the screen is
		// closing.
		LogUtils.debug(TAG, "result : " + submitResult);
		if (isFinishing()) {
			return;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (submitResult.equals("success")) {
			ToastUtils.show(this, getResources().getString(R.string.feedback_submit_success));
			finish();
		} else {
			showTip(getResources().getString(R.string.feedback_submit_failed));
		}

	}

	/**
	 * Order matters: the radio buttons are looked up before their change listener can fire, and
	 * contact is read before contactType is derived from it. feedbackType is set to the first
	 * option's key here because the listener only fires on a change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_feedback);
		activity = this;
		initToolbar();
		wordCountView = (TextView) findViewById(R.id.feedback_word_count);
		// Starting remaining count, matching the 150-character cap in textWatcher.
		wordCountView.setText("150");
		optionGroup = (RadioGroup) findViewById(R.id.feedback_type_options_parent);
		secondRadio = (RadioButton) findViewById(R.id.feedback_type_options_1);
		firstRadio = (RadioButton) findViewById(R.id.feedback_type_options_0);
		thirdRadio = (RadioButton) findViewById(R.id.feedback_type_options_2);
		fourthRadio = (RadioButton) findViewById(R.id.feedback_type_options_3);

		// Each category id maps to a fixed server key; an unmatched id falls back to a separate
		// default key.
		optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int optionId) {
				updateOptionStyle(optionId);
				switch (optionId) {
				case R.id.feedback_type_options_0:

					feedbackType = "4CA9523384D349BB9D9C6578246EA143";
					break;
				case  R.id.feedback_type_options_1:
					feedbackType = "4DE2E603381C40379DF5414B1B20259E";

					break;
				case R.id.feedback_type_options_2:
					feedbackType = "5E16986C83504FB98DCDCAF2FC165A0F";

					break;
				case R.id.feedback_type_options_3:
					feedbackType = "B4918AC61935467089B7F0E101ED1CDF";

					break;
				default:
					feedbackType = "0E1F0E6F2CBB43CCBDC0E85CC992434E";
					break;
				}
			}
		});

		contentEdit = (EditText) findViewById(R.id.input_feedback);
		contactEdit = (EditText) findViewById(R.id.input_user_contact);

		contact = AccountUtils.getContact();
		// Prefills the cached contact for every category, not only the fourth.
		contactEdit.setText(contact);
		contentEdit.addTextChangedListener(textWatcher);

		int padding = DisplayUtils.dip2px(activity, 12.0F);
		contentEdit.setPadding(padding, padding, padding, padding);
		contactEdit.setPadding(padding, 0, 0, 0);

		tipView = (TextView) findViewById(R.id.input_user_contact_tip);
		firstIcon = (ImageView)findViewById(R.id.feedback_type_icon_0);
		secondIcon = (ImageView)findViewById(R.id.feedback_type_icon_1);
		thirdIcon = (ImageView)findViewById(R.id.feedback_type_icon_2);
		fourthIcon = (ImageView)findViewById(R.id.feedback_type_icon_3);
		feedbackType = "4CA9523384D349BB9D9C6578246EA143";
		typeSpinner = (Spinner)findViewById(R.id.feedback_reply_type_spinner);
		//将可选内容与ArrayAdapter连接起来 
		typeAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, replyTypes);

		//设置下拉列表的风格 
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 

		//将adapter 添加到spinner中 
		typeSpinner.setAdapter(typeAdapter); 

		//添加事件Spinner事件监听 
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override 
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Position 0 or 1 becomes "0" or "1".
				contactType = position +"";
			} 
			@Override 
			public void onNothingSelected(AdapterView<?> arg0) { 
				contactType = "0"; 
			} 
		});

		// contactType defaults to phone and becomes email only when the cached contact fails
		// isPhoneNumber but passes isEmail; the spinner is then moved to match.
		contactType = "0";
		if (DisplayUtils.isPhoneNumber(contact)) {
			contactType = "0";
		} else if(DisplayUtils.isEmail(contact)) {
			contactType = "1";
		}
		typeSpinner.setSelection("1".equals(contactType) ? 1 : 0);
	}
}
