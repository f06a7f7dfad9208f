/*
 * Reads article-page settings from ArticleHtmlHelper and preferences, and loads the article body.
 * loadArticleDetail either parses an entity that already holds content, or first fetches the
 * content from ApiService through Retrofit. The content is then handed to ArticleHtmlHelper for
 * async parsing at the screen width. Every failure path ends in a null callback.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleContentRes;
import com.cn21.android.news.model.ArticleDetailHtmlParse;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文章详情页的设置与正文加载。
 */
public class ArticleUtils {

	/** 图片随滚动分批加载 */
	public static boolean isImageAutoLoad() {
		return ArticleHtmlHelper.isLazyLoadEnabled();
	}

	/** 有阅读模式时优先显示阅读模式 */
	public static boolean isReadModePreferred() {
		return ArticleHtmlHelper.isPrecedenceReadMode();
	}

	/** 允许下载文章图片，默认允许 */
	public static boolean isImageDownloadEnabled() {
		return PrefsHelper.getBoolean("key_is_image_download_enable", true);
	}

	/**
	 * 生成文章正文页面：已有正文时直接生成，否则先按 articleId 向服务器取文章内容。
	 * 取不到时回调参数为 null。
	 */
	public static void loadArticleDetail(final Context context, ArticleContentEntity article, String articleId,
										 final ArticleDetailCallback callback) {
		// With content present there is no network call; an entity whose content is null is
		// fetched again by articleId, and the rest of the passed entity is ignored.
		if (article != null && article.content != null) {
			parse(context, article, callback);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The request carries articleId, the account openid and the current time in milliseconds;
		// RequestParamUtils.buildParams wraps them for the call.
		params.put("articleId", articleId);
		params.put("openid", AccountUtils.getOpenId());
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		ApiClient.createService(ApiService.class)
				.getArticleContent(RequestParamUtils.buildParams(context, params))
				.enqueue(new Callback<ArticleContentRes>() {
					@Override
					public void onResponse(Call<ArticleContentRes> call, Response<ArticleContentRes> response) {
						// body is null for non-2xx responses, so HTTP errors also end in a null
						// callback.
						ArticleContentRes res = response.body();
						if (res != null && res.article != null) {
							parse(context, res.article, callback);
						} else {
							callback.onDetailParsed(null);
						}
					}

					@Override
					public void onFailure(Call<ArticleContentRes> call, Throwable t) {
						callback.onDetailParsed(null);
					}
				});
	}

	private static void parse(Context context, ArticleContentEntity article, final ArticleDetailCallback callback) {
		// The full screen width is used as the layout width of the generated page.
		ArticleHtmlHelper.parseArticleAsync(context, article, AppUtils.getScreenWidth(context),
				new ArticleHtmlHelper.ArticleParseCallback() {
					@Override
					public void onParsed(ArticleDetailHtmlParse result) {
						callback.onDetailParsed(result);
					}
				});
	}
}
