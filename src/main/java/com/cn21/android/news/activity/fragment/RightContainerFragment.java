/*
 * Builds the right-hand drawer panel: a header that switches between logged-out and logged-in
 * layouts, a menu list whose items open other screens, and hint counters on those items. Login
 * state is read from Preferences (access token, expiry in seconds and account type), and
 * showUserInfo picks the layout from it. Login attempts report back through mHandler's
 * MSG_BIND_LOGIN message, which reloads data and then calls showUserInfo with the result code.
 * Broadcast receivers and an offline-download listener trigger the refresh methods, which fill the
 * views from local stores or a Volley request. pref must exist before onCreateView, because
 * initView calls showUserInfo.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.chinatelecom.account.lib.apk.AccessTokenResult;
import cn.com.chinatelecom.account.lib.apk.MsgBroadcastReciver;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.CollectCommentListAct;
import com.cn21.android.news.activity.CollectListActivity;
import com.cn21.android.news.activity.DriftBottleActivity;
import com.cn21.android.news.activity.ExchangeCreditActivity;
import com.cn21.android.news.activity.InviteUserActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.activity.ReplyMeCommentActivity;
import com.cn21.android.news.activity.SearchNewsActivity;
import com.cn21.android.news.activity.SettingsActivity;
import com.cn21.android.news.activity.TaskCenterActivity;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.activity.WebActivity;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UserInfoManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.LoginCenter;
import com.cn21.android.news.business.OfflineNewsDown;
import com.cn21.android.news.business.OpenLiuliangbao;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.MyBottleListDao;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.dao.ReplyMeListEntityDAO;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.entity.ResParseTaskList;
import com.cn21.android.news.entity.ResUserInfo;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.task.GetLocalTaskInfoTask;
import com.cn21.android.news.task.GetTaskListTask;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.RoundImageView;
import com.cn21.android.news.view.adapter.RightListAdapter;
import com.google.gson.JsonObject;
import com.wbtech.ums.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment for the right drawer; most state lives in Preferences and the adapter, and the fragment
 * only keeps view references and the offline-download flag.
 */
public class RightContainerFragment extends DrawerChildViewFragment {
	private static final String TAG = RightContainerFragment.class
			.getSimpleName();

	/**
	 * Sentinel passed to showUserInfo on first display; unlike a bind-login result of 0, it also
	 * triggers a server fetch of user data for account type 189.
	 */
	private static final int INIT_FRAGMENT = 101;

	private TextView tianyiNiubNum;// 天翼牛币数量
	private LinearLayout userLoginLayout;// 用户登陆选择方式
	private RelativeLayout userInfo;// 用户信息
	private RelativeLayout loginBySina;// 新浪微博登录
	private TextView userNickName;// 用户昵称
	private TextView userSign;// 用户级别
	private ImageView userPic;// 用户头像
	private RelativeLayout loginByTianyi;// 天翼账号登陆
	private RelativeLayout loginByQQ;// QQ登陆
	private TextView userInvite, tianyiNick;// 用户邀请
	private RelativeLayout tianyiUserInfo;// 天翼账号用户信息
	private ImageView tianyiUserPic;// 天天账号头像

	/**
	 * Action strings handled by RightContainerReceiver, each mapped to one refresh method.
	 */
	public static final String ACTION_REFRESH_REPLY_ME_NUM = "action_refresh_reply_me_num";
	public static final String ACTION_REFRESH_USER_INFO = "action_refresh_user_info";
	public static final String ACTION_REFRESH_MSG_NUM = "action_refresh_msg_num";
	public static final String ACTION_REFRESH_TASK_INFO = "action_refresh_task_info";

	private Activity mContext;
	private RightContainerReceiver mRightContainerReceiver;
	private RightListAdapter adapter;
	private Preferences pref;
	private RelativeLayout mUnloginRl, mLoginedRl, mLiulbRl, mJifenRl, mMsgRl;
	private ImageView mUnloginPicIv;
	private TextView mTinayiBtn, mTencentQQBtn, mSinaWbBtn, mInviteTv;// 没登陆时按扭
	private RoundImageView mUserPicIv;
	private ImageView mSettingIv;// 设置按钮
	private TextView mUserNameTv, mUserLevelTv, mUserLevelNameTv, mJifenNumTv,
			mMsgNumTv, mLiulbNumTv, mJifenRedPointTv;// 用户登录后头像下面的个人信息
	/**
	 * Filled from "UP_DEFUALT_NICK" on every showUserInfo call.
	 */
	private String userName = "";
	private ListView mRightListLv;
	/**
	 * True from downLoadingOffline until the user cancels or loadingFinished runs; decides whether
	 * the offline menu item starts or cancels a download.
	 */
	private boolean offlineRunning = false;
	/**
	 * True only between view creation and onDestroyView.
	 */
	private boolean isInit = false;

	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		// No container is built here; onCreateView inflates its own layout instead.
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView, because initView calls showUserInfo, which reads pref at
		// once.
		pref = new Preferences(AppApplication.getAppContext());
		// Registered for the whole fragment lifetime and paired with the unregister in onDestroy.
		receiver.registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.main_layout_right2, null);
		initView(contentView);
		// mContext is assigned after initView; the listeners set up there only read it later, when
		// they fire.
		isInit = true;
		mContext = getActivity();
		mRightContainerReceiver = new RightContainerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_USER_INFO);
		filter.addAction(ACTION_REFRESH_MSG_NUM);
		filter.addAction(ACTION_REFRESH_REPLY_ME_NUM);
		filter.addAction("com.cn21.android.news.userpass.logout");
		filter.addAction(ACTION_REFRESH_TASK_INFO);
		// Registered on the activity and paired with the unregister in onDestroyView, so each
		// created view registers exactly once.
		mContext.registerReceiver(mRightContainerReceiver, filter);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 重新获取barInfo数据
	 */
	public void doRefresh() {
		// After a 500 ms delay, it checks the token and account type at run time, so a logout
		// inside the delay skips the refresh; the four calls reload task, user, message and reply
		// counts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String token = pref.getString("UP_ACCESSTOKEN", "");
				if (token.length() > 0 && pref.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
					refreshTaskInfo();
					refreshUserInfo();
					refreshMsgNum();
					refreshReplyMeNum();
				}
			}
		}, 500);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isInit = false;
		// telecomReciver is registered only lazily in loginByTianyi; the flag keeps the fragment
		// from unregistering a receiver that was never registered, which Android rejects with an
		// exception.
		if (telecomReciver.Registered) {
			telecomReciver.Registered = false;
			mContext.unregisterReceiver(telecomReciver);
		}
		mContext.unregisterReceiver(mRightContainerReceiver);
		// Drops the listener so OfflineNewsDown stops calling into views that are being torn down.
		OfflineNewsDown.getInstance().setOfflineLoadingListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		receiver.unregisterReceiver();
	}

	/**
	 * 初始化View
	 */
	private void initView(View contentView) {
		mSettingIv = (ImageView) contentView.findViewById(R.id.iv_setting);
		mSettingIv.setOnClickListener(clickListener);

		mRightListLv = (ListView) contentView.findViewById(R.id.lv_rightMenu);
		// The adapter gets the application context, so it does not hold the activity.
		adapter = new RightListAdapter(AppApplication.getAppContext());
		mRightListLv.setAdapter(adapter);
		mRightListLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are resolved to adapter item ids in listItemClicked.
						listItemClicked(position);
					}
				});

		// 没登陆
		mUnloginRl = (RelativeLayout) contentView
				.findViewById(R.id.rl_userInfoUnlogin);
		mUnloginPicIv = (ImageView) contentView
				.findViewById(R.id.iv_userDefaultPic);
		mUnloginPicIv.setOnClickListener(clickListener);

		mTinayiBtn = (TextView) contentView.findViewById(R.id.tv_tiyiLogin);
		mTencentQQBtn = (TextView) contentView
				.findViewById(R.id.tv_tencentQQLogin);
		mSinaWbBtn = (TextView) contentView.findViewById(R.id.tv_sinaWbLogin);
		mTinayiBtn.setOnClickListener(clickListener);
		mTencentQQBtn.setOnClickListener(clickListener);
		mSinaWbBtn.setOnClickListener(clickListener);

		// 登陆后
		mLoginedRl = (RelativeLayout) contentView
				.findViewById(R.id.rl_userInfologined);

		mInviteTv = (TextView) contentView.findViewById(R.id.tv_invite);
		mInviteTv.setOnClickListener(clickListener);

		mUserPicIv = (RoundImageView) contentView
				.findViewById(R.id.riv_userPic);
		mUserPicIv.setOnClickListener(clickListener);
		mUserNameTv = (TextView) contentView.findViewById(R.id.tv_userName);
		mUserLevelTv = (TextView) contentView.findViewById(R.id.tv_userLevel);

		mLiulbRl = (RelativeLayout) contentView.findViewById(R.id.rl_liulb);
		mJifenRl = (RelativeLayout) contentView.findViewById(R.id.rl_jifen);
		mMsgRl = (RelativeLayout) contentView.findViewById(R.id.rl_reply_me);
		mLiulbRl.setOnClickListener(clickListener);
		mJifenRl.setOnClickListener(clickListener);
		mMsgRl.setOnClickListener(clickListener);

		mUserLevelNameTv = (TextView) contentView
				.findViewById(R.id.tv_userLevelName);
		mLiulbNumTv = (TextView) contentView.findViewById(R.id.tv_liulbNum);
		mJifenNumTv = (TextView) contentView.findViewById(R.id.tv_jifenNum);
		mMsgNumTv = (TextView) contentView.findViewById(R.id.tv_msgNum);
		mJifenRedPointTv = (TextView) contentView
				.findViewById(R.id.tv_jifenRedPoint);

		// Sets the initial header; when logged in with account type 189, INIT_FRAGMENT also starts
		// the server user-info request.
		showUserInfo(INIT_FRAGMENT);

		OfflineNewsDown.getInstance().setOfflineLoadingListener(
				new OfflineNewsDown.OfflineloadingListener() {
					@Override
					public void setLoadingProgress(final float progress) {
						Log.d(TAG, "setLoadingProgress--" + progress);
						// Posts to the UI thread before touching the adapter, because the callback
						// thread is chosen by OfflineNewsDown.
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								adapter.setOffLineDownProgress(progress);
							}
						});
					}

					@Override
					public void loadingFinished() {
						Log.d(TAG, "loadingFinished");
						// Only a download the user started and did not cancel is reported; a
						// cancel clears offlineRunning first, so a later finish stays silent.
						if (offlineRunning) {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									// Forces the bar to full, whatever the last reported progress
									// was.
									adapter.setOffLineDownProgress(100.00f);
									ToastUtil.showShortToast(mContext, "离线完成");
								}
							});
							offlineRunning = false;
						}
					}

				});
	}

	// 根据item的位置，分发到不同的处理逻辑
	protected void listItemClicked(int position) {
		Log.d(TAG, "listItemClicked:" + position);
		// Dispatch is by the item's id, not its position, so reordering the adapter keeps the
		// mapping; an id outside 1 to 6 does nothing.
		switch (adapter.getItem(position).id) {
		case 1:
			// Only account type 189 opens the task center; any other value, including the default
			// -1, starts the login instead.
			if (DefaultShared.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
				openTaskCenter();
			} else {
				loginByTianyi();
			}
			UmsAgent.onEvent(mContext,"MyTask");//＂我＂页面点击"我的任务"的次数及人数
			break;
		case 2:
			openBottleActivity();
			UmsAgent.onEvent(mContext,"Bottle");
			break;
		case 3:
			openMessageActivity();
			UmsAgent.onEvent(mContext,"Information");
			break;
		case 4:
			openCollectActivity();
			UmsAgent.onEvent(mContext,"MyCollection");
			break;
		case 5:
			openRearchActivity();
			UmsAgent.onEvent(mContext,"Search");
			break;
		case 6:
			offlineDownload();
			UmsAgent.onEvent(mContext,"OfflineReading");
			break;
		}
	}

	private void loginByTianyi() {
		Log.d(TAG, "天翼帐号登录");

		UmsAgent.onEvent(mContext,"TianyiLogin");//＂我＂页面有多少用户点击"爱读账号-天翼登录"

		// Registers the login-result receiver at most once per view; onDestroyView clears the
		// flag.
		if (!telecomReciver.Registered) {
			IntentFilter filter = new IntentFilter(
					"TelecomAccount");
			mContext.registerReceiver(telecomReciver, filter);
			telecomReciver.Registered = true;
		}
		requestVerify();
	}

	/**
	 * 请求token
	 */
	protected void requestVerify() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showShortToast(mContext, "网络不可用");
		} else {
			// The background step does no work and returns null; the task only shows a cancelable
			// spinner, then hands the login to LoginCenter with mHandler so the outcome can come
			// back as a message.
			new AsyncTask<String, Void, AccessTokenResult>() {
				ProgressDialog progress;

				@Override
				protected AccessTokenResult doInBackground(String... params) {
					return null;
				}

				@Override
				protected void onPreExecute() {
					progress = new ProgressDialog(mContext);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setMessage("请稍候...");
					progress.setCancelable(true);
					progress.setIndeterminate(true);
					progress.show();
				}

				@Override
				protected void onPostExecute(AccessTokenResult result) {
					// Dismissal is guarded so that a failure while dismissing, for instance after
					// the activity has gone, is only logged and the login still starts.
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LoginCenter.executLoginTask(
							AppApplication.getAppContext(), mHandler);
				}
			}.execute("");
		}
	}

	/**
	 * 打开用户信息页面
	 */
	protected void openUserInfoActivity() {
		Log.d(TAG, "帐号管理");
		String token = pref.getString("UP_ACCESSTOKEN", "");
		// Without a stored token the click does nothing.
		if (token != null && token.length() > 0) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right,
					R.anim.activity_notmove);
		}
	}

	/**
	 * 邀请好友
	 */
	private void inviteUser() {
		Intent intent = new Intent(mContext, InviteUserActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * type is the account-type string from the click handler; a missing network only shows a
	 * toast.
	 */
	private void loginBySinaOrQQ(final String type) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showShortToast(mContext, "网络不给力！");
		} else {
			// Binding is posted to run after the current click event, and it casts the host to
			// MainPageActivity, so the fragment must be hosted there.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UserPassUtils.getInstance().bindLoginByAccountType(
							(MainPageActivity) getActivity(), type, mHandler);
				}
			});
		}
	}

	/**
	 * 设置
	 */
	private void settings() {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * 任务中心
	 */
	private void openTaskCenter() {
		Intent intent = new Intent(mContext, TaskCenterActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * 兑换积分
	 */
	private void openExchangeCriditActivity() {
		Intent intent = new Intent(mContext, ExchangeCreditActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * 扔瓶子
	 */
	private void openBottleActivity() {
		Intent intent = new Intent(mContext, DriftBottleActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/***
	 * 发出去的信息列表
	 */
	private void openMessageActivity() {
		Intent intent = new Intent(mContext, PublishListActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/***
	 * 评论 打开回复消息列表 接口
	 */
	private void openReplyMeActivity() {
		Intent intent = new Intent(mContext, ReplyMeCommentActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * 搜索
	 */
	private void openRearchActivity() {
		Intent toSearchIntent = new Intent(mContext, SearchNewsActivity.class);
		// Started through the fragment and without the slide animation used by the other screens.
		startActivity(toSearchIntent);
	}

	/**
	 * 评论列表
	 */
	@SuppressWarnings("unused")
    private void openReviewActivity() {
		// Opens the shared comment/collection list screen in its "COMMENT_LIST" mode.
		openComColActivity("COMMENT_LIST");
	}

	/**
	 * 收藏列表
	 */
	private void openCollectActivity() {
		Intent intent = new Intent(mContext, CollectListActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	protected void openComColActivity(String title) {
		Intent intent = new Intent(mContext, CollectCommentListAct.class);
		// The mode string travels under "COM_COL_LIST" for CollectCommentListAct to read.
		intent.putExtra("COM_COL_LIST", title);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * ret is INIT_FRAGMENT, 0 after a logout or successful bind, or a non-zero bind failure code;
	 * the logged-in layout appears only for INIT_FRAGMENT or 0 with a valid token, and any other
	 * ret falls to the logged-out branch.
	 */
	public void showUserInfo(int ret) {
		Log.d(TAG, "showUserInfo() ----------> ret : " + ret);
		/**
		 * 判断用户是否登录
		 */
		String token = pref.getString("UP_ACCESSTOKEN", "");
		String expiresIn = pref.getString("UP_ExpiresIn", null);

		// Expiry is stored as seconds, so it is compared with the current time divided by 1000;
		// for example, an expiry of "1000" when the time is 2000 s counts as expired, the token is
		// treated as empty and the stored user info is cleared; a missing expiry counts the same
		// way.
		if (expiresIn == null
				|| Long.parseLong(expiresIn) < System.currentTimeMillis() / 1000) {
			token = "";
			UserPassUtils.getInstance().clearAllUserInfo();
		}
		userName = pref.getString("UP_DEFUALT_NICK", "");

		if ((ret == INIT_FRAGMENT || ret == 0) && token.length() > 0) {
			mUnloginRl.setVisibility(View.GONE);
			mLoginedRl.setVisibility(View.VISIBLE);

			mUserNameTv.setText(userName);

			// set userPic
			String defaultUrl = pref.getString(
					"UP_DEFUALT_PIC_URL", "");
			// An empty picture URL shows the bundled face icon; otherwise the picture is
			// downloaded and set in user_pic_listener.
			if (TextUtils.isEmpty(defaultUrl)) {
				mUserPicIv.setImageResource(R.drawable.face_icon);
			} else {
				asycLoadImg(defaultUrl);
			}

			// 天翼帐号登录
			if (pref.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
				adapter.showList(true);
				doRefresh();
				if (ret == INIT_FRAGMENT) {
					requestUserInfoData();
				}
			} else {
				// Other logged-in accounts show zeroed counters and the short menu, but message
				// and reply counts are still loaded.
				mLiulbNumTv.setText("0");
				mJifenNumTv.setText("0");
				mJifenRedPointTv.setVisibility(View.GONE);
				mUserLevelTv.setText("0");
				mUserPicIv.setCreditProgressRate(0.0f);
				refreshMsgNum();
				refreshReplyMeNum();
				adapter.showList(false);
			}

		} else {
            adapter.showList(false);
            mUnloginRl.setVisibility(View.VISIBLE);
            mLoginedRl.setVisibility(View.GONE);

            mUserNameTv.setText("");
            mLiulbNumTv.setText("0");
            mJifenNumTv.setText("0");
            mJifenRedPointTv.setVisibility(View.GONE);
            mUserLevelTv.setText("0");
            mUserLevelNameTv.setText("");
            mUserPicIv.setCreditProgressRate(0.0f);

            // Each time the logged-out layout is shown, the stored user info is wiped, including
            // after a failed bind.
            UserPassUtils.getInstance().clearAllUserInfo();
        }
	}

	/***
	 * 请求用户中心的数据
	 */
	private void requestUserInfoData() {
		// A missing id defaults to "0", which fails the userId > 0 check, so no request is sent.
		final long userId = Long.parseLong(pref.getString(
				"UP_USER_ID", "0"));
		if (userId > 0) {
			String url = NetAccessor.getUserInfoUrl(userId);
			Log.d(TAG, "request URL > " + url);
			// A GET request with no body; Volley delivers both callbacks on the main thread, so
			// the views are updated directly.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.d(TAG, "onResponse > " + jsonObject.toString());
							final ResUserInfo mResUserInfo = JsonMapperUtils
									.toObject(jsonObject.toString(),
											ResUserInfo.class);
							// Views change only for a parsed response with status 1 and a userInfo
							// object; anything else leaves the counters as they were.
							if (mResUserInfo != null
									&& mResUserInfo.status == 1
									&& mResUserInfo.userInfo != null) {
								int liuLanBiCount = mResUserInfo.userInfo.coin;
 								// Values above 9999 show as "9999+": 12345 becomes "9999+", while
 								// 9999 shows as "9999".
 								mLiulbNumTv
										.setText(liuLanBiCount > 9999 ? "9999+"
												: liuLanBiCount + "");

								int jiFenCount = mResUserInfo.userInfo.validCredit;
								mJifenNumTv
										.setText(jiFenCount > 9999 ? "9999+":jiFenCount + "");
								// The red point appears once valid credit reaches 100; 99 hides it
								// and 100 shows it.
								if (jiFenCount >= 100) {
									mJifenRedPointTv
											.setVisibility(View.VISIBLE);
								} else {
									mJifenRedPointTv.setVisibility(View.GONE);
								}

								mUserLevelTv
										.setText(mResUserInfo.userInfo.creditRank
												+ "");
								mUserLevelNameTv
										.setText(mResUserInfo.userInfo.rankTitle);
								mUserPicIv
										.setCreditProgressRate(mResUserInfo.userInfo.progress);
								// Saved on a plain background thread, so that refreshUserInfo can
								// later read the same data from UserInfoManager without the
								// network.
								new Thread(new Runnable() {
									@Override
									public void run() {
										UserInfoManager.saveUserInfo(userId,
												mResUserInfo.userInfo);
									}
								}).start();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "onErrorResponse > " + error.getMessage());
						}
					});
			// Requests are tagged with TAG in the shared Volley queue.
			VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		}
	}

	/**
	 * Asks CreditsManager to score the "sign_accumulate" action, then shows a toast and refreshes
	 * the panel if anything was gained.
	 */
	private void dosign() {
		CreditsManager.doScore(AppApplication.getAppContext(),
				"sign_accumulate", new CreditsManager.OnCallBack() {
					@Override
					public void callBackResult(int resultCode, int addCredit,
							int addCoin) {
						// The toast and refresh happen only on RESULT_SUCCESS with a positive credit
						// or coin gain. A repeated sign that adds nothing stays silent.
						if (resultCode == CreditsManager.RESULT_SUCCESS
								&& (addCredit > 0 || addCoin > 0)) {
							ShowMsg.showTaskToast(getActivity(), addCredit,
									addCoin);
							doRefresh();
						}
					}
				});
	}

	private void requestTaskList() {
		// The hint on menu item 1 is total minus finished tasks: 10 total and 7 finished show 3; a
		// failed result leaves the old hint.
		GetTaskListTask.requestData(false, new GetTaskListTask.OnCallBack() {
			@Override
			public void callBackResult(int resultCode,
					ResParseTaskList mResParseTaskList) {
				if (resultCode == GetTaskListTask.RESULT_SUCCESS) {
					int un_do_task = mResParseTaskList.totalTaskNum
							- mResParseTaskList.finishedTaskNum;
					adapter.setHintNum(1, un_do_task);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Same hint calculation as requestTaskList, but from locally stored task data; used by
	 * doRefresh and the task-info broadcast.
	 */
	private void refreshTaskInfo() {
		GetLocalTaskInfoTask.requestLocalData(new GetLocalTaskInfoTask.OnCallBack() {
			@Override
			public void callBackResult(int resultCode, ResParseTaskList mResParseTaskList) {
				if (resultCode == GetLocalTaskInfoTask.RESULT_SUCCESS) {
					int un_do_task = mResParseTaskList.totalTaskNum
							- mResParseTaskList.finishedTaskNum;
					adapter.setHintNum(1, un_do_task);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * Counts bottles whose status is neither 4 nor 7 and that have not been clicked, and sets that
	 * as the hint on menu item 2; it queries the DAO on the calling thread.
	 */
	private void getUnreadBottleCount() {
		int unreadBottles = 0;
		List<MyBottleEntity> allList = new ArrayList<MyBottleEntity>();
		allList = MyBottleListDao.get().queryAllBottles();
		for (MyBottleEntity myBottleEntity : allList) {
			if (myBottleEntity.status != 4 && myBottleEntity.status != 7) {
				if (!myBottleEntity.isClicked) {
					unreadBottles++;
				}
			}
		}
		adapter.setHintNum(2, unreadBottles);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新用户信息数据
	 */
	private void refreshUserInfo() {
		// Reads the user info cached by requestUserInfoData off the main thread, then applies the
		// same 9999+ cap, red-point rule and level fields on the main thread.
		new AsyncTask<String, Void, ResUserInfo.UserInfo>() {
			@Override
			protected ResUserInfo.UserInfo doInBackground(String... params) {
				long userId = Long.parseLong(pref.getString(
						"UP_USER_ID", "0"));
				ResUserInfo.UserInfo userInfo = UserInfoManager
						.getUserInfo(userId);
				return userInfo;
			}

			@Override
			protected void onPostExecute(ResUserInfo.UserInfo userInfo) {
				int liuLanBiCount = userInfo.coin;
				mLiulbNumTv.setText(liuLanBiCount > 9999 ? "9999+" : liuLanBiCount + "");

				int jiFenCount = userInfo.validCredit;
				mJifenNumTv.setText(jiFenCount > 9999 ?"9999+":jiFenCount + "");
				if (jiFenCount >= 100) {
					mJifenRedPointTv.setVisibility(View.VISIBLE);
				} else {
					mJifenRedPointTv.setVisibility(View.GONE);
				}

				mUserLevelTv.setText(userInfo.creditRank + "");
				mUserLevelNameTv.setText(userInfo.rankTitle);
				mUserPicIv.setCreditProgressRate(userInfo.progress);
			}
		}.execute();
	}


	private void refreshMsgNum() {
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return PublishListEntityDAO.getInstance().getMsgTotalNum();
			}

			@Override
			protected void onPostExecute(Integer msgNum) {
				// The message total becomes the hint on menu item 3, capped at 9999, so 12000
				// shows as 9999.
				adapter.setHintNum(3, msgNum > 9999 ? 9999 : msgNum);
				adapter.notifyDataSetChanged();
			}

		};
		task.execute();
	}

	/**
	 * 刷新评论消息
	 */
	private void refreshReplyMeNum() {
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return ReplyMeListEntityDAO.getInstance().getReplyMeTotalNum();
			}

			@Override
			protected void onPostExecute(Integer msgNum) {
				mMsgNumTv.setText(msgNum > 9999 ? "9999+" : msgNum + "");
				adapter.notifyDataSetChanged();
			}

		};
		task.execute();
	}

	private void asycLoadImg(String url) {
		// The URL serves as download URL, file name and key; user_pic_listener is given both in
		// the object and in the call.
		DownloadFiles.DownloadObject downObj = new DownloadFiles.DownloadObject();
		downObj.fileDownUrl = url;
		downObj.fileName = url;
		downObj.key = url;
		downObj.listener = user_pic_listener;
		DownLoadImageAgent.getInstance().doDownload(downObj, user_pic_listener);
	}

	private void nodifySetUserPic(final Bitmap bitmap) {
		Activity activity = getActivity();
		// Returns when the fragment is detached, so no work is posted to a missing activity.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUserPicIv.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Called from coinListener; shows the coin count with its unit suffix and makes the view
	 * visible on the UI thread.
	 */
	private void nodifyShowNiuBNum(final int coin) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tianyiNiubNum.setText(coin + "流量币");
				tianyiNiubNum.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 如何获取牛币
	 */
	private void activityIntroduction() {
		// Opens the explanation page in WebActivity, passing a title and URL as extras; a failure
		// to start is only logged, and no network shows a toast.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("webTitle", "如何获取流量币");
			intent.putExtra("outUrl",
					"http://news.example/zy/zt/2014/toubansm/");
			try {
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.activity_notmove);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ToastUtil.showShortToast(mContext, "网络不给力！");
		}
	}

	/**
	 * 离线下载新闻
	 */
	private void offlineDownload() {
		Log.d(TAG, "手动离线");
		// No active network only shows a toast; a running download is cancelled and the bar reset
		// to -1; a non-Wi-Fi network asks for confirmation first; Wi-Fi starts at once.
		NetworkInfo workInfo = NetworkUtil.getActiveNetInfo(getActivity());
		if (workInfo == null) {
			ToastUtil.showShortToast(mContext, "网络连接错误！");
		} else if (offlineRunning) {
			offlineRunning = false;
			OfflineNewsDown.getInstance().cancelDownload();
			ToastUtil.showShortToast(mContext, "已取消下载离线新闻");
			adapter.setShowProgress(false);
			adapter.setOffLineDownProgress(-1f);

		} else if (workInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			new AlertDialog.Builder(getActivity())
					.setTitle("离线下载消耗较多流量")
					.setMessage("当前为2G/3G网络,确定要继续离线?")
					.setPositiveButton(R.string.button_ok_2, listener)
					.setNegativeButton(R.string.button_cancel, listener).show();
		} else {
			ToastUtil.showShortToast(mContext, "离线下载开始");
			downLoadingOffline();
		}
	}

	/**
	 * Shared by the mobile-data confirmation dialog: only the positive button starts the download,
	 * and either button dismisses it.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				downLoadingOffline();
			}
			dialog.dismiss();
		}
	};

	/**
	 * 开始离线下载，并设置当前状态正在下载中
	 */
	private void downLoadingOffline() {
		// 开始缓存离线新闻
		offlineRunning = true;
		// offlineRunning is set before the service starts so that loadingFinished reports this
		// run; the bar starts visible at 0.
		adapter.setShowProgress(true);
		adapter.setOffLineDownProgress(0.0f);
		
		ClientUtil.startOfflineCacheService();
		// Marks the offline request on the application object through the "DO_OFFLINE_DOWN"
		// parameter.
		AppApplication.app.setInternalActivityParam("DO_OFFLINE_DOWN", "DO_OFFLINE_DOWN");
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Dispatch is by view id; the login entries and the two counters lead to loginByTianyi
		// when the account type is not 189.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_setting:
				settings();
				UmsAgent.onEvent(mContext, "Settings");
				break;
			case R.id.riv_userPic:
				openUserInfoActivity();
				UmsAgent.onEvent(mContext, "UserInfo");
				break;
			case R.id.tv_invite:
				inviteUser();
				UmsAgent.onEvent(mContext, "InviteUser");
				break;
			case R.id.iv_userDefaultPic:
				loginByTianyi();
				break;
			case R.id.tv_tiyiLogin:
				loginByTianyi();
				break;
			case R.id.tv_sinaWbLogin:
				loginBySinaOrQQ("sina");
				UmsAgent.onEvent(mContext, "SinaLogin");
				break;
			case R.id.tv_tencentQQLogin:
				loginBySinaOrQQ("qqWeibo");
				UmsAgent.onEvent(mContext, "TencentLogin");
				break;
			case R.id.rl_liulb:
				// Only account type 189 opens the app; any other value leads to the Tianyi login.
				int liuLanBiAccountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
				if(liuLanBiAccountType==189){
					OpenLiuliangbao.openOrDownloadapk();
				}else {
					loginByTianyi();
				}
				UmsAgent.onEvent(mContext, "Llb");
				break;
			case R.id.rl_jifen:
				int jiFenAccountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
				// The same account-type rule as the flow-coin entry: only 189 opens credit
				// exchange.
				if(jiFenAccountType==189){
					openExchangeCriditActivity();
				}else {
					loginByTianyi();
				}
				UmsAgent.onEvent(mContext, "Credit");
				break;
			case R.id.rl_reply_me:
				openReplyMeActivity();
				UmsAgent.onEvent(mContext, "FlowFree");
				break;
			}
		}
	};

	/**
	 * 天翼账号登陆回调
	 */
	private MsgBroadcastReciver telecomReciver = new MsgBroadcastReciver() {
		// VAL selects the reaction: 8195 restarts the login flow through requestVerify, 16387
		// shows a cancel toast, and any other value is ignored.
		public void switchMsg(int VAL, Intent intent) {
			switch (VAL) {
			case 8195:
				requestVerify();
				break;
			case 16387:
				ToastUtil.showShortToast(mContext, "用户将本次操作取消了！");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示用户头像
	 */
	private ClientDownloadImageFeedbackListener user_pic_listener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject downObj) {
		}

		@Override
		public void onDownloadFinish(DownloadFiles.DownloadObject downObj) {
			// The cache file name is the MD5 of the picture URL; the bitmap is read only if that
			// file exists in the image cache directory and decodes to a drawable.
			final String filePath = downObj.fileDownUrl;
			String fileName = SecurityUtil.md5(filePath);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(
					context).getAbsolutePath(), fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(
						AppApplication.getAppContext(), fileName);
				Drawable d = Drawable.createFromPath(imagePath);
				if (d != null) {
					// The decoded drawable is cast to BitmapDrawable to get the bitmap for the
					// round avatar view.
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap bitmap = bd.getBitmap();
					nodifySetUserPic(bitmap);
				}
			}
		}
	};

	/**
	 * Maps each refresh action to its method; for the logout action, account type 189 also
	 * triggers a server user-info fetch and the sign-in scoring.
	 */
	class RightContainerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_USER_INFO.equals(action)) {
				refreshUserInfo();
			} else if (ACTION_REFRESH_MSG_NUM.equals(action)) {
				refreshMsgNum();
			} else if ("com.cn21.android.news.userpass.logout".equals(action)) {
				if (pref.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
					Log.p("login", "其他入口的天翼账号登录 ：  start requestUserInfoData()");
					requestUserInfoData();
					dosign();
				}
			} else if (ACTION_REFRESH_TASK_INFO.equals(action)) {
				refreshTaskInfo();
			} else if (ACTION_REFRESH_REPLY_ME_NUM.equals(action)) {
				refreshReplyMeNum();
			}
		}
	}

	/**
	 * 获取牛币
	 */
	private ClientGetChannelListListener coinListener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			// Only a successful client call whose "result" is 0 updates the coin text; a missing
			// field or a parse error is logged and ignored.
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				if (jsonObj != null) {
					try {
						int result = jsonObj.get("result").getAsInt();
						if (result == 0) {
							int coin = jsonObj.get("coin").getAsInt();
								nodifyShowNiuBNum(coin);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * 账号退出时重置头像和用户信息
	 */
	private NewsReceiver receiver = new NewsReceiver(AppApplication.getAppContext()) {
		@Override
		protected void onGenerateUserInfoComplete() {
		}

		@Override
		protected void onOfflineNewsDownloadComplete() {
		}

		@Override
		protected void onWebappUpdateComplete(boolean updateStatus, String webappId,
				String webappName, int webappType, String WebappUrl) {
		}

		@Override
		protected void onSubcribeNavComplete() {
		}

		@Override
		protected void onUP_ServiceLogout() {
			// Posted to mHandler so the views change on the main thread; showUserInfo(0) re-reads
			// preferences to choose the layout.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "onUP_ServiceLogout ---------->");
					mUserPicIv.setImageResource(R.drawable.face_icon);
					showUserInfo(0);
				}
			});
		}

		@Override
		protected void onDoGetLocNews() {
		}

		@Override
		protected void onRefreshSubsAdded() {
		}
	};

	/**
	 * Date-time pattern with seconds, kept as a shared static formatter.
	 */
	static final SimpleDateFormat TIMESTAMP_FORMATER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 事件处理类
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage  > msg.what = " + msg.what
					+ "  , msg.arg1 = " + msg.arg1);
			switch (msg.what) {
			// 帐号状态改变
			case UserPassUtils.MSG_BIND_LOGIN:
				// A non-zero arg1 means the bind failed; showUserInfo is still called with that
				// code and then shows the logged-out layout.
				if (msg.arg1 != 0) {
					ToastUtil.showShortToast(mContext, "登录失败");
				} else {
					// A successful bind for account type 189 reloads server user info, tasks, both
					// counts and the sign-in score, because showUserInfo with 0 does not fetch
					// from the server.
					if(pref.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
						requestUserInfoData();
                        requestTaskList();
                        refreshMsgNum();
                        refreshReplyMeNum();
                        dosign();
					}
				}
				showUserInfo(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
