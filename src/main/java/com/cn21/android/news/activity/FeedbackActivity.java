/*
 * Collects a feedback message and an optional contact, checks them, and posts them in a background
 * task to the help-center URL from resources. onCreate wires up the category radio group, the
 * reply-type spinner and the submit and back buttons. Each category change updates the opaque
 * feedbackType code and restyles the buttons, hints and dividers through setRadioButtonStyle.
 * onClick checks the input and starts FeedbackAsyncTask, which calls submitToHelpCenter off the UI
 * thread and, on a non-null result, shows thanks and closes the screen. replyType and feedbackType
 * are shared state read at submit time; when the UI mode is 2, onResume applies night styling.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.utils.AndroidUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 反馈界面
 * </p>
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Spinner entries; SpinnerSelectedListener turns positions 0 and 1 into replyType "0"
	 * (text-message reply, phone contact) and "1" (email reply).
	 */
	private static final String[] typeArray = { "短信回复", "邮件回复" };
	private EditText feedback_content;// 反馈输入框
	private EditText feedback_linkNum; // 联系方式输入框
	private Button submitBtn;

	/**
	 * Sent unchanged as the productID field of every request.
	 */
	private String ProductId = "YOUR_PRODUCT_ID";
	private TextView headerTitle;
	/**
	 * Opaque code sent as the request's "type" field; onCreate sets it to the first category's
	 * code, and each radio change replaces it.
	 */
	private String feedbackType;

	private RadioGroup typeRadioGroup;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;

	private Preferences pref;

	private TextView tipLabel;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Either "0" or "1", the spinner position as a string; it decides which contact format is
	 * prefilled, and which is required for the fourth category.
	 */
	private String replyType;
	/**
	 * Stored user name, read once in onCreate; it prefills the contact field only when it fits the
	 * current reply type.
	 */
	private String userAccount;

	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;
	private ImageView divider4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting_feedback);
		pref = new Preferences(AppApplication.getAppContext());
		setting_feedback_rly = (RelativeLayout) findViewById(R.id.setting_feedback_rly);
		typeRadioGroup = (RadioGroup) findViewById(R.id.feedback_type);
		radioButton1 = (RadioButton) findViewById(R.id.feedback_type1);
		radioButton2 = (RadioButton) findViewById(R.id.feedback_type2);
		radioButton3 = (RadioButton) findViewById(R.id.feedback_type3);
		radioButton4 = (RadioButton) findViewById(R.id.feedback_type4);
		// Each check change restyles the buttons first, then maps the checked id to its type code;
		// any id other than the four buttons gets a separate default code.
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setRadioButtonStyle(checkedId);
				switch (checkedId) {
				case R.id.feedback_type1:
					feedbackType = "4DE2E603381C40379DF5414B1B20259E";
					break;
				case R.id.feedback_type2:
					feedbackType = "5E16986C83504FB98DCDCAF2FC165A0F";
					break;
				case R.id.feedback_type3:
					feedbackType = "4CA9523384D349BB9D9C6578246EA143";
					break;
				case R.id.feedback_type4:
					feedbackType = "B4918AC61935467089B7F0E101ED1CDF";
					break;
				default:
					feedbackType = "0E1F0E6F2CBB43CCBDC0E85CC992434E";
					break;
				}
			}
		});

		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_linkNum = (EditText) findViewById(R.id.linkNum);
		userAccount = pref.getString("UP_USER_NAME", "");
		// For account type 189 the stored user name goes into the contact field unchanged; other
		// account types leave the field empty here.
		if (189 == UserPassUtils.getInstance().getUPAccountType()) {
			feedback_linkNum.setText(userAccount);
		}
		submitBtn = (Button) findViewById(R.id.sub_ok_btn);
		submitBtn.setOnClickListener(this);

		// 设置反馈输入框的最大输入长度，即500字符
		feedback_content.addTextChangedListener(mTextWatcher);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("意见反馈");

		tipLabel = (TextView) findViewById(R.id.tip_textView);

		divider1 = (ImageView) findViewById(R.id.divider1);
		divider2 = (ImageView) findViewById(R.id.divider2);
		divider3 = (ImageView) findViewById(R.id.divider3);
		divider4 = (ImageView) findViewById(R.id.divider4);
		header_title = (TextView) findViewById(R.id.header_title);

		// Matches the first category's code, so a submit without touching the radio group still
		// sends a valid type.
		feedbackType = "4DE2E603381C40379DF5414B1B20259E";

		butBack = (ImageView) findViewById(R.id.sub_back_btn);
		butBack.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spanner_type);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		replyType = "0";
		if (AndroidUtil.isCellPhoneNumber(userAccount)) {
			replyType = "0";
		} else if (AndroidUtil.isEmail(userAccount)) {
			replyType = "1";
		}
		// The position equals the numeric replyType. SpinnerSelectedListener then refills the
		// contact field for that reply type once the spinner reports the selection.
		spinner.setSelection(Integer.parseInt(replyType));
	}

	/**
	 * Resets all four buttons to black with no background, then styles only the checked one and
	 * sets the hints and divider visibility. Only the fourth category shows the spinner and tip
	 * and changes the contact field's layout. In mode 2 the unchecked buttons get the night
	 * unselected color instead of black.
	 */
	private void setRadioButtonStyle(int checkedId) {
		radioButton1.setTextColor(getResources().getColor(R.color.black));
		radioButton1.setBackgroundDrawable(null);
		radioButton2.setTextColor(getResources().getColor(R.color.black));
		radioButton2.setBackgroundDrawable(null);
		radioButton3.setTextColor(getResources().getColor(R.color.black));
		radioButton3.setBackgroundDrawable(null);
		radioButton4.setTextColor(getResources().getColor(R.color.black));
		radioButton4.setBackgroundDrawable(null);

		switch (checkedId) {
		case R.id.feedback_type1:
			if (UIModeManager.getCurrtMode() == 2) {
				radioButton1.setTextColor(getResources().getColor(R.color.feedback_selected_night));
				radioButton2.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton3.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton4.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton1.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected_night));
			} else {
				radioButton1.setTextColor(getResources().getColor(R.color.feedback_selected));
				radioButton1.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected));
			}
			feedback_content.setHint("请留下您宝贵的建议，我们一直努力做得更好！");
			feedback_linkNum.setHint(getResources().getString(R.string.feedback_contact_or_email));
			// The reply-type spinner and tip appear only for the fourth category, so the first
			// three hide them here.
			spinner.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);

			// Only the divider under the checked category is visible; the other three stay
			// INVISIBLE and keep their space.
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.INVISIBLE);
			divider3.setVisibility(View.INVISIBLE);
			divider4.setVisibility(View.INVISIBLE);
			break;

		case R.id.feedback_type2:
			if (UIModeManager.getCurrtMode() == 2) {
				radioButton2.setTextColor(getResources().getColor(R.color.feedback_selected_night));
				radioButton1.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton3.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton4.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton2.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected_night));
			} else {
				radioButton2.setTextColor(getResources().getColor(R.color.feedback_selected));
				radioButton2.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected));
			}
			feedback_linkNum.setHint(getResources().getString(R.string.feedback_contact_or_email));
			feedback_content.setHint("请描述您发现的错误，我们将尽快修复！");
			spinner.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);

			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.INVISIBLE);
			divider4.setVisibility(View.INVISIBLE);
			break;

		case R.id.feedback_type3:
			if (UIModeManager.getCurrtMode() == 2) {
				radioButton3.setTextColor(getResources().getColor(R.color.feedback_selected_night));
				radioButton1.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton2.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton4.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton3.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected_night));
			} else {
				radioButton3.setTextColor(getResources().getColor(R.color.feedback_selected));
				radioButton3.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected));
			}
			feedback_content.setHint("请叙述您的不明之处，我们将尽快回复！");
			feedback_linkNum.setHint(getResources().getString(R.string.feedback_contact_or_email));
			spinner.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);

			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
			divider3.setVisibility(View.VISIBLE);
			divider4.setVisibility(View.INVISIBLE);
			break;

		case R.id.feedback_type4:
			if (UIModeManager.getCurrtMode() == 2) {
				radioButton4.setTextColor(getResources().getColor(R.color.feedback_selected_night));
				radioButton4.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected_night));
				radioButton1.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton2.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				radioButton3.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
				tipLabel.setTextColor(getResources().getColor(R.color.feedback_radio_unselected_night));
			} else {
				radioButton4.setTextColor(getResources().getColor(R.color.feedback_selected));
				radioButton4.setBackgroundDrawable(getResources().getDrawable(R.color.feedback_radio_selected));
			}
			feedback_content.setHint("我们将尽快处理您的投诉并与您联系！");
			tipLabel.setVisibility(View.VISIBLE);

			divider1.setVisibility(View.INVISIBLE);
			divider2.setVisibility(View.INVISIBLE);
			divider3.setVisibility(View.INVISIBLE);
			divider4.setVisibility(View.VISIBLE);

			// Same prefill rule as SpinnerSelectedListener: the account name stays only if it
			// matches the reply type's format, otherwise the field is cleared. For example,
			// replyType "0" with an email account name leaves the field empty, with the phone
			// hint.
			if ("0".equals(replyType)) {
				feedback_linkNum.setHint("您的手机号");
				feedback_linkNum.setText(userAccount);
				if (!AndroidUtil.isCellPhoneNumber(userAccount)) {
					feedback_linkNum.setText("");
				}
			} else {
				feedback_linkNum.setText(userAccount);
				if (!AndroidUtil.isEmail(userAccount)) {
					feedback_linkNum.setText("");
				}
				feedback_linkNum.setHint("您的电子邮箱地址");
			}
			spinner.setVisibility(View.VISIBLE);

			// Fixed height of 40dp, with 10dp side margins and an 8dp top margin, converted to
			// pixels for this screen.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, ClientUtil.dip2px(this, 40));
			lp.setMargins(ClientUtil.dip2px(this, 10), ClientUtil.dip2px(this, 8), ClientUtil.dip2px(this, 10), 0);
			feedback_linkNum.setLayoutParams(lp);

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.sub_back_btn:
			finish();
			break;
		// 点击提交按钮提交反馈信息
		case R.id.sub_ok_btn:
			// The checks run in order, and each failure shows a toast and returns before any
			// network work: empty content, more than 500 characters, a malformed contact, then the
			// fourth category's stricter contact rules.
			String content = feedback_content.getText().toString();

			if (TextUtils.isEmpty(content)) {

				ToastUtil.showShortToast(FeedbackActivity.this, "请输入反馈内容！");
				feedback_content.setFocusable(true);
				return;
			}

			// The TextWatcher trims typed text to 500 characters; this check applies the same
			// limit again at submit time.
			if (content.length() > 500) {

				ToastUtil.showShortToast(FeedbackActivity.this, "反馈内容必须小于或等于500个字符！");
				feedback_content.setFocusable(true);
				return;
			}

			// An empty contact passes here; only the fourth category makes it mandatory.
			String linkNumStr = feedback_linkNum.getText().toString();

			// A contact, when given, must pass as either a phone number or an email
			// address.
			if (!TextUtils.isEmpty(linkNumStr) && !AndroidUtil.isCellPhoneNumber(linkNumStr)
					&& !AndroidUtil.isEmail(linkNumStr)) {
				ToastUtil.showShortToast(FeedbackActivity.this, "联系方式格式错误");
				feedback_linkNum.setFocusable(true);
				return;
			}

			// 选择了投诉按钮，则联系方式不能为空
			if (radioButton4.isChecked()) {
				if (TextUtils.isEmpty(linkNumStr)) {
					ToastUtil.showShortToast(FeedbackActivity.this, "提交投诉时，请填写您的联系方式，以便我们能及时给您反馈！");
					feedback_linkNum.setFocusable(true);
					return;
				}

				// 若选择回复方式为手机短信
				if ("0".equals(replyType)) {
					// 若手机号码长度不为11或非手机号码，不予提交
					if (linkNumStr.length() != 11 || !AndroidUtil.isCellPhoneNumber(linkNumStr)) {
						ToastUtil.showShortToast(FeedbackActivity.this, "请输入正确的手机号码！");
						feedback_linkNum.setFocusable(true);
						return;
					}
				} else if ("1".equals(replyType)) {
					// 若选择回复方式为邮件且邮箱格式错误，不予提交
					if (!AndroidUtil.isEmail(linkNumStr)) {
						ToastUtil.showShortToast(FeedbackActivity.this, "请输入正确的邮箱地址！");
						feedback_linkNum.setFocusable(true);
						return;
					}
				}
			}
			// A new task is made for each submit, because an AsyncTask instance can run only once.
			// Pressing submit again while one is running starts another request.
			feedbackTask = new FeedbackAsyncTask();
			feedbackTask.execute(content, linkNumStr);

			break;
		default:
			break;
		}
	}

	/**
	 * Holds the most recently started submission task.
	 */
	private FeedbackAsyncTask feedbackTask = null;

	/**
	 * <p>
	 * 提交反馈信息
	 * </p>
	 * 
	 * @param content
	 *            反馈内容
	 * @param linkWay
	 *            联系方式
	 * @return 反馈结果
	 * 
	 */
	private String submitToHelpCenter(String content, String linkWay) {

		// Runs on the background thread. It builds a form of fixed values and user fields, posts
		// it with HttpUtils.doPost and returns the response string unchanged; the caller treats
		// null as failure.
		Context context = AppApplication.getAppContext();
		String requestUrl = context.getString(R.string.feedback_url);

		Map<String, String> params = new HashMap<String, String>();
		String userNameStr = "";

		String accessToken = pref.getString("UP_ACCESSTOKEN", "");

		// Expiry is stored as seconds since the epoch and compared with the current milliseconds
		// divided by 1000. For example, a stored 1000 with a current 2000 counts as expired. A
		// missing value also counts as expired, which clears the token and all user info. A
		// non-numeric value makes Long.parseLong throw NumberFormatException.
		String expiresIn = pref.getString("UP_ExpiresIn", null);

		if (expiresIn == null || Long.parseLong(expiresIn) < (System.currentTimeMillis() / 1000)) {// 过期清除所有用户名信息

			accessToken = "";
			UserPassUtils.getInstance().clearAllUserInfo();
		}

		userNameStr = pref.getString("UP_DEFUALT_NICK", "");

		// The nickname is sent only while a token remains, so an expired or missing session
		// submits an empty userName.
		if (accessToken.length() <= 0) {
			userNameStr = "";
		}

		params.put("userName", userNameStr);
		params.put("linkNum", linkWay);
		params.put("address", "");
		params.put("clientType", "1");
		params.put("FContent", content);
		params.put("title", "头版客户端反馈");
		params.put("type", feedbackType);
		params.put("productID", ProductId);
		params.put("status", "P");
		params.put("EInfo", AndroidUtil.getDeviceInfo());
		params.put("PVersion", getVersionName());

		return HttpUtils.doPost(context, requestUrl, params);

	}

	/**
	 * Takes the content and contact, in that order, from onClick's execute call; the string
	 * returned by the post decides which toast appears.
	 */
	class FeedbackAsyncTask extends AsyncTask<Object, Object, String> {
		ProgressDialog progress = null;

		public FeedbackAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FeedbackActivity.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("请稍候...");
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog only if it is still showing, because the user may already have
			// canceled it.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			Log.i(">>", "result---------------> " + result);
			// Any non-null response, whatever its content, counts as success and closes the
			// screen. A null response keeps the screen and its input so the user can resubmit.
			if (result != null) {
				ToastUtil.showShortToast(FeedbackActivity.this, "感谢您提交宝贵意见！");
				finish();
			} else {
				ToastUtil.showShortToast(FeedbackActivity.this, "很抱歉，提交失败，请重新提交！");
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			// The submitted text is the validated content and contact passed to execute.
			String linkNumStr = (String) params[1];
			String contentStr = (String) params[0];

			return submitToHelpCenter(contentStr, linkNumStr);
		}
	}

	/**
	 * <p>
	 * 获取客户端的当前版本
	 * </p>
	 * 
	 * @return 版本信息
	 * 
	 */
	private String getVersionName() {
		// Returns this package's versionName, sent as PVersion, or "UnKnown" when the lookup
		// throws NameNotFoundException.
		PackageManager pm = this.getPackageManager();
		String versionName = "UnKnown";
		try {
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	private RelativeLayout setting_feedback_rly;
	private TextView header_title;
	private ImageView butBack;

	@Override
	protected void onResume() {
		super.onResume();
		// Night styling is applied on each resume while the mode is 2; nothing here reverts it for
		// other modes, so the default look comes from the layout.
		if (UIModeManager.getCurrtMode() == 2) {
			changeColor();
		}
	}

	/**
	 * Recolors the header, footer, inputs and dividers for night mode. It styles the checked button
	 * as selected and the others as unselected.
	 */
	private void changeColor() {
		findViewById(R.id.article_header).setBackgroundResource(R.drawable.top_nav_night);
		header_title.setTextColor(Color.parseColor("#616871"));
		findViewById(R.id.feedback_footer_layout).setBackgroundResource(R.drawable.bottle_foot_nav_night);
		butBack.setImageResource(R.drawable.back_button_night_selector);

		setting_feedback_rly.setBackgroundColor(Color.parseColor("#091520"));

		submitBtn.setTextColor(Color.parseColor("#616871"));
		submitBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);

		feedback_content.setBackgroundResource(R.drawable.input_night);
		feedback_content.setPadding(ClientUtil.dip2px(getApplicationContext(), 16),
				ClientUtil.dip2px(getApplicationContext(), 16), 0, 0);

		feedback_linkNum.setBackgroundResource(R.drawable.input_night);
		feedback_linkNum.setPadding(ClientUtil.dip2px(getApplicationContext(), 16), 0, 0, 0);

		divider1.setBackgroundColor(Color.parseColor("#e74f41"));
		divider2.setBackgroundColor(Color.parseColor("#e74f41"));
		divider3.setBackgroundColor(Color.parseColor("#e74f41"));
		divider4.setBackgroundColor(Color.parseColor("#e74f41"));

		this.findViewById(R.id.divider).setBackgroundColor(Color.parseColor("#0e2538"));

		// Uses each button's isChecked state at resume time, so the current selection keeps its
		// highlight after recoloring.
		styleNightRadio(radioButton1);
		styleNightRadio(radioButton2);
		styleNightRadio(radioButton3);
		styleNightRadio(radioButton4);
	}

	/**
	 * A checked button gets the night selected text color and background; an unchecked one gets
	 * the night unselected color and no background.
	 */
	private void styleNightRadio(RadioButton button) {
		boolean checked = button.isChecked();
		button.setTextColor(getResources().getColor(
				checked ? R.color.feedback_selected_night : R.color.feedback_radio_unselected_night));
		button.setBackgroundDrawable(checked ? getResources().getDrawable(R.color.feedback_radio_selected_night) : null);
	}

	/**
	 * Trims the content to its first 500 characters after each edit. Deleting inside
	 * afterTextChanged runs the watcher again, which then sees 500 characters and stops. For
	 * example, pasting 520 characters removes characters 500 to 519.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = s.length() - 1;
			if (s.length() > 500) {
				s.delete(500, s.length());
			}
		}
	};

	/**
	 * Stores the chosen position as replyType and refills the contact field. The account name
	 * stays only if it fits the type (a phone for 0, an email otherwise), and the field gets the
	 * matching hint.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			replyType = String.valueOf(position);
			if ("0".equals(replyType)) {
				feedback_linkNum.setHint("您的手机号");
				feedback_linkNum.setText(userAccount);
				if (!AndroidUtil.isCellPhoneNumber(userAccount)) {
					feedback_linkNum.setText("");
				}
			} else {
				feedback_linkNum.setText(userAccount);
				if (!AndroidUtil.isEmail(userAccount)) {
					feedback_linkNum.setText("");
				}
				feedback_linkNum.setHint("您的电子邮箱地址");
			}
		}

		/**
		 * Leaves replyType and the contact field unchanged when nothing is selected.
		 */
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
