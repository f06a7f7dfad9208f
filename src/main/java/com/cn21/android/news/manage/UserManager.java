/*
 * Holds one target user's openid and a context, and drives the profile page. requestUser asks the
 * user-list endpoint for that openid and reduces the answer to a UserEntity or null; loadUser
 * turns this into listener calls, and reloadUser falls back to the caller's old user. Follow
 * changes go through FollowManager2 and special-follow changes through a signed request. On
 * success, each posts an event on the event bus before calling onSuccess; errors come back as
 * SERVER_ERROR with the server message, or as NET_ERROR. The getInstance instance has a null
 * context and openid.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.activity.UserLoadListener;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.SpecialFollowEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个人主页的用户数据：加载用户、关注/取消关注、特别关注。
 * 关注结果以 FollowEvent / SpecialFollowEvent 广播，页面据此更新。
 */
public class UserManager {
	/** 服务器返回失败（msg 为服务器提示） */
	public static final int SERVER_ERROR = 1;
	/** 网络失败 */
	public static final int NET_ERROR = 2;

	/**
	 * Passed to request signing; null in the shared instance.
	 */
	private final Context context;
	/**
	 * openid of the viewed user; it is sent as targetOpenid and used as the id in posted events.
	 */
	private final String openId;
	/**
	 * Optional; loadUser checks it before the request and again when the result arrives.
	 */
	private UserLoadListener listener;

	private static UserManager instance;

	/** 不针对某个用户的列表操作（如历史名人列表的缓存） */
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager(null, null);
		}
		return instance;
	}

	/**
	 * 读取历史名人列表第一页的本地缓存；没有缓存时给出空的结果
	 */
	public void loadUsers(int pageNum, UserListCallback callback) {
		// Parses the stored first-page JSON and replaces a null result with an empty UserListRes;
		// the callback runs synchronously on the calling thread with code 0.
		UserListRes res = com.cn21.android.news.utils.JsonUtil.fromJson(
				com.cn21.android.news.utils.PrefsHelper.getString("KEY_PAST_FAMOUS_JSON_DATA", ""), UserListRes.class);
		callback.onResult(res != null ? res : new UserListRes(), 0);
	}

	public UserManager(Context context, String openId) {
		this.context = context;
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setListener(UserLoadListener listener) {
		this.listener = listener;
	}

	public void loadUser() {
		if (listener != null) {
			listener.onLoadStart();
		}
		requestUser(new UserEntityCallback() {
			@Override
			public void onResult(UserEntity user) {
				if (listener == null) {
					return;
				}
				if (user != null) {
					listener.onLoaded(user);
				} else {
					listener.onLoadFailed();
				}
			}
		});
	}

	/**
	 * 重新请求用户；请求失败时回调原来的 user
	 */
	public void reloadUser(final UserEntity user, final UserEntityCallback callback) {
		requestUser(new UserEntityCallback() {
			@Override
			public void onResult(UserEntity res) {
				// A failed or empty reload yields the user passed in, so the callback gets null
				// only when that user was null.
				callback.onResult(res != null ? res : user);
			}
		});
	}

	/**
	 * 登录后用户与被查看用户的关系变了，重新加载
	 */
	public void refreshAfterLogin() {
		loadUser();
	}

	private void requestUser(final UserEntityCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		// openid is the signed-in account and targetOpenid is the viewed user; page 1 with size 1
		// asks for a single entry.
		map.put("openid", AccountUtils.getOpenId());
		map.put("targetOpenid", openId);
		map.put("pageNum", "1");
		map.put("pageSize", "1");
		RestApiClient.create().getUserList(RequestSigner.sign(context, map), new Callback<UserListRes>() {
			@Override
			public void success(UserListRes res, Response response) {
				// Anything other than a succeeded response with at least one user becomes null;
				// when there are several users, only the first is used.
				if (res != null && res.succeed() && res.users != null && res.users.size() > 0) {
					callback.onResult(res.users.get(0));
				} else {
					callback.onResult(null);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				callback.onResult(null);
			}
		});
	}

	public void follow(final FollowCallback callback) {
		// status 1 follows and 0 unfollows; the same value becomes the event's type.
		changeFollow(1, callback);
	}

	public void unfollow(final FollowCallback callback) {
		changeFollow(0, callback);
	}

	private void changeFollow(final int status, final FollowCallback callback) {
		FollowManager2.getInstance().follow(context, openId, status, "UserInfoActivity", new ApiCallback<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity entity) {
				if (entity != null && entity.succeed()) {
					FollowEvent event = new FollowEvent();
					event.userId = openId;
					event.openId = openId;
					event.openid = openId;
					event.source = "UserInfoActivity";
					event.type = status;
					// Posted before onSuccess, so bus subscribers see the change before the caller
					// does; userId, openId and openid all carry the target's openid.
					EventBusHelper.post(event);
					callback.onSuccess();
				} else {
					// A null entity gives a null msg.
					callback.onFailure(SERVER_ERROR, entity == null ? null : entity.msg);
				}
			}

			@Override
			public void onFailure() {
				callback.onFailure(NET_ERROR, null);
			}
		});
	}

	/**
	 * 特别关注（status 1）或取消特别关注（status 0）
	 */
	public void specialFollow(final UserCallback callback) {
		changeSpecialFollow(1, callback);
	}

	public void cancelSpecialFollow(final UserCallback callback) {
		changeSpecialFollow(0, callback);
	}

	private void changeSpecialFollow(final int status, final UserCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("openid", AccountUtils.getOpenId());
		map.put("targetOpenid", openId);
		map.put("status", String.valueOf(status));
		ApiClient.createService(ApiService.class).specialFollow(RequestSigner.sign(context, map))
				.enqueue(new ApiCallback<BaseEntity>() {
					@Override
					public void onSuccess(BaseEntity entity) {
						if (entity != null && entity.succeed()) {
							SpecialFollowEvent event = new SpecialFollowEvent();
							event.userId = openId;
							event.openId = openId;
							// status 1 maps to event type 3, and status 0 maps to type 4.
							event.type = status == 1 ? 3 : 4;
							EventBusHelper.post(event);
							callback.onSuccess();
						} else {
							callback.onFailure(SERVER_ERROR, entity == null ? null : entity.msg);
						}
					}

					@Override
					public void onFailure() {
						callback.onFailure(NET_ERROR, null);
					}
				});
	}
}
