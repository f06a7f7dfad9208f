/*
 * Lets the user type an invite code and submit it to the server. Tapping submit first runs a local
 * check: the network must be up, and the text must be non-empty and exactly six characters long.
 * If the check passes, a spinner dialog is shown and a GET request tagged with TAG is queued
 * through Volley. The inviteStatus in the response leads either to a failure banner via
 * showFailMsg or to a credits toast built by CreditsManager, and onDestroy cancels any request
 * still pending under TAG. Night colors are applied in onResume when UIModeManager reports mode 2,
 * and showFailMsg checks that mode again when it colors the banner.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码反馈页面
 */
public class InviteFeedBackActivity extends BaseActivity {
	
	/**
	 * Serves as the log tag and as the Volley request tag, so onDestroy can cancel exactly the
	 * requests queued here.
	 */
	private static final String TAG = "InviteFeedBackActivity";
	
	private Context mContext; // applicationcontext
	
	private ImageView backBtn; // backbutton
	
	private Button submitBtn; // 验证按钮
	
	private TextView mFeedBackHeader; // feedbackactivity 的topbar
	
	private TextView mInviteFeedBackLLabel; // feedbacklabel
	
	private EditText inviteCodeTxt; //  邀请码输入框
	
	private RelativeLayout failTipRly; // 验证失败tipview
	
	/**
	 * Overlay behind the failure banner; showFailMsg sets its background alpha to 128 each time a
	 * failure is shown.
	 */
	private RelativeLayout failTipDarkRly;
	
	private TextView failTipTxt;
	
	/**
	 * A new dialog is created for each submission, and both callbacks dismiss it only while it is
	 * still showing.
	 */
	private ProgressDialog progress;
		
	/**
	 * Holds the last inviteStatus read from the server, or -10 until the first response is parsed.
	 */
	int inviteStatus = -10;
	int NOT_FIRST_INSTALL = -1; // 不是首次安装 
	int NOT_FIRST_INVITE = -2; // 不是首次输入邀请码
	int LESS_THAN_30 = 1; // 注册时间小于30天
	int MORE_THAN_30 = 2; // 注册时间大于30天
	/**
	 * Any status other than -1, -2 or 0 takes the credits branch in onResponse; LESS_THAN_30 and
	 * MORE_THAN_30 are never compared, so 1 and 2 land there too.
	 */
	int OTHER = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_feedback);
		
		mContext = AppApplication.getAppContext();
		
		// Must run after setContentView, because initViews looks up views in that layout.
		initViews();
	}
	
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.iv_backBtn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		inviteCodeTxt = (EditText) findViewById(R.id.invite_code_txt);
		mFeedBackHeader = (TextView) findViewById(R.id.tv_feedBackHeader);
		mInviteFeedBackLLabel = (TextView) findViewById(R.id.invite_feedback_label);
		
		backBtn.setOnClickListener(mListener);
		submitBtn.setOnClickListener(mListener);
		failTipRly = (RelativeLayout) findViewById(R.id.fail_tip_rly);
		failTipRly.setOnClickListener(mListener);
		failTipDarkRly = (RelativeLayout) findViewById(R.id.fail_tip_dark_rly);
		failTipTxt = (TextView) findViewById(R.id.fail_tip_txt);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (UIModeManager.getCurrtMode() == 2) {
			nightMode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once requests under TAG are cancelled, Volley does not deliver their callbacks, so no
		// callback reaches this page's views or dialog after it is destroyed.
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}
	
	
	/**
	 * 提交邀请码
	 */
	private void submitInviteCode() {
		// When the check fails, verifyInviteCode has already shown its own toast, so nothing is
		// sent and no dialog appears.
		if (verifyInviteCode()) {
			String inviteCode = inviteCodeTxt.getText().toString();
			String url = NetAccessor.getSubmitInviteCodeUrl(inviteCode, mContext);
			
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String msg = "请稍候...";
			progress.setMessage(msg);
			// The user can dismiss the spinner, but the request keeps running and its callbacks
			// still update the page.
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject jsonObject) {
					if (progress != null && progress.isShowing())
						progress.dismiss();

					try {
						// getInt throws when the key is missing or not numeric; the catch only
						// prints the trace, so the dialog is gone and the user sees no message.
						inviteStatus = jsonObject.getInt("inviteStatus");
						if (inviteStatus == NOT_FIRST_INSTALL) {
							String msg = "提交失败，该手机非首次安装头版";
							showFailMsg(msg);
						} else if (inviteStatus == NOT_FIRST_INVITE) {
							String msg = "提交失败，非首次提交邀请码";
							showFailMsg(msg);
						} else if (inviteStatus == OTHER) {
							String msg = "邀请码验证失败";
							showFailMsg(msg);
						} else {
							// Only the first two entries of the returned array are passed to the
							// toast.
							int[] addNum = CreditsManager.handleScoreRespone(jsonObject.toString());
							ShowMsg.showTaskToast(mContext, addNum[0], addNum[1]);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					String msg = "提交失败";
					showFailMsg(msg);
					Log.d(TAG, "error: " + error);
					
					if (progress != null && progress.isShowing())
						progress.dismiss();
				}
			});
			VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		}
	}
	
	
	/**
	 * 验证邀请码
	 */
	private boolean verifyInviteCode() {
		
		// The checks run in order: network, then empty, then length, and only the first failing
		// one shows a toast. For example, "12345" with the network up gives the input-error toast
		// and false, while empty text with no network gives only the network toast.
		boolean valid = false;
		String inviteCodeStr = inviteCodeTxt.getText().toString();
		
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			String msg = "网络不可用";
			showToast(msg);
		} else {
			if (TextUtils.isEmpty(inviteCodeStr)){
				String msg = "邀请码不能为空";
				showToast(msg);
			} else {
				if (inviteCodeStr.length() != 6) {
					String msg = "邀请码输入错误";
					showToast(msg);
				} else {
					valid = true;
				}
			}
		}
		
		return valid;
	}
	
	public void showToast(String msg) {
		ToastUtil.showLongToast(mContext, msg);
	}

	/**
	 * 显示失败提示
	 * @param msg 失败描述
	 */
	private void showFailMsg(String msg) {
		
		// The banner stays visible until the user taps it, which the fail_tip_rly case in
		// mListener handles.
		failTipRly.setVisibility(View.VISIBLE);
		
		if (UIModeManager.getCurrtMode() == 2) {
			failTipRly.setBackgroundColor(Color.parseColor("#0e2234"));
			// Night mode uses alpha 227 out of 255, and day mode uses 204.
			failTipRly.getBackground().setAlpha(227);
			failTipTxt.setTextColor(Color.parseColor("#616871"));
			failTipDarkRly.setBackgroundResource(R.drawable.alpha_bg_night);
		} else {
			failTipRly.getBackground().setAlpha(204);
		}

		failTipDarkRly.getBackground().setAlpha(128);
		failTipTxt.setText(msg);
	}
	
	/**
	 * 配置夜间模式
	 */
	private void nightMode() {
		findViewById(R.id.invite_feedback_layout).setBackgroundColor(Color.parseColor("#091520"));
		mFeedBackHeader.setTextColor(Color.parseColor("#616871"));
		mFeedBackHeader.setBackgroundResource(R.drawable.top_nav_night);
		findViewById(R.id.ll_moreTaskFooter).setBackgroundResource(R.drawable.bottle_foot_nav_night);
		backBtn.setImageResource(R.drawable.back_button_night_selector);
		
		submitBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		submitBtn.setTextColor(Color.parseColor("#616871"));
		
		mInviteFeedBackLLabel.setTextColor(Color.parseColor("#616871"));
		inviteCodeTxt.setBackgroundResource(R.drawable.input_night);
		inviteCodeTxt.setTextColor(Color.parseColor("#616871"));
		// Setting a background resource can replace the view's padding, so the 8dp left padding,
		// converted to pixels, is applied after it.
		inviteCodeTxt.setPadding(ClientUtil.dip2px(mContext, 8.0F), 0, 0, 0);
	}
	
	/**
	 * A single listener serves the back button, the submit button and the failure banner, and
	 * dispatches on the view id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_backBtn:
				finishPage();
				break;
			
			case R.id.submit_btn:
				submitInviteCode();
				break;
				
			case R.id.fail_tip_rly:
				failTipRly.setVisibility(View.GONE);
				break;
					
			default:
				break;
			}
		}
	};
	
}
