/*
 * Loads the interest groups a post can be filed under for the logged-in account. It reports
 * through GroupListener: onLoading before the request, then either the group list or a failure.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.RequestParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布时可选的分组: 从服务端取兴趣分组列表, 结果交给 GroupListener。
 */
public class PublishGroupManager {

    public interface GroupListener {
        void onLoading();

        void onGroupsLoaded(List<GroupListEntity.GroupEntity> groups);

        void onLoadFailed();
    }

    private final Context context;
    private GroupListener listener;

    public PublishGroupManager(Context context) {
        this.context = context;
    }

    /**
     * Returns this, so creating the manager, setListener and loadGroups can be chained.
     */
    public PublishGroupManager setListener(GroupListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadGroups() {
        if (listener != null) {
            listener.onLoading();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", AccountUtils.getOpenId());
        // RequestParamUtils.buildParams adds the common request fields to the openid map.
        ApiClient.createService(ApiService.class).getGroupList(RequestParamUtils.buildParams(context, params))
                .enqueue(new ApiCallback<GroupListEntity>() {
                    @Override
                    public void onSuccess(GroupListEntity res) {
                        // The listener is read when the response arrives, so a listener replaced
                        // or cleared after loadGroups decides who is told.
                        if (listener == null) {
                            return;
                        }
                        // A response that arrives but is not successful is reported as
                        // onLoadFailed, the same as a failed request.
                        if (res != null && res.succeed()) {
                            listener.onGroupsLoaded(res.list);
                        } else {
                            listener.onLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });
    }
}
