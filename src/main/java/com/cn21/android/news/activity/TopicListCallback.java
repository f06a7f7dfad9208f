/*
 * Passes the outcome of the Retrofit topic list request to PublishSelectBlackBoardActivity.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.model.GroupTopicListRes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 黑板报列表请求的结果交给选择黑板报页面。
 */
class TopicListCallback implements Callback<GroupTopicListRes> {

	private final PublishSelectBlackBoardActivity activity;

	TopicListCallback(PublishSelectBlackBoardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Call<GroupTopicListRes> call, Response<GroupTopicListRes> response) {
		// Retrofit calls onResponse for any HTTP status, so body() can be null on an error reply
		// and is passed on as it is. onFailure covers only network or conversion errors.
		activity.onTopicsLoaded(response.body());
	}

	@Override
	public void onFailure(Call<GroupTopicListRes> call, Throwable t) {
		activity.onTopicsFailed();
	}
}
