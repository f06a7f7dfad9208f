/*
 * Pages through a followers or following list and keeps every user loaded so far in one list. page
 * holds the next page to fetch: load and loadPage request it, while setPage moves it and loads at
 * once. onLoadStart fires before each request. Each response then fails, reports an empty page, or
 * adds its users and moves page on by one.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 按页加载关注 / 粉丝列表。第 1 页替换已加载的数据，之后的页追加在后面；
 * 回调给出的是目前已加载的全部用户。
 */
public class FriendsListLoader {

    public static final int PAGE_SIZE = 20;

    public interface FriendsListCallback {

        void onPageLoaded(ArrayList<FriendsInfoListEntity.UserItem> items, int page, int totalPage, int total);

        void onLoadStart(int index);

        void onLoadFailed(int index);

        void onLoadEmpty(int index);
    }

    private Context context;
    private String openId;
    private String targetOpenId;
    private int listType;
    /** 下一次要加载的页码 */
    private int page = 1;
    /**
     * The loader owns this list and hands the same object to onPageLoaded, so later loads keep
     * changing the list the callback received.
     */
    private final ArrayList<FriendsInfoListEntity.UserItem> items = new ArrayList<>();
    private FriendsListCallback callback;

    /**
     * 查看他人的列表
     */
    public FriendsListLoader(Context context, int listType, String targetOpenId) {
        this.context = context;
        this.listType = listType;
        this.targetOpenId = targetOpenId;
    }

    /**
     * 查看自己的列表
     */
    public FriendsListLoader(Context context, String openId, int listType) {
        this.context = context;
        this.openId = openId;
        this.listType = listType;
    }

    public void setCallback(FriendsListCallback callback) {
        this.callback = callback;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 回到第 page 页并加载它（setPage(1) 即重新载入第一页）
     */
    public void setPage(int page) {
        this.page = page;
        loadPage();
    }

    public void load() {
        loadPage();
    }

    /**
     * 加载下一页
     */
    public void loadPage() {
        // Captured so the callbacks report the page that was requested, even if page changes
        // before the response.
        final int pageNum = page;
        if (callback != null) {
            callback.onLoadStart(pageNum);
        }
        Map<String, String> params = new HashMap<>();
        if (openId != null) {
            params.put("openid", openId);
        }
        if (targetOpenId != null) {
            params.put("targetOpenid", targetOpenId);
        }
        params.put("listType", String.valueOf(listType));
        params.put("pageNo", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        ApiClient.createService(ApiService.class).getUserList(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<FriendsInfoListEntity>() {
                    @Override
                    public void onResponse(FriendsInfoListEntity res) {
                        // A null or unsuccessful response leaves page and items untouched, so the
                        // next loadPage retries the same page.
                        if (res == null || !res.succeed()) {
                            if (callback != null) {
                                callback.onLoadFailed(pageNum);
                            }
                            return;
                        }
                        // An empty page 1 clears earlier data so the list shows as empty. An empty
                        // later page keeps the loaded users and does not move page on.
                        if (res.users == null || res.users.isEmpty()) {
                            if (pageNum == 1) {
                                items.clear();
                            }
                            if (callback != null) {
                                callback.onLoadEmpty(pageNum);
                            }
                            return;
                        }
                        // Example: page 1 returns 20 users, so items holds 20 and page becomes 2.
                        // Page 2 returns 5, so items holds 25 and page becomes 3. A later
                        // setPage(1) clears the list and starts over.
                        if (pageNum == 1) {
                            items.clear();
                        }
                        items.addAll(res.users);
                        page = pageNum + 1;
                        if (callback != null) {
                            // pageCount and total come straight from the server, so the caller can
                            // decide whether more pages exist.
                            callback.onPageLoaded(items, pageNum, res.pageCount, res.total);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onLoadFailed(pageNum);
                        }
                    }
                });
    }
}
