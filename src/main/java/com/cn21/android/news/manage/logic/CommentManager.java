/*
 * Singleton that posts comments, and replies to comments, on objects such as blackboards. Each
 * call signs openid, timestamp and objType with SignUtil2, then adds the target id and the text to
 * the returned map. It then calls onStart, enqueues the request, and maps the response to
 * onSuccess or to onFailure with a user message.
 */
package com.cn21.android.news.manage.logic;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.model.CommentEntity2;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论与回复黑板报等对象。签名只含 openid、timestamp（和 objType），内容在签名后加入。
 */
public class CommentManager {

    /**
     * Used when the request fails or when the server gives no message.
     */
    private static final String DEFAULT_FAILURE = "评论失败，请稍后重试";

    private static CommentManager instance;

    private CommentManager() {
    }

    public static synchronized CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    /**
     * @param objId   被评论对象的 id（如黑板报 id）
     * @param objType 对象类型，1 为黑板报
     */
    public void comment(Context context, String content, String objId, int objType,
                        final CommentSubmitCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        // Timestamp in milliseconds, part of the signed set.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("objType", String.valueOf(objType));
        // Signing happens before articleId and content are added, so the signature is computed
        // from the entries put so far. The later puts go into the map that SignUtil2 returned.
        params = SignUtil2.sign(context, params);
        // The object id is sent under the articleId key whatever objType is.
        params.put("articleId", objId);
        params.put("content", content);
        // onStart runs on the caller's thread before the request is enqueued.
        callback.onStart();
        ApiClient.createService(ApiService.class).addObjComment(params).enqueue(new ResponseCallback<CommentEntity2>() {
            @Override
            public void onResponse(CommentEntity2 entity) {
                if (entity != null && entity.succeed()) {
                    callback.onSuccess(entity);
                } else {
                    callback.onFailure(failureMessage(entity));
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure(DEFAULT_FAILURE);
            }
        });
    }

    /**
     * @param reviewId 被回复的评论
     */
    public void reply(Context context, String content, long reviewId, int objType,
                      final CommentReplyCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("objType", String.valueOf(objType));
        params = SignUtil2.sign(context, params);
        // reviewId names the comment being replied to; unlike comment, no object id is sent.
        params.put("reviewId", String.valueOf(reviewId));
        params.put("content", content);
        callback.onStart();
        ApiClient.createService(ApiService.class).replyObjComment(params).enqueue(new ResponseCallback<CommentEntity2>() {
            @Override
            public void onResponse(CommentEntity2 entity) {
                if (entity != null && entity.succeed()) {
                    callback.onSuccess(entity);
                } else {
                    callback.onFailure(failureMessage(entity));
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure(DEFAULT_FAILURE);
            }
        });
    }

    private static String failureMessage(CommentEntity2 entity) {
        // The server msg is used when the entity exists and msg is non-empty. A null entity or an
        // empty msg falls back to DEFAULT_FAILURE.
        return entity != null && !TextUtils.isEmpty(entity.msg) ? entity.msg : DEFAULT_FAILURE;
    }
}
