/*
 * Handles following users in two ways. The shared instance from getInstance passes follow and
 * unfollow requests to FollowManager2 and turns its ApiCallback results into either a
 * ResponseCallback or a Retrofit 1 Callback. Instances built with a context and a list type page
 * through a user list with getUserList. Between calls they keep the last loaded page and a loading
 * flag. load, loadMore and reload all go through reload, and results reach the FollowListener set
 * beforehand.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 关注管理：单例负责关注 / 取消关注；实例按页加载关注、粉丝列表。
 */
public class FollowManager {

    /** 每页条数 */
    public static final int PAGE_SIZE = 20;

    /**
     * Created lazily by getInstance with the no-argument constructor, so its list fields stay
     * unset and it serves only the follow methods.
     */
    private static FollowManager instance;

    public static synchronized FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }
        return instance;
    }

    private FollowManager() {
    }

    /**
     * 关注 / 取消关注，结果以 ResponseCallback 回调
     *
     * @param status   1 关注，0 取消关注
     * @param fromType 关注来源
     */
    public void followUser(Context context, String targetOpenId, int status, String requestTag, int fromType,
                           final ResponseCallback<BaseEntity> callback) {
        // Passes fromType through the package-level overload of FollowManager2.follow, which adds
        // it to the request only when it is 0 or more.
        FollowManager2.getInstance().follow(context, targetOpenId, status, requestTag, fromType, new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                callback.onResponse(entity);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * 关注 / 取消关注，结果以 Retrofit 1 的 Callback 回调
     */
    public void follow(Context context, final String targetOpenId, int status, String requestTag,
                       final retrofit.Callback callback) {
        FollowManager2.getInstance().follow(context, targetOpenId, status, requestTag, new ApiCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // No raw HTTP response is available here, so success receives null as the
                // Response.
                callback.success(entity, null);
            }

            @Override
            public void onFailure() {
                // Retrofit 1 expects a RetrofitError, so the target openid fills its url slot and
                // the cause only says that the follow failed.
                callback.failure(RetrofitError.unexpectedError(targetOpenId, new IllegalStateException("follow failed")));
            }
        });
    }

    // ---------------- 列表加载 ----------------

    /**
     * 列表加载回调
     */
    public interface FollowListener {

        void onLoadStart(int page);

        /**
         * @param res  服务器返回的列表（可能未成功，需判断 succeed()）
         * @param page 本次加载的页码
         */
        void onLoaded(FriendsInfoListEntity res, int page);

        void onLoadFailed(int page);
    }

    private Context context;
    private String openId;
    private String targetOpenId;
    private int listType;
    /**
     * Last page that loaded successfully; loadMore asks for the page after it.
     */
    private int page = 1;
    /**
     * Set while a request is in flight; reload ignores calls until the response or the failure
     * clears it.
     */
    private boolean loading;
    private FollowListener listener;

    /**
     * 查看他人的列表
     */
    public FollowManager(Context context, int listType, String targetOpenId) {
        this.context = context;
        this.listType = listType;
        this.targetOpenId = targetOpenId;
    }

    /**
     * 查看自己的列表
     */
    public FollowManager(Context context, String openId, int listType) {
        this.context = context;
        this.openId = openId;
        this.listType = listType;
    }

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 加载第一页
     */
    public void load() {
        reload(1);
    }

    /**
     * 加载下一页
     */
    public void loadMore() {
        // Example: after page 3 has loaded, this requests page 4. If page 4 fails, page stays 3,
        // so the next loadMore asks for page 4 again.
        reload(page + 1);
    }

    /**
     * 从指定页加载
     */
    public void reload(final int pageNum) {
        // A call made while another request is pending is dropped with no listener callback, so it
        // does not change page either.
        if (loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadStart(pageNum);
        }
        Map<String, String> params = new HashMap<>();
        // openid and targetOpenid are sent only when set, so the own-list constructor and the
        // other-user constructor each produce their own parameter set.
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
                        // Cleared before the listener is told, so the listener can start the next
                        // load from inside onLoaded.
                        loading = false;
                        // 仅在成功时前进页码
                        if (res != null && res.succeed()) {
                            page = pageNum;
                        }
                        if (listener != null) {
                            // Called even when res is null or unsuccessful, so the listener has to
                            // check succeed() itself.
                            listener.onLoaded(res, pageNum);
                        }
                    }

                    @Override
                    public void onFailure() {
                        loading = false;
                        if (listener != null) {
                            listener.onLoadFailed(pageNum);
                        }
                    }
                });
    }
}
