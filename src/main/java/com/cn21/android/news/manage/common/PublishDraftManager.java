/*
 * Stores publish editor drafts in the database through one shared instance. saveDraft runs on
 * AsyncExecutor and either updates the stored row with the same _id or inserts the entity.
 * findDraft is synchronized on the instance, so concurrent lookups run one at a time.
 */
package com.cn21.android.news.manage.common;

import android.os.Handler;
import android.os.Looper;

import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.model.PublishEditorContentEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDraftManager {
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static PublishDraftManager instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PublishDraftManager getInstance() {
        if (instance == null) {
            synchronized (PublishDraftManager.class) {
                if (instance == null) {
                    instance = new PublishDraftManager();
                }
            }
        }
        return instance;
    }

    /**
     * Matches on _id only. It returns the first row, or null when the query gives null or no rows.
     */
    public synchronized PublishEditorContentEntity findDraft(PublishEditorContentEntity draft) {
        Map<String, Object> fieldValueMap = new HashMap<>();
        fieldValueMap.put("_id", draft._id);
        List<PublishEditorContentEntity> publishEditorContentEntities
                = DbOperations.queryByFields(PublishEditorContentEntity.class, fieldValueMap);
        if (publishEditorContentEntities == null || publishEditorContentEntities.isEmpty()) {
            return null;
        } else {
            return publishEditorContentEntities.get(0);
        }
    }

    public void saveDraft(final PublishEditorContentEntity entity) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PublishEditorContentEntity exist = findDraft(entity);
                if (exist != null) {
                    // Only content and title are copied onto the stored row; all of its other
                    // fields keep their stored values.
                    exist.content = entity.content;
                    exist.title = entity.title;
                    DbOperations.update2(exist);
                } else {
                    DbOperations.insert(entity);
                }
            }
        });
    }
}
