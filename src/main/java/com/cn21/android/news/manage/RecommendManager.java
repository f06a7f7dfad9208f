/*
 * Loads the first page of recommended users through the Retrofit 1 RestApiClient and keeps a flag
 * for whether a load has succeeded. It also checks two preference switches to decide whether to
 * post the event that opens the activity dialog.
 */
package com.cn21.android.news.manage;

import android.app.Activity;
import android.content.Context;

import com.cn21.android.news.material.event.BindEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页推荐用户：只加载一次，成功后 isLoaded 为 true。
 */
public class RecommendManager {
	private static RecommendManager instance;
	/**
	 * Set to true on the first successful response and never reset by this class.
	 */
	private boolean loaded = false;

	public static synchronized RecommendManager getInstance() {
		if (instance == null) {
			instance = new RecommendManager();
		}
		return instance;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadRecommendUsers(Context context, final RecommendCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		// Requests page 1 with 10 users for the logged-in account.
		map.put("pageSize", "10");
		map.put("pageNum", "1");
		map.put("openid", AccountUtils.getOpenId());
		RestApiClient.create().getUserList(RequestSigner.sign(context, map), new Callback<UserListRes>() {
			@Override
			public void success(UserListRes res, Response response) {
				if (res != null && res.succeed()) {
					loaded = true;
					callback.onSuccess(res, 0);
				} else {
					// A null body reports -1, the same code as network failures; otherwise the
					// server's ret code is passed on.
					callback.onFailed(res == null ? -1 : res.ret);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				callback.onFailed(-1);
			}
		});
	}

	/**
	 * 活动开关打开且活动弹框还没显示过时，发 type 3 的 BindEvent 让主界面弹出活动框。
	 */
	public void checkActivity(Activity activity) {
		// Both preferences default to true, so when neither has been saved the event is posted.
		if (PrefsUtils.getBoolean("key_activity_switch", true) && PrefsUtils.getBoolean("is_show_activity_first", true)) {
			BindEvent event = new BindEvent();
			event.type = 3;
			EventBusHelper.post(event);
		}
	}
}
