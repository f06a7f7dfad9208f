/*
 * Fetches tags for publishing through the given ApiService and reports each reply to a listener
 * via TagCallback. Recommended tags go to recommendListener with page 1. Keyword search keeps the
 * keyword, page counter and current Call as state. search must therefore run before loadNextPage,
 * and each loadNextPage asks for the following page of the last keyword.
 */
package com.cn21.android.news.manage.request;

import android.content.Context;

import com.cn21.android.news.model.TagListRes;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.RequestParamUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 发布时的标签: 按文章地址取推荐标签, 按关键词分页搜标签(每页 20)。
 * 新的搜索会取消还没回来的上一次搜索。
 */
public class LabelLoader {
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final ApiService apiService;
    private LabelLoadListener recommendListener;
    private LabelLoadListener searchListener;
    private String keyword;
    private int pageNo = 0;
    /**
     * Holds only the most recent page request; search cancels this one, not earlier pages it has
     * already replaced.
     */
    private Call<TagListRes> searchCall;

    public LabelLoader(Context context, ApiService apiService) {
        this.context = context;
        this.apiService = apiService;
    }

    public void setRecommendListener(LabelLoadListener listener) {
        this.recommendListener = listener;
    }

    public void setSearchListener(LabelLoadListener listener) {
        this.searchListener = listener;
    }

    public void loadRecommendTags(String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("url", url == null ? "" : url);
        apiService.getRecommendTags(RequestParamUtils.buildParams(context, params))
                .enqueue(new TagCallback(recommendListener, 1));
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Reset to 0 so that the loadNextPage below asks for page 1.
        this.pageNo = 0;
        if (searchCall != null) {
            searchCall.cancel();
        }
        loadNextPage();
    }

    public void loadNextPage() {
        // Incremented first, so pages are 1-based: search("a") followed by two loadNextPage calls
        // requests pages 1, 2 and 3.
        pageNo++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("keyword", keyword);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        searchCall = apiService.searchTags(RequestParamUtils.buildParams(context, params));
        // The listener and page are captured now, so swapping the listener later does not redirect
        // replies already in flight.
        searchCall.enqueue(new TagCallback(searchListener, pageNo));
    }

    private static class TagCallback extends ApiCallback<TagListRes> {
        private final LabelLoadListener listener;
        private final int from;

        TagCallback(LabelLoadListener listener, int from) {
            this.listener = listener;
            this.from = from;
        }

        @Override
        public void onSuccess(TagListRes res) {
            if (listener == null) {
                return;
            }
            // A null reply or a non-zero ret is an error; a successful reply with a null or empty
            // tagList counts as empty, not as an error.
            if (res == null || !res.succeed()) {
                listener.onError(from);
            } else if (res.tagList == null || res.tagList.isEmpty()) {
                listener.onEmpty(from);
            } else {
                listener.onSuccess(res.tagList, from);
            }
        }

        @Override
        public void onFailure(Call<TagListRes> call, Throwable t) {
            // A call cancelled by a newer search is dropped here instead of going to ApiCallback's
            // failure handling.
            if (!call.isCanceled()) {
                super.onFailure(call, t);
            }
        }

        @Override
        public void onFailure() {
            if (listener != null) {
                listener.onError(from);
            }
        }
    }
}
