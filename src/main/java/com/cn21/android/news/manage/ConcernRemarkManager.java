/*
 * Keeps an openid-to-remark map for followed users, loaded lazily from the database and replaced
 * whole when the server sends a new list. fetchConcernRemarks sends the stored checksum; a
 * successful reply with a list is written to the database and the map on a new thread, together
 * with the new checksum. Readers get the map through the synchronized getRemarks. A save swaps in
 * a new map rather than editing the old one, so a reader iterating the old map is not disturbed.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.model.ConcernRemarkEntity;
import com.cn21.android.news.model.ConcernRemarkListRes;
import com.cn21.android.news.model.MessageEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注用户的备注名：从服务器同步到本地数据库，并填到消息的发送人上。
 * 服务器按 checksum 判断备注是否变化，checksum 不变时不下发列表。
 */
public class ConcernRemarkManager {

    private static ConcernRemarkManager instance;

    /** openid -> 备注名，null 表示尚未从数据库读取 */
    private Map<String, String> remarks;

    private ConcernRemarkManager() {
    }

    public static synchronized ConcernRemarkManager getInstance() {
        if (instance == null) {
            instance = new ConcernRemarkManager();
        }
        return instance;
    }

    private synchronized Map<String, String> getRemarks() {
        if (remarks == null) {
            remarks = new HashMap<>();
            // The first call reads the whole remark table on the calling thread.
            List<ConcernRemarkEntity> list = DbOperations.queryAll(ConcernRemarkEntity.class);
            if (list != null) {
                for (ConcernRemarkEntity entity : list) {
                    // A duplicate openid keeps the remark from the last row.
                    remarks.put(entity.openid, entity.remarkName);
                }
            }
        }
        return remarks;
    }

    /**
     * 同步备注名。列表有变化时整表替换并保存新的 checksum。
     */
    public void fetchConcernRemarks(Context context) {
        String openId = UserInfoUtil.getOpenId();
        // With no logged-in user there is nothing to sync.
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("checksum", UserInfoUtil.getCheckSum());
        ApiClient.createService(ApiService.class).getConcernRemarkList(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<ConcernRemarkListRes>() {
                    @Override
                    public void onResponse(final ConcernRemarkListRes res) {
                        // Without a list, the local remarks and the stored checksum stay as they
                        // are.
                        if (res == null || !res.succeed() || res.list == null) {
                            return;
                        }
                        // Database writes run off the thread that delivers the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveRemarks(res);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    private synchronized void saveRemarks(ConcernRemarkListRes res) {
        // Delete and inserts run under this object's lock, so getRemarks cannot rebuild the map
        // from a half-written table in the meantime.
        DbOperations.deleteAll(ConcernRemarkEntity.class);
        Map<String, String> map = new HashMap<>();
        for (ConcernRemarkEntity entity : res.list) {
            DbOperations.insert(entity);
            map.put(entity.openid, entity.remarkName);
        }
        // Assigned after all inserts, so readers see either the old map or the complete new one.
        remarks = map;
        // Saved last, so if an insert throws, the old checksum is kept and the next sync asks for
        // the list again.
        UserInfoUtil.saveCheckSum(res.checksum);
    }

    /**
     * 关注用户的备注名，没有备注时为 null
     */
    public String getRemarkName(String openid) {
        return getRemarks().get(openid);
    }

    /**
     * 为有备注的发送人填上备注名
     */
    public void fillNicknames(List<MessageEntity> msgs) {
        if (msgs == null) {
            return;
        }
        Map<String, String> map = getRemarks();
        for (MessageEntity msg : msgs) {
            String remark = map.get(msg.fromOpenid);
            // Empty remarks are skipped, so a message keeps any remarkName it already had.
            if (!TextUtils.isEmpty(remark)) {
                msg.remarkName = remark;
            }
        }
    }
}
