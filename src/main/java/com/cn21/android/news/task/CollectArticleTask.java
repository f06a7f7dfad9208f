/*
 * Adds or removes an article in the user's server-side favourites on a background thread and
 * reports the outcome through TaskCallBack. execute takes three arguments: an Integer operation
 * type (TYPE_ADD or TYPE_DEL), a String, and the user id. The String is the article id for an add
 * or the favourite id for a delete. Both operations send a GET with the device id, the user id and
 * that id, then parse the JSON reply. A successful add also records the returned favId locally
 * through CollectArticleDAO.
 */
package com.cn21.android.news.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.dao.CollectArticleDAO;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectArticleTask extends AsyncTask<Object, Void, Object> {

    private static final String TAG = CollectArticleTask.class.getSimpleName();

    public static final int TYPE_ADD = 1;
    public static final int TYPE_DEL = 2;

    private Context context;
    /**
     * Called from the response handlers inside doInBackground, so it runs on the worker thread,
     * not the UI thread.
     */
    private TaskCallBack taskCallBack;

    public CollectArticleTask(Context context, TaskCallBack callBack) {
        this.context = context;
        this.taskCallBack = callBack;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Without a network nothing is sent and no callback fires; the task result is always null.
        if (NetworkUtil.isNetworkAvailable(context)) {
            int operationType = (Integer) params[0];
            Map<String, String> paramsMap = new HashMap<>();
            String deviceId = PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext());
            paramsMap.put("deviceId", deviceId);
            // params[2] is converted with toString outside the try blocks, so a null user id
            // throws from doInBackground.
            paramsMap.put("userId", params[2].toString());
            // Any operation type other than TYPE_ADD or TYPE_DEL sends nothing.
            if (operationType == TYPE_ADD) {
                try {
                    // 收藏
                    String url = NetAccessor.getCollectArticleURI();
                    String articleId = (String) params[1];
                    paramsMap.put("articleId", articleId);
                    String jsonStr = HttpUtils.doGet(context, url, paramsMap);
                    handleAddCollectArticle(articleId, jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (operationType == TYPE_DEL) {
                try {
                    // 取消收藏
                    String url = NetAccessor.delUserFavUrl();
                    String favId = (String) params[1];
                    paramsMap.put("favId", favId);
                    String jsonStr = HttpUtils.doGet(context, url, paramsMap);
                    handleDelCollectArticle(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    /**
     * 解析收藏文章
     */
    private void handleAddCollectArticle(String articleId, String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int status = jsonObject.optInt("status");
                int favId = jsonObject.optInt("favId");
                // optInt gives 0 for a missing key, so a reply without status counts as success.
                // For example, {"favId":57} stores 57 in the DAO and calls back with 57, while a
                // favId of 0 updates the DAO but skips the callback.
                if (status >= 0) {
                    CollectArticleDAO.getInstance().UpdateCollectArtical(articleId, favId);
                    //-- 收藏成功的话,回调返回favId
                    if (favId > 0 && taskCallBack != null) {
                        taskCallBack.callBackResult(favId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析取消收藏文章
     * @param jsonStr 服务器返回的JSON
     */
    private void handleDelCollectArticle(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int status = jsonObject.optInt("status");
                // Unlike the add path, status must be strictly positive. {"status":1} calls back
                // with -1, while a missing or zero status gives no callback.
                if (status > 0 && taskCallBack != null) {
                    taskCallBack.callBackResult(-1); //-- 返回固定值-1
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface TaskCallBack {
        void callBackResult(Object o);
    }
}
