/*
 * POSTs a parameter list to a caller-supplied URL path for the user's bottle list and passes the
 * parsed JSON to a ClientGetChannelListListener. The parameters are read from m_params under the
 * channels resource key and converted to pairs by ClientUtil. httpPostSetEntity then encodes them
 * as a UTF-8 form. The response is handled like the other list tasks: the parsed error wins, and
 * JSON is passed on only on success.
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

public class ClientTaskMyBottleList extends ClientTaskDoGet{
    
    public ClientTaskMyBottleList(){
        super("POST");
    }

    @Override
     protected String selfGetUrl() {
         // The path is returned as given, and the log tag is "ClientTaskGetComplanints".
         String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
 
         Log.d("ClientTaskGetComplanints", "url:"+url);
 
         return url;
     }

    @Override
     protected List<NameValuePair> selfGetHttpBody() {
         Context c = AppApplication.getAppContext();
         
         @SuppressWarnings("unchecked")
         List<NewsAppClient.Params> complaints = (List<NewsAppClient.Params>) m_params.get(m_context.getString(R.string.url_param_name_channels));
         // Overwritten on the next line by ClientUtil's list.
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
         nameValuePairs = ClientUtil.getNameValuePairFromParams2(c, complaints);
         
         return nameValuePairs;
     }

    @Override
     protected void httpPostSetEntity() throws UnsupportedEncodingException {
         List<NameValuePair> nameValuePairs = selfGetHttpBody();
         String nvpNullTag = nameValuePairs==null?"null":nameValuePairs.toString();
         // Logs the pairs, or "null" if ClientUtil returned none.
         Log.d("ClientTaskDoGet","HttpBody=>"+nvpNullTag);
         // Without pairs, the POST is sent with no entity.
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
             // A parsed error replaces the incoming one; a null ResponseObject keeps the incoming
             // error.
             error = responseObject.error;
             // jsonObj is set only for a success code.
             if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
                 jsonObj = responseObject.jsonObj;
             }
         }
         
         if(listener != null){
             // A listener of any other type is not called.
             if (listener instanceof ClientGetChannelListListener) {
                 ((ClientGetChannelListListener) listener).onGetNewsListResponse(jsonObj, error);
             }
         }
     }
}
