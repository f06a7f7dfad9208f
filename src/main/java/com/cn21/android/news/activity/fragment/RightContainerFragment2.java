/*
 * Builds the right-hand personal-centre drawer panel and switches it between a logged-out area
 * with login buttons and a logged-in area with nickname, picture, coin, credit, level and message
 * counts, based on the access token and expiry stored in Preferences. Every login path reports
 * back through mHandler's MSG_BIND_LOGIN case, which calls showUserInfo and, for account type 189,
 * fetches server user info, the task list, the message count and a sign-in reward. Broadcast
 * actions received by RightContainerReceiver reload the same figures from local stores. Receivers
 * are registered in onCreate and onCreateView and are released in onDestroy and onDestroyView, and
 * offline-download progress is tracked in offlineRunning and drawn through the list adapter.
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
import android.widget.Toast;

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
import com.cn21.android.news.dao.PublishListEntityDAO;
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
import com.cn21.android.news.view.RoundImageView;
import com.cn21.android.news.view.adapter.RightListAdapter;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 个人中心菜单界面
 */
public class RightContainerFragment2 extends DrawerChildViewFragment {
	/**
	 * Used as the log tag and also as the tag of every Volley request queued by
	 * requestUserInfoData.
	 */
	private static final String TAG = RightContainerFragment2.class
			.getSimpleName();

	/**
	 * Broadcast actions this panel listens for; onCreateView adds all three to the filter of
	 * RightContainerReceiver, which maps each one to a refresh method.
	 */
	public static final String ACTION_REFRESH_TASK_INFO = "action_refresh_task_info";
	public static final String ACTION_REFRESH_USER_INFO = "action_refresh_user_info";
	public static final String ACTION_REFRESH_MSG_NUM = "action_refresh_msg_num";

	/**
	 * Passed to showUserInfo only from initView. It differs from the success code 0, so
	 * showUserInfo can request server user data at once on first build and not on later calls.
	 */
	private static final int INIT_FRAGMENT = 101;
	static final SimpleDateFormat TIMESTAMP_FORMATER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Host activity, assigned in onCreateView; receivers, toasts and activity starts all go
	 * through it, so it is null until the view has been created.
	 */
	private Activity mContext;
	
	/**
	 * Created in onCreate; every login value read here (token, expiry, user id, nickname, picture
	 * URL, account type) comes from it.
	 */
	private Preferences pref;

	/**
	 * Reloaded from UP_DEFUALT_NICK on every showUserInfo call and shown in the logged-in area.
	 */
	private String userName = "";
	/**
	 * True from downLoadingOffline until the download finishes or is cancelled; offlineDownload
	 * uses it to decide whether a tap starts or cancels the download.
	 */
	private boolean offlineRunning = false;
	
	/**
	 * Set after initView in onCreateView and cleared in onDestroyView.
	 */
	private boolean isInit = false;

	private ImageView mSettingIv;
	// 未登录状态：右侧登录区域
	private RelativeLayout mUnloginRl;
	/**
	 * Logged-out widgets; the picture and the three buttons all share clickListener.
	 */
	private ImageView mUnloginPicIv;
	private TextView mTinayiBtn;
	private TextView mTencentQQBtn;
	private TextView mSinaWbBtn;
	// 登录状态下的区域控件
	private RelativeLayout mLoginedRl; // 右侧已登录用户信息
	private TextView mInviteTv;
	private RoundImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mUserLevelTv;
	private RelativeLayout mLiulbRl;
	private RelativeLayout mJifenRl;
	private RelativeLayout mMsgRl;
	private TextView mUserLevelNameTv;
	private TextView mLiulbNumTv;
	private TextView mJifenNumTv;
	private TextView mMsgNumTv;
	private TextView mJifenRedPointTv;

	private ListView mRightListLv;
	private RightListAdapter adapter;
	/**
	 * Created and registered in onCreateView, unregistered in onDestroyView.
	 */
	private RightContainerReceiver mRightContainerReceiver;
	
	private RelativeLayout loginBySina;
	private RelativeLayout loginByQQ;
	private RelativeLayout loginByTianyi;
	private RelativeLayout userInfo;

	private LinearLayout userLoginLayout;
	private TextView userNickName;
	private TextView userSign;
	private RelativeLayout tianyiUserInfo;
	private ImageView userPic;
	private ImageView tianyiUserPic;
	private TextView tianyiNick;
	private TextView tianyiNiubNum;
	private TextView userInvite;
	
	/**
	 * Built when the fragment is constructed on the main thread, so runnables posted to it run on
	 * the UI thread; it is also handed to LoginCenter and UserPassUtils as the target for login
	 * results.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage  > msg.what = " + msg.what
					+ "  , msg.arg1 = " + msg.arg1);
			switch (msg.what) {
			// Only MSG_BIND_LOGIN is handled, and other message codes are ignored.
			case UserPassUtils.MSG_BIND_LOGIN: // 登录结果
				// A non-zero arg1 is a failed login; showUserInfo is still called below with that
				// code, and any value other than 0 or INIT_FRAGMENT leads to the logged-out
				// layout.
				if (msg.arg1 != 0) {
					Toast.makeText(RightContainerFragment2.this.getActivity(),
							"登录失败", Toast.LENGTH_SHORT).show();
				} else {
					// Only account type 189 has coins, credits, tasks and sign-in, so other
					// account types skip these four requests.
					if (pref.getInt("UP_ACCOUNT_TPYE", -1) == 189) {// 天翼账号登录
						requestUserInfoData(); // 刷新流量币流
						requestTaskList(); // 获取任务列表
						refreshMsgNum(); // 获取消息数量

						dosign();// 执行签到
					}
				}
				showUserInfo(msg.arg1); // 更新用户信息界面
				break;
			}
		}
	};

	/**
	 * When an avatar download finishes, the cache file name is rebuilt as the MD5 of the download
	 * URL, checked in the HTML5 image cache directory, decoded into a bitmap and passed to
	 * nodifySetUserPic. If the file is missing or cannot be decoded, the picture is left
	 * unchanged.
	 */
	private ClientDownloadImageFeedbackListener user_pic_listener = new ClientDownloadImageFeedbackListener() {
		public void onProgressChange(
				DownloadFiles.DownloadObject downloadObject) {
		}

		public void onDownloadFinish(
				DownloadFiles.DownloadObject downloadObject) {
			String fileName = SecurityUtil.md5(downloadObject.fileDownUrl);
			Context context = AppApplication.getAppContext();
			String path = ClientUtil.getHTML5CacheImageDir(context)
					.getAbsolutePath();
			boolean isExist = FileSystemUtil.fileIsExist(path, fileName);
			if (isExist) {
				String imagePath = ClientUtil.getCacheImageUrl(
						AppApplication.getAppContext(), fileName);
				Drawable drawable = Drawable.createFromPath(imagePath);
				if (drawable != null) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bitmap = bd.getBitmap();
					nodifySetUserPic(bitmap);
				}
			}
		}
	};

	/**
	 * Shows the coin count only when the call succeeded and the JSON field result is 0. A missing
	 * or non-numeric result or coin field throws, and that exception is caught and printed.
	 */
	private ClientGetChannelListListener coinListener = new ClientGetChannelListListener() {
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error err) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == err && jsonObj != null) {
				try {
					if (jsonObj.get("result").getAsInt() == 0) {
						nodifyShowNiuBNum(jsonObj.get("coin").getAsInt());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Button listener for the non-Wi-Fi confirmation dialog in offlineDownload. Only the positive
	 * button starts the download, and either button closes the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				downLoadingOffline();
			}
			dialog.dismiss();
		}
	};

	/**
	 * Lives from onCreate to onDestroy. Only the service-logout callback does anything: it posts
	 * to mHandler so the views are changed on the UI thread.
	 */
	private NewsReceiver receiver = new NewsReceiver(
			AppApplication.getAppContext()) {

		@Override
		protected void onOfflineNewsDownloadComplete() {
		}

		@Override
		protected void onDoGetLocNews() {
		}

		@Override
		protected void onSubcribeNavComplete() {
		}

		@Override
		protected void onWebappUpdateComplete(boolean isSuccess,
				String siteId, String siteName, int idType, String url) {
		}

		@Override
		protected void onUP_ServiceLogout() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "onUP_ServiceLogout ---------->");
					mUserPicIv.setImageResource(R.drawable.face_icon);
					// Resets the avatar to the default icon, then re-reads the stored token and
					// expiry, so the layout follows whatever login state is stored now.
					showUserInfo(0);
				}
			});
		}

		@Override
		protected void onRefreshSubsAdded() {
		}

		@Override
		protected void onGenerateUserInfoComplete() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new Preferences(AppApplication.getAppContext());

		// Registered here and unregistered in onDestroy, so it spans the fragment's whole life
		// rather than the life of its view.
		receiver.registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without a parent and returned as this fragment's view.
		final View contentView = inflater.inflate(R.layout.main_layout_right2,
				null);

		initView(contentView);
		isInit = true;

		// Must be assigned before the receiver below is registered and before any click handler
		// runs, because both use mContext.
		mContext = this.getActivity();

		mRightContainerReceiver = new RightContainerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_USER_INFO);
		filter.addAction(ACTION_REFRESH_MSG_NUM);
		filter.addAction("com.cn21.android.news.userpass.logout");
		filter.addAction(ACTION_REFRESH_TASK_INFO);

		// Registered on the activity for each created view; onDestroyView unregisters it, so each
		// register has exactly one matching unregister.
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
	 * Waits 500 ms, then reloads task info, user info and message count from local stores, but
	 * only if a token is stored and the account type is 189. Unlike showUserInfo, this check does
	 * not look at the expiry.
	 */
	public void doRefresh() {
		mHandler.postDelayed(new Runnable() {

			public void run() {
				String token = pref.getString(
						"UP_ACCESSTOKEN", 
						"");

				if (token.length() > 0) {
					if (pref.getInt(
							"UP_ACCOUNT_TPYE", -1) == 189) {
						refreshTaskInfo(); // 获取本地任务列表
						refreshUserInfo(); // 获取本地用户信息
						refreshMsgNum(); // 获取消息数量
					}
				}
			}

		}, 500);
	}

	/**
	 * Registered on demand by loginByTianyi for the "TelecomAccount" action, with the Registered
	 * flag guarding against double registration. Message 8195, marked as a received token, runs
	 * requestVerify again; 16387, marked as a user cancel, shows a toast; all other codes are
	 * ignored.
	 */
	private MsgBroadcastReciver telecomReciver = new MsgBroadcastReciver() {
		@Override
		public void switchMsg(int Msg, Intent intent) {

			switch (Msg) {
			case 8195: // 收到令牌
				requestVerify();
				break;
			case 16387: // 用户取消
				Toast.makeText(mContext, "用户将本次操作取消了！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	/**
	 * A single listener shared by every clickable view in the panel, dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_setting:
				settings();
				break;
			case R.id.riv_userPic:
				openUserInfoActivity();
				break;
			case R.id.tv_invite: // 邀请投半
				inviteUser();
				break;
			case R.id.rl_liulb:
				// The coin and credit rows need a 189 account, checked through DefaultShared; any
				// other account starts that login instead. The analytics event is sent in either
				// case.
				int accountType = DefaultShared.getInt(
                        "UP_ACCOUNT_TPYE",
						-1);

				if (accountType == 189) {
					OpenLiuliangbao.openOrDownloadapk();
				} else {
					loginByTianyi();
				}
				MobclickAgent.onEvent(mContext, "flowcoin");
				break;
			case R.id.rl_jifen:
				int accountType2 = DefaultShared.getInt(
                        "UP_ACCOUNT_TPYE",
						-1);
				if (accountType2 == 189) {
					openExchangeCriditActivity();
				} else {
					loginByTianyi();
				}
				MobclickAgent.onEvent(mContext, "credits");
				break;
			case R.id.rl_msg:
				openMessageActivity();
				MobclickAgent.onEvent(mContext, "message");
				break;
			case R.id.iv_userDefaultPic:
				loginByTianyi();
				break;
			case R.id.tv_tiyiLogin:
				loginByTianyi();
				break;
			case R.id.tv_sinaWbLogin:
				loginBySinaOrQQ("sina");
				break;
			case R.id.tv_tencentQQLogin:
				loginBySinaOrQQ("qqWeibo");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Detaches from the OfflineNewsDown singleton so progress callbacks no longer reach views of
	 * this destroyed layout. The telecom receiver is unregistered only if the flag shows it was
	 * registered, and the flag is reset so a later loginByTianyi registers it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isInit = false;
		OfflineNewsDown.getInstance().setOfflineLoadingListener(null);
		if (telecomReciver.Registered) {
			telecomReciver.Registered = false;
			mContext.unregisterReceiver(telecomReciver);
		}

		mContext.unregisterReceiver(mRightContainerReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		receiver.unregisterReceiver();
	}

	/**
	 * Looks up every view, attaches listeners and creates the adapter. This must finish before
	 * showUserInfo runs, because showUserInfo writes to the adapter and to these views.
	 */
	private void initView(View rootView) {
		mSettingIv = (ImageView) rootView.findViewById(R.id.iv_setting);
		mSettingIv.setOnClickListener(clickListener);

		mRightListLv = (ListView) rootView.findViewById(R.id.lv_rightMenu);
		adapter = new RightListAdapter(AppApplication.getAppContext());
		mRightListLv.setAdapter(adapter);
		mRightListLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
                listItemClicked(position);
            }
		});

		// 未登录状态右侧布局
		mUnloginRl = (RelativeLayout) rootView
				.findViewById(R.id.rl_userInfoUnlogin);
		mUnloginPicIv = (ImageView) rootView
				.findViewById(R.id.iv_userDefaultPic);
		mUnloginPicIv.setOnClickListener(clickListener);
		mTinayiBtn = (TextView) rootView.findViewById(R.id.tv_tiyiLogin);
		mTencentQQBtn = (TextView) rootView
				.findViewById(R.id.tv_tencentQQLogin);
		mSinaWbBtn = (TextView) rootView.findViewById(R.id.tv_sinaWbLogin);
		mTinayiBtn.setOnClickListener(clickListener);
		mTencentQQBtn.setOnClickListener(clickListener);
		mSinaWbBtn.setOnClickListener(clickListener);

		// 登录状态右侧布局
		mLoginedRl = (RelativeLayout) rootView
				.findViewById(R.id.rl_userInfologined);
		mInviteTv = (TextView) rootView.findViewById(R.id.tv_invite);
		mInviteTv.setOnClickListener(clickListener);
		mUserPicIv = (RoundImageView) rootView.findViewById(R.id.riv_userPic);
		mUserPicIv.setOnClickListener(clickListener);
		mUserNameTv = (TextView) rootView.findViewById(R.id.tv_userName);
		mUserLevelTv = (TextView) rootView.findViewById(R.id.tv_userLevel);
		mLiulbRl = (RelativeLayout) rootView.findViewById(R.id.rl_liulb);
		mJifenRl = (RelativeLayout) rootView.findViewById(R.id.rl_jifen);
		mMsgRl = (RelativeLayout) rootView.findViewById(R.id.rl_msg);
		mLiulbRl.setOnClickListener(clickListener);
		mJifenRl.setOnClickListener(clickListener);
		mMsgRl.setOnClickListener(clickListener);
		mUserLevelNameTv = (TextView) rootView
				.findViewById(R.id.tv_userLevelName);
		mLiulbNumTv = (TextView) rootView.findViewById(R.id.tv_liulbNum);
		mJifenNumTv = (TextView) rootView.findViewById(R.id.tv_jifenNum);
		mMsgNumTv = (TextView) rootView.findViewById(R.id.tv_msgNum);
		mJifenRedPointTv = (TextView) rootView.findViewById(R.id.tv_jifenRedPoint);

		// Runs after every view and the adapter are assigned, so the panel opens in the right
		// layout for the stored login.
		showUserInfo(INIT_FRAGMENT);

		// 离线新闻下载进度监听
		OfflineNewsDown.getInstance().setOfflineLoadingListener(
				new OfflineNewsDown.OfflineloadingListener() {
					// Progress can arrive from a non-UI thread, so the adapter is updated through
					// runOnUiThread.
					public void setLoadingProgress(final float progress) {
						Log.d(TAG, "setLoadingProgress--" + progress);
						mContext.runOnUiThread(new Runnable() {
							public void run() {
								adapter.setOffLineDownProgress(progress);
							}
						});
					}

					public void loadingFinished() {
						Log.d(TAG, "loadingFinished");
						// Acts only while offlineRunning is true. A finish that arrives after the
						// user cancelled, when offlineDownload has already cleared the flag, shows
						// neither 100% nor the done toast.
						if (offlineRunning) {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									adapter.setOffLineDownProgress(100.0f);
									Toast.makeText(mContext, "离线完成",
											Toast.LENGTH_SHORT).show();
								}
							});
							offlineRunning = false;
						}
					}
				});
	}

	/**
	 * Dispatches on the id of the adapter item rather than its position, so the menu order can
	 * change without breaking the mapping. Id 1 needs a 189 account; id 6 sends no analytics
	 * event; unknown ids do nothing.
	 */
	protected void listItemClicked(int position) {
		Log.d(TAG, "listItemClicked:" + position);
		switch (adapter.getItem(position).id) {
		case 1: // 我的任务
			// 判断用户是否登录——
			if (DefaultShared.getInt(
                    "UP_ACCOUNT_TPYE",
					-1) == 189) {
				openTaskCenter();
			} else {
				loginByTianyi();
			}
			MobclickAgent.onEvent(mContext, "my_task");
			break;
		case 2: // 漂流瓶
			openBottleActivity();
			MobclickAgent.onEvent(mContext, "bottle");
			break;
		case 3: // 收藏
			openCollectActivity();
			MobclickAgent.onEvent(mContext, "my_collect");
			break;
		case 4: // 搜索
			openRearchActivity();
			MobclickAgent.onEvent(mContext, "search");
			break;
		case 5: // 离线下载
			offlineDownload();
			MobclickAgent.onEvent(mContext, "offline_download");
			break;
		case 6: // 消息
			openMessageActivity();
		}
	}

	/**
	 * 天翼登录
	 */
	private void loginByTianyi() {
		Log.d(TAG, "天翼帐号登录");

		if (!telecomReciver.Registered) {
			IntentFilter filter = new IntentFilter("TelecomAccount");
			mContext.registerReceiver(telecomReciver, filter);
			telecomReciver.Registered = true;
		}
		requestVerify();
	}

	/**
	 * Shows a toast when there is no network. Otherwise it shows a cancelable spinner, runs an
	 * empty background step, dismisses the dialog (any dismissal error, for example a detached
	 * window, is caught) and starts LoginCenter's login task, whose result comes back to mHandler.
	 */
	protected void requestVerify() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
		} else {// 网络正常
			AsyncTask<String, Void, AccessTokenResult> task = new AsyncTask<String, Void, AccessTokenResult>() {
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
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// mHandler handles the login result in its case MSG_BIND_LOGIN.
					LoginCenter.executLoginTask(
							AppApplication.getAppContext(), mHandler);
				}
			};

			task.execute("");
		}
	}

	/**
	 * 打开用户信息Ui
	 */
	protected void openUserInfoActivity() {
		Log.d(TAG, "帐号管理");
		String token = pref.getString(
				"UP_ACCESSTOKEN", "");

		if (token != null && token.length() > 0) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}

	private void inviteUser() {
		Intent intent = new Intent(mContext, InviteUserActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * Requires the fragment to be hosted by MainPageActivity because of the cast. The site string
	 * is passed through unchanged, and the binding result arrives at mHandler as MSG_BIND_LOGIN.
	 */
	private void loginBySinaOrQQ(String site) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_SHORT).show();
		} else {
			UserPassUtils.getInstance().bindLoginByAccountType(
					(MainPageActivity) getActivity(), site, mHandler);
		}
	}

	private void settings() {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	private void openTaskCenter() {
		Intent intent = new Intent(mContext, TaskCenterActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		
	}
	/**
	 * 打开积分兑换界面
	 */
	private void openExchangeCriditActivity() {
		Intent intent = new Intent(mContext, ExchangeCreditActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	private void openBottleActivity() {
		Intent intent = new Intent(mContext, DriftBottleActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	private void openMessageActivity() {
		Intent intent = new Intent(mContext, PublishListActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * Starts through the fragment itself and, unlike the other openers, sets no slide transition.
	 */
	private void openRearchActivity() {
		Intent intent = new Intent(mContext, SearchNewsActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the shared collect/comment list with the list type passed in the COM_COL_LIST extra.
	 */
	private void openReviewActivity() {
		openComColActivity("COMMENT_LIST");
	}
	
	/**
	 * 打开收藏列表
	 */
	private void openCollectActivity() {
		Intent intent = new Intent(mContext, CollectListActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	protected void openComColActivity(String listType) {
		Intent intent = new Intent(mContext, CollectCommentListAct.class);
		intent.putExtra("COM_COL_LIST", listType);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * 显示用户信息，包括用户的流量币与积分
	 * @param ret 登录结果码，或初始化时的INIT_FRAGMENT
	 */
	public void showUserInfo(int ret) {
		Log.d(TAG, "showUserInfo() ----------> ret : " + ret);
		String token = pref.getString(
                "UP_ACCESSTOKEN", "");
		String expiresIn = pref.getString("UP_ExpiresIn",
				null);
		// 无有效期或令牌已过期时视为未登录
		if (expiresIn == null
				|| Long.parseLong(expiresIn) < System.currentTimeMillis() / 1000) {
			token = "";
			UserPassUtils.getInstance().clearAllUserInfo();
		}
		userName = pref.getString(
                "UP_DEFUALT_NICK", "");

		// The logged-in layout needs a non-empty token and a ret of 0 or INIT_FRAGMENT. Any
		// failure code, for example 1, always shows the logged-out layout.
		if ((ret == INIT_FRAGMENT || ret == 0) && token.length() > 0) {// 登录界面
			mUnloginRl.setVisibility(View.GONE);
			mLoginedRl.setVisibility(View.VISIBLE);

			mUserNameTv.setText(userName);
			String picUrl = pref.getString(
                    "UP_DEFUALT_PIC_URL",
					"");
			if (TextUtils.isEmpty(picUrl)) {
				mUserPicIv
						.setImageResource(R.drawable.face_icon);
			} else {
				asycLoadImg(picUrl);
			}
			// A 189 account gets the full menu and a local refresh, plus a server refresh on first
			// build. Other accounts see zeros, only the message count, and the reduced menu.
			if (pref.getInt(
                    "UP_ACCOUNT_TPYE",
					-1) == 189) {// 天翼
				adapter.showList(true);
				doRefresh();
				if (ret == INIT_FRAGMENT) {// 初始化的时候立刻刷新流量币信息
					requestUserInfoData();
				}
			} else {
				mLiulbNumTv.setText("0");
				mJifenNumTv.setText("0");
				mJifenRedPointTv.setVisibility(View.GONE);
				mUserLevelTv.setText("0");
				
				refreshMsgNum();
				adapter.showList(false);
			}
		} else {
			/**
			 * 未登录状态
			 */
			adapter.showList(false);
			// Logged-out branch: every figure is reset and stored user info is cleared again, so
			// no stale numbers remain visible.
			mUnloginRl.setVisibility(View.VISIBLE);
			mLoginedRl.setVisibility(View.GONE);

			mUserNameTv.setText("");
			mLiulbNumTv.setText("0");
			mJifenNumTv.setText("0");
            mJifenRedPointTv.setVisibility(View.GONE);
			mUserLevelTv.setText("0");
			mUserLevelNameTv.setText("");
			UserPassUtils.getInstance().clearAllUserInfo();
		}

	}

	/**
	 * The user id is parsed from the stored string, which defaults to "0", so a request is sent
	 * only for a positive id. The response is mapped to ResUserInfo and accepted only when status
	 * is 1 and userInfo is present.
	 */
	private void requestUserInfoData() {
		long userId = Long.parseLong(pref.getString(
                "UP_USER_ID", "0"));
		if (userId > 0) {//服务器获取
			String url = NetAccessor.getUserInfoUrl(userId);
			Log.d(TAG, "request URL > " + url);
			final long userId_thread = userId;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject jsonObject) {
							Log.d(TAG, "onResponse > " + jsonObject.toString());
							final ResUserInfo mResUserInfo = JsonMapperUtils
									.toObject(jsonObject.toString(),
											ResUserInfo.class);
							if (mResUserInfo != null
									&& mResUserInfo.status == 1
									&& mResUserInfo.userInfo != null) {
								int coin = mResUserInfo.userInfo.coin;
								// Values above 9999 are capped for display; for example, a coin
								// count of 12000 shows "9999+" and 9999 shows "9999".
								mLiulbNumTv.setText(coin > 9999 ? "9999+"
										: coin + "");
								int validCredit = mResUserInfo.userInfo.validCredit;
								mJifenNumTv.setText(validCredit > 9999 ? "9999+"
										: validCredit + "");
								// The credit red point appears once 100 or more valid credits are
								// available; 99 hides it.
								if (validCredit >= 100) {
									mJifenRedPointTv.setVisibility(View.VISIBLE);
								} else {
									mJifenRedPointTv.setVisibility(View.GONE);
								}
								mUserLevelTv.setText(mResUserInfo.userInfo.creditRank
										+ "");
								mUserLevelNameTv.setText(mResUserInfo.userInfo.rankTitle);
								
								// Saves the fetched info off the UI thread; refreshUserInfo later
								// reads this local copy through UserInfoManager.
								new Thread(new Runnable() {
									@Override
									public void run() {
										UserInfoManager.saveUserInfo(
												userId_thread,
												mResUserInfo.userInfo);
									}
								}).start();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG,
									"onErrorResponse > " + error.getMessage());
						}
					});
			VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		}
	}

	/**
	 * Requests the "sign_accumulate" score action. Only a success that adds credits or coins shows
	 * the reward toast and triggers doRefresh, which reloads the figures from local data.
	 */
	private void dosign() {
		CreditsManager.doScore(
				AppApplication.getAppContext(),
                "sign_accumulate",
				new CreditsManager.OnCallBack() {
					@Override
					public void callBackResult(int resultCode, int addCredit,
							int addCoin) {
						if (resultCode == CreditsManager.RESULT_SUCCESS && (addCredit > 0 || addCoin > 0)) {
							ShowMsg.showTaskToast(RightContainerFragment2.this.getActivity(),
									addCredit, addCoin);
							doRefresh();
						}
					}
				});
	}

	/**
	 * The unfinished-task count is total minus finished; for example, 10 total and 7 finished
	 * gives 3, which is set as hint 1 on the adapter before the list redraws. Any other result
	 * code leaves the hint unchanged.
	 */
	private void requestTaskList() {
		GetTaskListTask.requestData(false,
				new GetTaskListTask.OnCallBack() {
					@Override
					public void callBackResult(int resultCode,
							ResParseTaskList mResParseTaskList) {
						if (resultCode == GetTaskListTask.RESULT_SUCCESS) {
							int unDoTask = mResParseTaskList.totalTaskNum
									- mResParseTaskList.finishedTaskNum;
							adapter.setHintNum(1, unDoTask);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Same unfinished-task arithmetic as requestTaskList, but the data comes from the local store,
	 * so it works without a server call.
	 */
	private void refreshTaskInfo() {
		GetLocalTaskInfoTask
		.requestLocalData(new GetLocalTaskInfoTask.OnCallBack() {
			@Override
			public void callBackResult(int resultCode,
					ResParseTaskList mResParseTaskList) {
				if (resultCode == GetLocalTaskInfoTask.RESULT_SUCCESS) {
					int unDoTask = mResParseTaskList.totalTaskNum
							- mResParseTaskList.finishedTaskNum;
					adapter.setHintNum(1, unDoTask);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Loads the locally saved user info off the UI thread, then formats it the same way as
	 * requestUserInfoData: 9999+ caps and the red point from 100 credits.
	 */
	private void refreshUserInfo() {
		new AsyncTask<String, Void, ResUserInfo.UserInfo>() {

			@Override
			protected ResUserInfo.UserInfo doInBackground(String... params) {
				long userId = Long.parseLong(pref.getString("UP_USER_ID", "0"));
				ResUserInfo.UserInfo userInfo = UserInfoManager.getUserInfo(userId);
				return userInfo;
			}

			@Override
			protected void onPostExecute(ResUserInfo.UserInfo userInfo) {
				int coin = userInfo.coin;
				mLiulbNumTv.setText(coin > 9999 ? "9999+" : coin + "");
				int validCredit = userInfo.validCredit;
				mJifenNumTv.setText(validCredit > 9999 ? "9999+" : validCredit + "");
				if (validCredit >= 100) {
					mJifenRedPointTv.setVisibility(View.VISIBLE);
				} else {
					mJifenRedPointTv.setVisibility(View.GONE);
				}
				mUserLevelTv.setText(userInfo.creditRank + "");
				mUserLevelNameTv.setText(userInfo.rankTitle);
			}
		}.execute();
	}

	/**
	 * Counts messages through the DAO on a background thread and shows the total, capped at
	 * "9999+".
	 */
	private void refreshMsgNum() {
		new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				int msgNum = PublishListEntityDAO.getInstance().getMsgTotalNum();
				return msgNum;
			}

			@Override
			protected void onPostExecute(Integer msgNum) {
				mMsgNumTv.setText(msgNum > 9999 ? "9999+" : msgNum + "");
			}
		}.execute();
	}

	/**
	 * The picture URL is used as download URL, file name and key; user_pic_listener later finds
	 * the cached file by the MD5 of that URL.
	 */
	private void asycLoadImg(String picUrl) {
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = picUrl;
		downloadObj.fileName = picUrl;
		downloadObj.key = picUrl;
		downloadObj.listener = user_pic_listener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj,
				user_pic_listener);
	}

	/**
	 * The download can finish after the fragment has detached; in that case getActivity is null
	 * and the bitmap is dropped.
	 */
	private void nodifySetUserPic(final Bitmap bitmap) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mUserPicIv.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Shows the coin count followed by the 流量币 suffix, switching to the UI thread because
	 * coinListener may be called off it.
	 */
	private void nodifyShowNiuBNum(final int coin) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				tianyiNiubNum.setText(new StringBuilder().append(coin)
						.append("流量币").toString());
				tianyiNiubNum.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Checks the network, then opens WebActivity with a title and page address; a failure to start
	 * the activity is caught and printed.
	 */
	private void activityIntroduction() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("webTitle", "如何获取流量币");
			intent.putExtra("outUrl", "http://3g.portal.example/zy/zt/2014/guide/");
			try {
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With no active network it only shows a toast. Otherwise, when idle, a non-Wi-Fi connection
	 * asks for confirmation through listener and Wi-Fi starts at once; when running, the same menu
	 * item cancels.
	 */
	private void offlineDownload() {
		Log.d(TAG, "手动离线");
		NetworkInfo workInfo = NetworkUtil.getActiveNetInfo(getActivity());
		if(workInfo == null){
			Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
		} else{
			if (offlineRunning == false) {
				if (workInfo.getType() != ConnectivityManager.TYPE_WIFI) {// 非WiFi网络弹出提示框
					AlertDialog dlg = new AlertDialog.Builder(getActivity())
							.setTitle("离线下载消耗较多流量")
							.setMessage("当前为2G/3G网络,确定要继续离线?")
							.setPositiveButton(R.string.button_ok_2, listener)
							.setNegativeButton(R.string.button_cancel, listener).show();
				} else {
					Toast.makeText(mContext, "离线下载开始", Toast.LENGTH_SHORT).show();
					downLoadingOffline();
				}

			} else {
				// The flag is cleared before cancelDownload, so a finish callback triggered by the
				// cancel does not show the completion toast; the progress is then hidden and set
				// to -1.
				offlineRunning = false;
				OfflineNewsDown.getInstance().cancelDownload();
				Toast.makeText(mContext, "已取消下载离线新闻", Toast.LENGTH_SHORT).show();
				adapter.setShowProgress(false);
				adapter.setOffLineDownProgress(-1.0f);
			}
		}
	}

	/**
	 * Marks the download as running and shows progress from 0 before starting the offline cache
	 * service, so early progress callbacks find the adapter ready.
	 */
	private void downLoadingOffline() {
		offlineRunning = true;
		adapter.setShowProgress(true);
		adapter.setOffLineDownProgress(0.0f);
		ClientUtil.startOfflineCacheService();
		AppApplication.app.setInternalActivityParam(
                "DO_OFFLINE_DOWN",
                "DO_OFFLINE_DOWN");
	}

	/**
	 * Returns null; this fragment builds its view in onCreateView instead.
	 */
	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * Maps each registered broadcast action to a refresh. On the logout action string, a stored
	 * 189 account triggers a server user-info fetch and a sign-in, as its log line notes for
	 * logins made from other entry points.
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
				if (pref.getInt(
                        "UP_ACCOUNT_TPYE",
						-1) == 189) {
					Log.p("login", "其他入口的天翼账号登录 ： "+" start requestUserInfoData()");
					requestUserInfoData();
					dosign();
				}
			} else if (ACTION_REFRESH_TASK_INFO.equals(action)) {
				refreshTaskInfo();
			}
		}
	}
}
