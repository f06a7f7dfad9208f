/*
 * Forwards a Retrofit result to BlackBoardSubmitActivity.onRecommendLoaded.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.model.RecommendInfoListEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我发布的文章列表请求的结果交给投稿页面；请求失败时交给它 null。
 */
class ArticleListCallback implements Callback<RecommendInfoListEntity> {

	private final BlackBoardSubmitActivity activity;

	ArticleListCallback(BlackBoardSubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Call<RecommendInfoListEntity> call, Response<RecommendInfoListEntity> response) {
		// Retrofit's body() is null for a non-2xx response, so an HTTP error reaches the page as
		// null, just like a network failure.
		activity.onRecommendLoaded(response.body());
	}

	@Override
	public void onFailure(Call<RecommendInfoListEntity> call, Throwable t) {
		activity.onRecommendLoaded(null);
	}
}
