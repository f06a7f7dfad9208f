/*
 * Posts a caller-built set of fields to a caller-given URL and reports the JSON reply to a
 * channel-list listener. The URL comes from m_params under the key named by
 * url_param_name_url_path. The fields come from a list of NewsAppClient.Params under the key named
 * by url_param_name_channels. httpPostSetEntity converts them through ClientUtil and encodes them
 * as UTF-8 form data.
 */
package com.cn21.android.news.task;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskUpdateUserStatus extends ClientTaskDoGet {

    public ClientTaskUpdateUserStatus() {
        super("POST");
    }

    @Override
    protected String selfGetUrl() {
        // The lookup key is resolved through m_context; a missing entry makes the URL null.
        String uRl =  (String)m_params.get(m_context.getString(R.string.url_param_name_url_path));
        // The log tag is the literal "ClientTaskSyncUserInfo", not this class's name.
        Log.d("ClientTaskSyncUserInfo", "url:"  + uRl);
        return uRl;
    }

    @Override
    protected List<NameValuePair> selfGetHttpBody() {
        Context context = AppApplication.getAppContext();
        // Unchecked cast: the m_params entry has to be a List of NewsAppClient.Params.
        List<NewsAppClient.Params> paramList = (List<NewsAppClient.Params>)m_params.get(m_context.getString(R.string.url_param_name_channels));
        List<NameValuePair> parameters = new ArrayList<>();
        parameters = ClientUtil.getNameValuePairFromParams2(context, paramList);
        return parameters;
    }

    @Override
    public void selfDealWithResponse(InputStream is, NewsAppClient.Client_Error error, Object onGetNewsListListener) {
        JsonObject res = null;
        // A missing response object keeps the passed-in error and null JSON. A present one
        // supplies the error, and its JSON is forwarded only on success.
        ResponseObject rsp = getResponseObject(is, error);
        if (rsp != null) {
            error = rsp.error;
            if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS)
                res = rsp.jsonObj;
        }

        // Only a ClientGetChannelListListener receives the result.
        if(onGetNewsListListener != null && onGetNewsListListener instanceof ClientGetChannelListListener){
            ((ClientGetChannelListListener)onGetNewsListListener).onGetNewsListResponse(res, error);
        }
    }

    @Override
    protected void httpPostSetEntity() throws UnsupportedEncodingException {
        List<NameValuePair> params = selfGetHttpBody();
        Log.d(ClientTaskDoGet.class.getSimpleName(), "HttpBody=>" + (params == null ? "null" : params.toString()));
        // A null pair list sends the POST with no entity.
        if (null != params) {
            HttpPost mHttpPost = (HttpPost)httpRequest;
            mHttpPost.setEntity((new UrlEncodedFormEntity(params, "UTF-8")));
        }
    }
}
