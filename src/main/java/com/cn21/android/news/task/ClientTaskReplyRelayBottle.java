/*
 * POSTs reply parameters for a relayed bottle to a caller-supplied URL path and reports the parsed
 * JSON to a ClientGetChannelListListener. The parameters come from m_params under the channels
 * resource key and are turned into pairs by ClientUtil. httpPostSetEntity encodes those pairs as a
 * UTF-8 form. If the body's error code is not success, the listener receives null JSON with that
 * error.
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

public class ClientTaskReplyRelayBottle extends ClientTaskDoGet{

    public ClientTaskReplyRelayBottle(){
        super("POST");
    }

    @Override
     protected String selfGetUrl() {
         // The path is used without any query string added.
         String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
 
         Log.d("ClientTaskReplyRelayBottle", "url:"+url);
 
         return url;
     }

    @Override
     protected List<NameValuePair> selfGetHttpBody() {
         Context c = AppApplication.getAppContext();
         
         @SuppressWarnings("unchecked")
         List<NewsAppClient.Params> replyRelayBottles = (List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
         // Replaced immediately by the list ClientUtil builds.
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
         nameValuePairs = ClientUtil.getNameValuePairFromParams2(c, replyRelayBottles);
         
         return nameValuePairs;
     }

    @Override
     protected void httpPostSetEntity() throws UnsupportedEncodingException {
         List<NameValuePair> nameValuePairs = selfGetHttpBody();
         String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
         // Logs the outgoing pairs, or "null" when the list is missing.
         Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
         // A null list leaves the POST without an entity.
         if(nameValuePairs != null){
             ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
         }
     }

    @Override
     public void selfDealWithResponse(InputStream in,
             NewsAppClient.Client_Error error, Object listener) {
         JsonObject jsonObj = null;
         ResponseObject responseObject = getResponseObject(in, error);
         if(responseObject != null){
             // Once the body is parsed, its error code takes over from the transport error.
             error = responseObject.error;
             if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
                 // JSON is copied only on success; any other code leaves it null.
                 jsonObj = responseObject.jsonObj;
             }
         }
         
         if(listener != null){
             // Only a ClientGetChannelListListener is called back; other types are ignored.
             if (listener instanceof ClientGetChannelListListener) {
                 ((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
             }
         }
     }
}
