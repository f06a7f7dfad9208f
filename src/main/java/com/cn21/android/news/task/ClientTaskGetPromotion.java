/*
 * Fetches promotion data by POSTing the app id, user serial number and channel name as a UTF-8
 * form to the promotion URL that ClientUtil supplies. The parsed JSON and the final error go to a
 * ClientGetPromotionListener. selfGetUrl and httpPostSetEntity build the request, and
 * httpPostSetEntity pulls its pairs from selfGetHttpBody. selfDealWithResponse logs each stage of
 * handling the result and then dispatches it.
 */
package com.cn21.android.news.task;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetPromotionListener;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ClientTaskGetPromotion extends ClientTaskDoGet{
    
    public ClientTaskGetPromotion() {
        super("POST");
    }
    
    @Override
    protected void selfDealWithResponse(InputStream in,
            NewsAppClient.Client_Error error, Object listener) {
        // Logs the incoming transport error before it can be replaced by the error parsed from the
        // body.
        Log.d("ClientTaskGetPromotion", error+"");
        JsonObject jsonObj = null;
        ResponseObject responseObject = getResponseObject(in, error);
        if(responseObject != null){
            // When a ResponseObject is produced, its error overrides the one passed in, even if
            // the transport reported success.
            error = responseObject.error;
            // Only a success code copies the JSON; on any other code the listener receives null.
            if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
                Log.d("ClientTaskGetPromotion", "返回数据不为空，错误码成功");
                jsonObj = responseObject.jsonObj;
            }
        }
        
        if(listener != null){
            // Listeners of any other type are ignored without a callback.
            if (listener instanceof ClientGetPromotionListener) {
                Log.d("ClientTaskGetPromotion", "返回监听器不为空：" + listener);
                ((ClientGetPromotionListener)listener).onGetPromotionResponse(jsonObj,error);
            }
        }
    }
    
    @Override
    protected String selfGetUrl() {
        return ClientUtil.getPromotionUrl(m_context);
    }

    @Override
    protected List<NameValuePair> selfGetHttpBody() {
        // Reads the application-wide context rather than m_context. The appId and channel
        // parameter names come from string resources, while "userSerialNum" is written as a
        // literal.
        Context context = AppApplication.getAppContext();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.url_param_name_appId),String.valueOf(AppApplication.getAppId())));
        nameValuePairs.add(new BasicNameValuePair("userSerialNum", AppApplication.getUserSerialNum()));
        nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.url_param_name_channelName),AppApplication.getChannelName()));
        
        return nameValuePairs;
    }
    
    @Override
    protected void httpPostSetEntity() throws UnsupportedEncodingException {
        List<NameValuePair> nameValuePairs = selfGetHttpBody();
        // The ternary keeps the log line from calling toString on a null list; this class always
        // returns a list, so it logs the pairs.
        String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
        Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
        if(nameValuePairs != null){
            ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        }
    }
}
