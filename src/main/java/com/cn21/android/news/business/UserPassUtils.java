/*
 * Wraps the userpass SDK and the DefaultShared key-value store for login, account binding and
 * sharing. Login and bind give the SDK a listener that stores each third-party token as it
 * arrives. The listener then posts one result through sendResult, with ret in arg1 and the account
 * type string in obj. The getters read the stored login back, and clearAllUserInfo wipes it. The
 * Sina friend fetch and Sina posts run on new threads; shareToQQWeibo blocks the calling thread.
 */
package com.cn21.android.news.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.SinaFriendActivity;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.entity.WeiboFriend;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.android.news.weibohui.business.WeiboManager;
import com.cn21.android.news.yxapi.ShareToYiXin;
import com.cn21.share.bean.QQZoneShareBean;
import com.cn21.share.bean.WeiXinShareBean;
import com.cn21.share.factory.IResponseListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import userpass.sdk.service.UP_ServiceAgent;
import userpass.sdk.service.data.UP_BindLoginReturnData;
import userpass.sdk.service.data.UP_BindReturnData;
import userpass.sdk.service.listener.UP_OnGotBindLoginReturnDataListener;
import userpass.sdk.service.listener.UP_OnGotBindReturnDataListener;

/**
 * 用户中心（userpass）账号：第三方账号登录与绑定、保存的登录信息，以及用第三方账号分享和邀请。
 * <p>
 * 登录（bindLogin）结束后向 handler 发送 what=106，绑定（bind）结束后发送 what=107，
 * arg1 为用户中心返回的 ret（0 成功）。
 */
public class UserPassUtils {

	/** 第三方账号登录完成 */
	public static final int MSG_BIND_LOGIN = 106;

	/** 第三方账号绑定完成 */
	public static final int MSG_BIND = 107;

	/** 天翼账号 */
	public static final int ACCOUNT_TYPE_TIANYI = 189;

	/**
	 * Passed as the client id to both up_bindLogin and up_bind.
	 */
	private static final String CLIENT_ID = "kanjian_android";

	/** 新用户昵称生成方式：用第三方账号的昵称 */
	private static final String NICKNAME_GEN_TYPE = "1";

	/**
	 * Values persist under these exact strings; renaming a key makes values that were already
	 * saved unreadable.
	 */
	private static final String KEY_ACCESSTOKEN = "UP_ACCESSTOKEN";
	private static final String KEY_ACCOUNT_TYPE = "UP_ACCOUNT_TPYE";
	private static final String KEY_NICK = "UP_DEFUALT_NICK";
	private static final String KEY_PIC_URL = "UP_DEFUALT_PIC_URL";
	private static final String KEY_DES = "UP_DEFUALT_DES";
	private static final String KEY_USER_ID = "UP_USER_ID";
	private static final String KEY_USER_NAME = "UP_USER_NAME";
	/** 登录的到期时刻（自 1970 年起的秒数），右侧菜单与反馈据此判断登录是否过期 */
	private static final String KEY_EXPIRES_IN = "UP_ExpiresIn";
	private static final String KEY_SINA_TOKEN = "SINA_TOKEN";
	private static final String KEY_SINA_UID = "SINA_UID";
	private static final String KEY_QZONE_TOKEN = "QZONE_TOKEN";
	private static final String KEY_QQ_TOKEN = "QQ_TOKEN";

	private static final String INVITE_URL = "http://download.example/dl/app-release.apk";

	/**
	 * Created on the first getInstance call; that method is synchronized, so two threads cannot
	 * each create an instance.
	 */
	private static UserPassUtils instance;

	private UserPassUtils() {
	}

	public static synchronized UserPassUtils getInstance() {
		if (instance == null) {
			instance = new UserPassUtils();
		}
		return instance;
	}

	// ---------------- 登录信息 ----------------

	public String getUPToken() {
		return DefaultShared.getString(KEY_ACCESSTOKEN, "");
	}

	/**
	 * @return 账号类型，189 为天翼账号，未登录为 -1
	 */
	public int getUPAccountType() {
		return DefaultShared.getInt(KEY_ACCOUNT_TYPE, -1);
	}

	public String getUPNickName() {
		return DefaultShared.getString(KEY_NICK, "");
	}

	public String getUPUserIconUrl() {
		return DefaultShared.getString(KEY_PIC_URL, "");
	}

	/**
	 * 退出登录：清除用户中心账号及第三方账号的授权信息
	 */
	public void clearAllUserInfo() {
		// The local keys are removed before the SDK logout, so the stored token is already gone
		// even if up_logout throws.
		String[] keys = {KEY_ACCESSTOKEN, KEY_ACCOUNT_TYPE, KEY_NICK, KEY_PIC_URL, KEY_DES, KEY_USER_ID,
				KEY_USER_NAME, KEY_EXPIRES_IN, KEY_SINA_TOKEN, KEY_SINA_UID, KEY_QZONE_TOKEN, KEY_QQ_TOKEN};
		for (String key : keys) {
			DefaultShared.remove(key);
		}
		UP_ServiceAgent.getInstance().up_logout();
	}

	/**
	 * Maps the account type strings used by login and bind to a token key. Any other type is
	 * ignored; for example, "qq" writes the QZone key.
	 */
	private static void saveSiteToken(String accountType, String token) {
		if ("sina".equals(accountType)) {
			DefaultShared.putString(KEY_SINA_TOKEN, token);
		} else if ("qq".equals(accountType)) {
			DefaultShared.putString(KEY_QZONE_TOKEN, token);
		} else if ("qqWeibo".equals(accountType)) {
			DefaultShared.putString(KEY_QQ_TOKEN, token);
		}
	}

	/**
	 * Does nothing when handler is null. arg2 is always 0, and obj carries the account type so one
	 * handler can tell platforms apart.
	 */
	private static void sendResult(Handler handler, int what, int ret, String accountType) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, ret, 0, accountType);
			handler.sendMessage(msg);
		}
	}

	// ---------------- 登录与绑定 ----------------

	/**
	 * 用第三方账号（sina、qq、qqWeibo）登录用户中心，结果为 what=106
	 */
	public void bindLoginByAccountType(Activity activity, final String accountType, final Handler handler) {
		try {
			// Each token callback stores its platform's token on its own, whatever ret the final
			// result later carries.
			UP_ServiceAgent.getInstance().up_bindLogin(activity, CLIENT_ID, NICKNAME_GEN_TYPE, accountType,
					new UP_OnGotBindLoginReturnDataListener() {
						@Override
						public void onGotSinaWeiboAccessTokenListener(String accessToken, String expiresIn, String uid, String refreshToken) {
							DefaultShared.putString(KEY_SINA_TOKEN, accessToken);
							DefaultShared.putString(KEY_SINA_UID, uid);
						}

						@Override
						public void onGotQZoneAccessTokenListener(Tencent tencent, String expiresIn) {
							DefaultShared.putString(KEY_QZONE_TOKEN, tencent.getAccessToken());
						}

						@Override
						public void onGotTencentWeiboAccessTokenListener(OAuthV2 oAuthV2) {
							DefaultShared.putString(KEY_QQ_TOKEN, oAuthV2.getAccessToken());
						}

						@Override
						public void onGotBindLoginReturnData(UP_BindLoginReturnData data) {
							// Only ret 0 replaces the stored login; the handler is told in both
							// cases. Expiry example: a current time of 1,000,000 s and an
							// expiresIn of "7200" store "1007200".
							if (data.getRet() == 0) {
								DefaultShared.putString(KEY_ACCESSTOKEN, data.getAccessToken());
								DefaultShared.putString(KEY_USER_NAME, data.getName());
								DefaultShared.putString(KEY_NICK, data.getNickname());
								// 用户中心给的是有效秒数，存成到期时刻
								DefaultShared.putString(KEY_EXPIRES_IN, String.valueOf(System.currentTimeMillis() / 1000 + Long.parseLong(data.getExpiresIn())));
							}
							sendResult(handler, MSG_BIND_LOGIN, data.getRet(), accountType);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions thrown while starting the request reach this catch; -1001 is the
			// same failure code that LoginCenter reports.
			sendResult(handler, MSG_BIND_LOGIN, -1001, accountType);
		}
	}

	/**
	 * 把第三方账号绑定到已登录的用户中心账号，结果为 what=107
	 */
	public void bindByAccountType(Activity activity, final String accountType, final Handler handler) {
		try {
			// Binding needs a stored login, because the saved token and nickname identify the
			// account to bind to.
			UP_ServiceAgent.getInstance().up_bind(activity, CLIENT_ID, getUPToken(), getUPNickName(), accountType,
					new UP_OnGotBindReturnDataListener() {
						@Override
						public void onGotSinaWeiboAccessTokenListener(String accessToken, String expiresIn, String uid, String refreshToken) {
							DefaultShared.putString(KEY_SINA_TOKEN, accessToken);
							DefaultShared.putString(KEY_SINA_UID, uid);
						}

						@Override
						public void onGotQZoneAccessTokenListener(Tencent tencent, String expiresIn) {
							DefaultShared.putString(KEY_QZONE_TOKEN, tencent.getAccessToken());
						}

						@Override
						public void onGotTencentWeiboAccessTokenListener(OAuthV2 oAuthV2) {
							DefaultShared.putString(KEY_QQ_TOKEN, oAuthV2.getAccessToken());
						}

						@Override
						public void onGotBindReturnData(UP_BindReturnData data) {
							if (data.getRet() != 0) {
								// 绑定失败时不保留该平台的授权
								saveSiteToken(accountType, "");
							}
							// Sent on both success and failure; a failed bind has already cleared
							// that platform's token.
							sendResult(handler, MSG_BIND, data.getRet(), accountType);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(handler, MSG_BIND, -1001, accountType);
		}
	}

	/** 新浪微博好友列表取回后发送的消息 */
	public static final int MSG_SINA_FRIENDS = 108;

	private static final String SINA_FRIENDS_URL = "https://api.weibo.com/2/friendships/friends/bilateral.json";

	/**
	 * 在后台取已授权新浪账号的互粉好友，交给 activity.setFriends 后向 handler 发送 what=108；取不到时不发送
	 */
	public void getSinaFriends(final SinaFriendActivity activity, final Handler handler) {
		// Both values are read once on the caller's thread. They are sent even when empty.
		final String token = DefaultShared.getString(KEY_SINA_TOKEN, "");
		final String uid = DefaultShared.getString(KEY_SINA_UID, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Both values are URL-encoded, and the request asks for up to 200 friends; no
					// further pages are fetched.
					URL url = new URL(SINA_FRIENDS_URL + "?access_token=" + URLEncoder.encode(token, "UTF-8")
							+ "&uid=" + URLEncoder.encode(uid, "UTF-8") + "&count=200");
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
					reader.close();
					// A missing "users" array or a parse error throws into the catch, so
					// setFriends is not called and no message is sent.
					JSONArray users = new JSONObject(body.toString()).getJSONArray("users");
					List<WeiboFriend> friends = new ArrayList<WeiboFriend>();
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						WeiboFriend friend = new WeiboFriend();
						// optString returns an empty string for a missing field instead of
						// throwing.
						friend.nickName = user.optString("screen_name");
						friend.picUrl = user.optString("profile_image_url");
						friend.site = "sina";
						friends.add(friend);
					}
					// setFriends runs on this background thread before the message is sent, so the
					// list is already set when the handler runs.
					activity.setFriends(friends);
					handler.sendEmptyMessage(MSG_SINA_FRIENDS);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is released after both success and failure.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	// ---------------- 分享与邀请 ----------------

	/**
	 * 在后台发一条新浪微博
	 */
	public void shareToSina(String content, String url, String picUrl) {
		shareToSina(content, url, picUrl, null);
	}

	/**
	 * 在后台发一条新浪微博，发送成功后按 actionCode 提交任务积分（actionCode 为空时不提交）
	 */
	public void shareToSina(final String content, final String url, String picUrl, final String actionCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The post text is content and url joined by one space; for example, "Hi" and "x"
				// give "Hi x".
				boolean success = new WeiboManager(AppApplication.getAppContext()).publishWeibo("sina", content + " " + url, 0, null);
				if (success && !TextUtils.isEmpty(actionCode)) {
					// Credits are requested only after a successful post and only for a non-empty
					// actionCode; the callback does nothing with the result.
					CreditsManager.doScore(AppApplication.getAppContext(), actionCode, new CreditsManager.OnCallBack() {
						@Override
						public void callBackResult(int state, int addCredit, int addCoin) {
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 发一条腾讯微博（阻塞，需在后台线程调用）
	 */
	public boolean shareToQQWeibo(String content, String url, String picUrl) {
		// Uses the same text format as shareToSina and returns publishWeibo's result unchanged.
		return new WeiboManager(AppApplication.getAppContext()).publishWeibo("qqWeibo", content + " " + url, 0, null);
	}

	/**
	 * 分享到 QQ 空间
	 */
	public void shareToQZone(Activity activity, Bitmap bitmap, String title, String url, String imageUrl, String summary) {
		QQZoneShareBean bean = new QQZoneShareBean();
		bean.setTitle(title);
		bean.setUrl(url);
		bean.setDescription(summary);
		bean.setBitmap(bitmap);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The image list always has one element, holding imageUrl as given.
		imageUrls.add(imageUrl);
		bean.setImageUrls(imageUrls);
		// The response listener is null, so the caller gets no share result.
		ShareHelper.shareToQZone(activity, bean, null);
	}

	/**
	 * 通过微信邀请好友下载应用
	 */
	public void inviteByWeiXin(Activity activity) {
		WeiXinShareBean bean = new WeiXinShareBean();
		bean.setTitle(activity.getString(R.string.app_name));
		bean.setDescription(activity.getString(R.string.app_name));
		// The invite link goes into both link fields, and the title and description both use the
		// app name.
		bean.setWebpageUrl(INVITE_URL);
		bean.setUrl(INVITE_URL);
		ShareHelper.shareWeixinWebPage(activity, bean, new IResponseListener() {
			@Override
			public void onResult(int retCode, String result) {
			}
		});
	}

	/**
	 * 通过易信邀请好友下载应用
	 */
	public void inviteByYiXin(Activity activity) {
		try {
			JSONObject json = new JSONObject();
			// The share settings are passed to ShareToYiXin as one JSON string; accumulate on a
			// new key acts like put.
			json.accumulate("SHARE_WX_URL", INVITE_URL);
			json.accumulate("SHARE_WX_TITLE", activity.getString(R.string.app_name));
			json.accumulate("SHARE_WX_IMG", "");
			json.accumulate("SHARE_WX_DES", activity.getString(R.string.app_name));
			ShareToYiXin.getInstence().shareToYX(json.toString(), 1, activity);
		} catch (JSONException e) {
			// Only a JSON error is caught here; it is printed and nothing is shared.
			e.printStackTrace();
		}
	}
}
