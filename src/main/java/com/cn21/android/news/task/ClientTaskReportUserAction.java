/*
 * Builds a form-encoded POST that reports one user action and forwards the parsed JSON reply to a
 * channel-list listener. selfGetUrl supplies the report-user-action address, and httpPostSetEntity
 * attaches the fields that selfGetHttpBody collects. selfDealWithResponse then hands the result
 * on. Before the task runs, the caller must put "userActionMsg" and "stayTime" into m_params as
 * strings.
 */
package com.cn21.android.news.task;

import android.content.Context;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ClientTaskReportUserAction extends ClientTaskDoGet {

    public ClientTaskReportUserAction() {
        // Passes "POST" to the base task. httpPostSetEntity casts httpRequest to HttpPost, so the
        // request must be one by then.
        super("POST");
    }

    @Override
    protected void selfDealWithResponse(InputStream is, NewsAppClient.Client_Error error, Object onGetNewsListListener) {
        JsonObject res = null;
        // If no response object is produced, the incoming error is kept and res stays null.
        // Otherwise the parsed error replaces it, and the JSON is passed on only when that error
        // is success.
        ResponseObject rsp = getResponseObject(is, error);
        if (rsp != null) {
            error = rsp.error;
            if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS)
                res = rsp.jsonObj;
        }

        // A null listener, or one of any other type, gets no call, so the result is dropped.
        if(onGetNewsListListener != null && onGetNewsListListener instanceof ClientGetChannelListListener){
            ((ClientGetChannelListListener)onGetNewsListListener).onGetNewsListResponse(res, error);
        }
    }

    @Override
    protected String selfGetUrl() {
        return ClientUtil.getReportUserActionUrl(AppApplication.getAppContext());
    }

    @Override
    protected List<NameValuePair> selfGetHttpBody() {
        Context context = AppApplication.getAppContext();
        Preferences mPreferences = new Preferences(context);

        List<NameValuePair> params = new ArrayList<>();
        // Every field name comes from string resources. The values are the app id, the push
        // service's device id and the stored "UP_USER_ID", which falls back to the default when
        // none is saved.
        params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appId), context.getString(R.string.appId)));
        params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_serialNumber), PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext())));
        params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_userId), mPreferences.getString("UP_USER_ID", "")));
        // Both m_params values are cast to String, so storing any other type under these keys
        // throws ClassCastException here.
        params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_msg), (String) m_params.get("userActionMsg")));

        params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_stayTime), (String) m_params.get("stayTime")));

        return  params;
    }

    @Override
    protected void httpPostSetEntity() throws UnsupportedEncodingException {
        List<NameValuePair> params = selfGetHttpBody();
        // The body is logged under the base class's tag, not this class's.
        Log.d(ClientTaskDoGet.class.getSimpleName(), "HttpBody=>" + (params == null ? "null" : params.toString()));
        if (null != params) {
            // With a null body no entity is set; otherwise the pairs are sent as a UTF-8
            // url-encoded form.
            HttpPost mHttpPost = (HttpPost)httpRequest;
            mHttpPost.setEntity((new UrlEncodedFormEntity(params, "UTF-8")));
        }
    }
}
