/*
 * Builds blackboard page requests on one ApiService. loadDetail fetches the detail with one page
 * of its articles, and loadArticles fetches a panel's list by type. Both send tpid, openid, the
 * page number and a page size of 20, build the parameters with RequestParamUtils, and answer
 * through the caller's ApiCallback.
 */
package com.cn21.android.news.manage.logic;

import android.content.Context;

import com.cn21.android.news.model.BlackBoardDetailEntityRes;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.RequestParamUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 黑板报页面的请求: 详情(含文章第一页及以后的分页)和各面板的文章列表。
 */
public class BlackBoardDataLoader {
    public static final int PAGE_SIZE = 20;

    private final Context context;
    private final String tpid;
    private final ApiService apiService;

    public BlackBoardDataLoader(Context context, String tpid) {
        this.context = context;
        this.tpid = tpid;
        // The service is created once and reused for every request from this loader.
        this.apiService = ApiClient.createService(ApiService.class);
    }

    public String getTpid() {
        return tpid;
    }

    /** 黑板报详情, pageNo 为文章列表的页码 */
    public void loadDetail(int pageNo, ApiCallback<BlackBoardDetailEntityRes> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tpid", tpid);
        params.put("openid", AccountUtils.getOpenId());
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // The caller's ApiCallback is enqueued directly, so all outcome handling is the caller's.
        apiService.getBlackBoardDetail(RequestParamUtils.buildParams(context, params)).enqueue(callback);
    }

    /** 面板的文章列表, type 为面板序号(2 投稿, 3 贡献中) */
    public void loadArticles(int type, int pageNo, ApiCallback<MainArticleListRes> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tpid", tpid);
        params.put("openid", AccountUtils.getOpenId());
        // type is sent as given and is not checked against the panel numbers.
        params.put("type", String.valueOf(type));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        apiService.getTopicArticleList(RequestParamUtils.buildParams(context, params)).enqueue(callback);
    }
}
