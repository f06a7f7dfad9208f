/*
 * Shows the user's weibo friends and lets the user invite each one by posting a share that
 * mentions them. onCreate registers a receiver for two invite-success actions, derives an invite
 * code, builds the views and asks UserPassUtils.getSinaFriends for the list, passing mHandler. A
 * MSG_SINA_FRIENDS message on that handler makes notifyFriendsListChange bind whatever list
 * setFriends last stored. Tapping a friend who has not been invited marks them invited and posts a
 * share. The invite-success broadcasts then request the invite URL and may show a credits toast.
 * onDestroy unregisters the receiver, drops pending handler messages and cancels requests tagged
 * with TAG.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.entity.WeiboFriend;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.adapter.InviteFriendListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class SinaFriendActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SinaFriendActivity";
	private ImageView backBtn;
	private RelativeLayout loadingFail;
	private ImageView okBtn;
	private ImageView invite_back_btn;
	private ListView mFriendList;
	/**
	 * The list that the adapter shows and that item clicks index by position; onCreate creates it
	 * empty and setFriends may replace it.
	 */
	private List<WeiboFriend> friends;
	private InviteFriendListAdapter adapter;
	private TextView headerTitle;
	private RelativeLayout headerLayout;
	private ImageView headerdivider;
	private RelativeLayout sinaInvite;
	private RelativeLayout loadingMask;
	private Context mContext;
	/**
	 * Read from the launching intent's extras and passed to each shareToSina call; it is null when
	 * the extra is absent.
	 */
	private String actionCode;
	private String inviteCode;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_sina_friend);
		mContext = AppApplication.getAppContext();
		// Both actions end in doAfterInvite; the receiver registered here is unregistered in
		// onDestroy.
		IntentFilter filter =  new IntentFilter("com.cn21.android.news.invite.weixin.success.broadcast");
		filter.addAction("com.cn21.android.news.invite.site.success.broadcast");
		registerReceiver(receiver, filter);
		actionCode = getIntent().getStringExtra("actionCode");
		String userId = DefaultShared.getString("UP_USER_ID", "");
		if (!TextUtils.isEmpty(userId)) {
			// The invite code is the last six characters of the stored user id, so "12345678"
			// gives "345678"; a shorter id is used whole. An empty id leaves inviteCode null.
			inviteCode = userId.substring(Math.max(0, userId.length() - 6), userId.length());
			Log.d(TAG, "inviteCode: " + inviteCode);
		}
		
		// initViews has to run before getUserFriendList, which toggles the loadingMask and
		// loadingFail views that initViews looks up.
		initViews();
		friends=new ArrayList<WeiboFriend>();
		getUserFriendList();
		setSlidingListener(new OnSlidingListener() {
			
			@Override
			public void slidingRight() {
			}
			
			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
	}
	
	/**
	 * Builds a new adapter over the current friends list instead of notifying the old one, so a
	 * list swapped in by setFriends is shown; it does nothing once onDestroy has nulled
	 * mFriendList.
	 */
	protected void notifyFriendsListChange() {
		if (this.friends!=null&&mFriendList!=null) {
			loadingMask.setVisibility(View.GONE);
			adapter=new InviteFriendListAdapter(friends, this);
			mFriendList.setAdapter(adapter);
		}
		
	}
	private void initViews(){
		backBtn=(ImageView) findViewById(R.id.sub_back_btn);
		okBtn=(ImageView) findViewById(R.id.sub_ok_btn);
		okBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);
		invite_back_btn = (ImageView) findViewById(R.id.invite_back_btn);
		invite_back_btn.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("微博好友");
		mFriendList=(ListView) findViewById(R.id.user_list);
		headerLayout = (RelativeLayout) findViewById(R.id.subscribe_header);
		headerdivider = (ImageView) findViewById(R.id.divider);
		sinaInvite = (RelativeLayout) findViewById(R.id.invite_layout);
		loadingMask=(RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		loadingFail=(RelativeLayout) findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into friends, because the adapter is built over that
				// same list.
				WeiboFriend friend = friends.get(position);
				if ("sina".equals(friend.site)) {
					// An invited value of 0 means not yet invited; it is set to 1 before sharing,
					// so a second tap on the same friend posts nothing.
					if (friend.invited == 0) {
						friend.invited = 1;
						// Only account type 189 puts inviteCode into the message; every other
						// type, including the -1 default, gets the message without a code.
						int type = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
						if (type == 189) {
							UserPassUtils.getInstance().shareToSina( 
									"推荐安装头版客户端！邀请码：" + inviteCode + " @" + friend.nickName + " 下载:", 
									"http://app.sina.com.cn/appdetail.php?appID=152511",
									null, actionCode);
						} else {
							UserPassUtils.getInstance().shareToSina( 
									"推荐安装头版客户端！ @" + friend.nickName + " 下载:", 
									"http://app.sina.com.cn/appdetail.php?appID=152511",
									null, actionCode);
						}
					}
				} else if ("qqWeibo".equals(friend.site)) {
					if (friend.invited == 0) {
						friend.invited = 1;
						UserPassUtils.getInstance().shareToQQWeibo("我正在使用《头版--头条资讯阅读器》，拒绝海量的垃圾资讯，只看头条！推荐大家一起使用" 
								+ " @" +  friend.nickName + " 下载", "http://news-app.example", "");
						// The friend's nick name goes in as the task parameter and is read back as
						// params[0] on the background thread.
						new AsyncTask<String, Void, String>() {
							@Override
							protected String doInBackground(String... params) {
								UserPassUtils.getInstance().shareToQQWeibo("我正在使用《头版--头条资讯阅读器》，拒绝海量的垃圾资讯，只看头条！推荐大家一起使用" 
										+ " @" +  params[0] + " 下载", "http://news-app.example", "");
								return null;
							}
						}.execute(friend.nickName);
					}
				}
			// Runs after every tap, including taps on friends who were already invited, so each
			// row redraws from its invited flag.
			adapter.notifyDataSetChanged();
			}
		});	
	}
	
	/**
	 * Sends a GET to the invite URL for the given type. CreditsManager turns the response into two
	 * counts, and the toast shows only when either count is positive. Errors are ignored, and the
	 * TAG tag lets onDestroy cancel a request that has not finished.
	 */
	private void doAfterInvite(int inviteType) {
		String url = NetAccessor.getInviteUrl(mContext, inviteType);
		JsonObjectRequest jsonObjectRequest;
		jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				int[] addNum = CreditsManager.handleScoreRespone(jsonObject.toString());
				// For example, counts {5, 0} show a toast, while {0, 0} show nothing.
				if (addNum[0] > 0 || addNum[1] > 0) {
					ShowMsg.showTaskToast(mContext, addNum[0],addNum[1]);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	/**
	 * With a network, a friends request is made only when both SINA_TOKEN and SINA_UID are stored
	 * non-empty. If either is empty, no request is made and the loading mask stays shown.
	 */
	private void getUserFriendList(){
		Preferences pref = new Preferences(getApplicationContext());
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			loadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			if (pref.getString("SINA_TOKEN", "").length() > 0 && pref.getString("SINA_UID", "").length() > 0) {
				UserPassUtils.getInstance().getSinaFriends(this, mHandler);
			}
		} else {
			ToastUtil.showShortToast(this, "网络不可用");
			// The failure layout is clickable; onClick calls this method again to retry.
			loadingFail.setVisibility(View.VISIBLE);
			loadingMask.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_back_btn:
			finishPage();
			break;
		case R.id.loadingFail:
			getUserFriendList();
			break;
		}

	}

	
	
	/**
	 * Only replaces the reference and does not redraw; item clicks index the new list at once, and
	 * the next notifyFriendsListChange displays it.
	 */
	public void setFriends(List<WeiboFriend> friends){
		this.friends=friends;
		
	}
	/**
	 * 将结果转交给第三方账号绑定助手处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bind helper sees the result before the base class handles it.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back is sent through finishPage, the same exit as the swipe and the back button; other keys
	 * fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Pending MSG_SINA_FRIENDS messages are dropped so they cannot rebuild views after
		// destruction. Volley requests tagged with TAG are cancelled too.
		this.mHandler.removeCallbacksAndMessages(null);
		// With mFriendList nulled, a late call to notifyFriendsListChange skips rebinding.
		mFriendList = null;
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}
	
	
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Night colours are applied on each resume while the preference is set; no branch here
		// sets day colours back.
		if (new Preferences(AppApplication.getAppContext()).getBoolean(R.string.pref_key_nightMode, false)) {
			nightMode();
		}	
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * The handler is created when the activity is constructed, so its messages run on that thread.
	 * MSG_SINA_FRIENDS is the only message handled, and it rebuilds the list.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserPassUtils.MSG_SINA_FRIENDS:
				notifyFriendsListChange();
				break;
			}
		}

};
	private void nightMode() {
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		headerdivider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		headerTitle.setTextColor(Color.parseColor("#616871"));
		sinaInvite.setBackgroundColor(Color.parseColor("#091520"));
		invite_back_btn.setImageResource(R.drawable.back_button_night_selector);
		findViewById(R.id.invite_user_footer).setBackgroundResource(R.drawable.bottle_foot_nav_night);
		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			com.cn21.android.news.utils.Log.d(TAG, "inviteUserActivity receiver action:" + intent.getAction());
			// invite_type defaults to -1 when it is missing and is passed unchanged to
			// doAfterInvite.
			int inviteType = intent.getIntExtra("invite_type", -1);
			// A weixin success always requests credits; a site success requests them only for
			// account type 189.
			if ("com.cn21.android.news.invite.weixin.success.broadcast".equals(intent.getAction())) {
				doAfterInvite(inviteType);
			} else if ("com.cn21.android.news.invite.site.success.broadcast".equals(intent.getAction())) {
				int type = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
				if (type == 189) {
					doAfterInvite(inviteType);
				}
			}
		}
	};
	

}
