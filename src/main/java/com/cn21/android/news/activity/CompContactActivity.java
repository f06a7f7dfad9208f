/*
 * Collects a contact name and contact method for a complaint and submits them through
 * SendComplanints. The other complaint fields (category, content, title, picture, target, source,
 * share sites) come in the "compBundle" extra. Submission needs both fields non-empty, a network
 * and a stored access token, and without a token the binding screen opens instead. A receiver for
 * the userpass logout action, registered in onCreate and unregistered in onDestroy, runs the
 * submission again. When the response reports code 1, the returned URL is shared to each site
 * listed in "shareSite".
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.business.SendComplanints;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.google.gson.JsonObject;

/**
 * 投诉提交联系方式页面
 */
public class CompContactActivity extends BaseActivity {
	private static final String TAG = "CompContactActivity";
	/**
	 * Extra holding the complaint fields, read by sendComplanits and shareToSite; it is null when
	 * the intent carries no "compBundle".
	 */
	private Bundle bundle = null;
	private RelativeLayout comp_contact_layout;
	private RelativeLayout headerLayout,compLayout;
	private TextView header_title,comp_des;
	private EditText contact_name,contact_way;
	private Button sendComp;
	private ImageView backImg,cancel_complaint_btn;
	private Preferences pref;
	/**
	 * Filled by shareToSite from the comma-separated "shareSite" value.
	 */
	private String[] sites = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comp_contact_layout);
		
		bundle = this.getIntent().getBundleExtra("compBundle");
		pref = new Preferences(getApplicationContext());
		
		initViews();
		// This action triggers sendComplanits again through the receiver; it must be unregistered
		// in onDestroy.
		registerReceiver(receiver, new IntentFilter(
				"com.cn21.android.news.userpass.logout"));
	}
	
	private void initViews() {
		headerLayout = (RelativeLayout)findViewById(R.id.complaint_send_rly);
		compLayout = (RelativeLayout)findViewById(R.id.comp_contact_footer_lly);
		header_title = (TextView)findViewById(R.id.header_title);
		backImg = (ImageView)findViewById(R.id.sub_back_btn);
		sendComp = (Button)findViewById(R.id.sub_ok_btn);
		
		contact_name = (EditText)findViewById(R.id.contact_name);
		contact_way = (EditText)findViewById(R.id.contact_way);
		
		comp_des = (TextView)findViewById(R.id.comp_des);
		cancel_complaint_btn = (ImageView) findViewById(R.id.cancel_complaint_btn);
		cancel_complaint_btn.setVisibility(View.GONE);
		comp_contact_layout = (RelativeLayout) findViewById(R.id.comp_contact_layout);
		
		backImg.setOnClickListener(onClickListener);
		sendComp.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sub_back_btn:
				finishPage();
				break;
			case R.id.sub_ok_btn:
				sendComplanits();
				break;
			default:
				break;
			}
		}
	};
	
	private void sendComplanits() {
		Log.d(TAG, "sendComplanits");
		//回去键盘
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden before validation, so the toasts below are not covered.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		// Both inputs are trimmed, so whitespace-only text counts as empty and stops submission
		// with a toast.
		String contactName = contact_name.getText().toString().trim();
		String contactWay = contact_way.getText().toString().trim();
		if(contactName!=null){
			if(contactName.length()<1){
				ToastUtil.showShortToast(this, "联系人不能为空");
				return;
			}
		}
		if(contactWay!=null){
			if(contactWay.length()<1){
				ToastUtil.showShortToast(this, "联系方式不能为空");
				return;
			}
		}
		// An empty or absent token sends the user to the binding screen instead of submitting.
		String up_token = pref.getString("UP_ACCESSTOKEN", "");
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.showShortToast(this, "请检查网络连接");
		} else {
			if (up_token!=null&&up_token.length()>0) {
				// The stored user id, the bundle's complaint fields and the typed contact details
				// are sent; the reply arrives in m_listener.
				SendComplanints
				.getInstence()
				.doGet(m_listener,
						pref.getString("UP_USER_ID", ""),
						bundle.getInt("catId"),
						bundle.getString("content"),
						bundle.getString("require"),
						bundle.getString("title"),
						bundle.getString("picUrl"),
						contactName,
						contactWay,
						1,
						bundle.getString("target"),
						1,
						null,
						null,
						null,
						bundle.getInt("source"));
				
				// The main page is opened right after the request is issued, without waiting for
				// the reply. CLEAR_TOP with SINGLE_TOP reuses an existing main page and closes the
				// activities above it.
				Intent intent = new Intent(this, MainPageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}else {
				bindUserPass();
			}
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns the whole submission, including validation and the token check, each time the
			// broadcast arrives.
			sendComplanits();
		}
	};
	
	private void bindUserPass() {// 绑定通行证
		Log.d(TAG, "bindUserPass");
		Intent intent = new Intent(this, BindUPActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}
	
	private ClientGetChannelListListener m_listener = 
			new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
			// A non-success error or a null body is ignored without any message.
			if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				if(jsonObj != null){
					Log.d(TAG, jsonObj.toString());
					try {
						// A reply without "code", "url" or "msg", or with one of the wrong type,
						// throws inside the try and is only printed.
						if (jsonObj.get("code").getAsInt() == 1) { 
							// 进行分享
							shareToSite(jsonObj.get("url").getAsString());
							showToast("投诉成功");
						} else {
							showToast(jsonObj.get("msg").getAsString());
						}
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
				}
			}
		}
		
	};
	
	public void showToast(final String msg) {
		// Posted to the UI thread so it works from whichever thread the client calls back on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShortToast(getApplicationContext(), msg);
			}
		});
	}
	
	private void shareToSite(final String shareUrl) {
		// For example "sina,qqWeibo" shares to Sina first and QQ Weibo second; unknown names are
		// skipped. The Sina share runs on the calling thread, while the QQ Weibo share runs in its
		// own AsyncTask.
		sites = bundle.getString("shareSite").split(",");
		final String title = bundle.getString("title");
		final String content = bundle.getString("content");
		final String picUrl = bundle.getString("picUrl");
		for(String site:sites){// 依次分享至相应站点
			if ("sina".equals(site)) {
				UserPassUtils.getInstance().shareToSina(
						"【" + title + "】" + content , shareUrl, picUrl);
			} else if ("qqWeibo".equals(site)) {
				new AsyncTask<String, Void, String>() {
	                @Override
	                protected String doInBackground(String... params) {
	                	UserPassUtils.getInstance().shareToQQWeibo(
	        					"【" + title + "】" + content , shareUrl, picUrl);
	        			return null;
	                }
	            }.execute(content);//没用内容
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Night colors are applied only when the night-mode preference is true; otherwise the
		// layout's own styling stays.
		boolean nightMode = pref.getBoolean(R.string.pref_key_nightMode, false);
		if (nightMode) {
			nightMode();
		}
	}

	private void nightMode() {
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		compLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		comp_des.setTextColor(Color.parseColor("#3e4248"));
		contact_name.setBackgroundResource(R.drawable.input_night);
		// The 12dp left inset is set after the background change so the text does not touch the
		// field edge.
		contact_name.setPadding(ClientUtil.dip2px(this, 12), 0, 0, 0);
		contact_name.setHintTextColor(Color.parseColor("#616871"));
		contact_way.setHintTextColor(Color.parseColor("#616871"));
		contact_way.setBackgroundResource(R.drawable.input_night);
		contact_way.setPadding(ClientUtil.dip2px(this, 12), 0, 0, 0);
		sendComp.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		backImg.setImageResource(R.drawable.back_button_night_selector);
		comp_contact_layout.setBackgroundColor(Color.parseColor("#091520"));
		header_title.setTextColor(Color.parseColor("#616871"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// The listener field is dropped once the activity is destroyed.
		m_listener = null;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		// Back goes through finishPage and is consumed; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

}
