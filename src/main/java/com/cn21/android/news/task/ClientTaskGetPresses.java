/*
 * Requests press data with a GET to a URL path taken from the caller's parameter map, adding a
 * parentId query parameter when one is supplied. The parsed JSON goes to one of two listener
 * types. selfGetUrl stores the parentId it appends in a field, and selfDealWithResponse later
 * passes that field to the detail-list listener. The detail listener therefore sees the requested
 * id only if the URL was built before the response is dispatched.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetPressListener;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class ClientTaskGetPresses extends ClientTaskDoGet{
    
    /**
     * Stays "-1" unless selfGetUrl finds a parentId entry, and only the detail-list listener ever
     * receives it.
     */
    private String parentId = "-1";
    
    public ClientTaskGetPresses() {
        super("GET");
    }
    
    @Override
    protected void selfDealWithResponse(InputStream in,
            NewsAppClient.Client_Error error, Object listener) {
        JsonObject jsonObj = null;
        ResponseObject responseObject = getResponseObject(in, error);
        if(responseObject != null){
            // The error parsed from the response body replaces the incoming one; when no
            // ResponseObject comes back, the incoming error is passed on unchanged.
            error = responseObject.error;
            // jsonObj stays null unless the parsed error is success, so a listener can receive a
            // null object together with a failure code.
            if(error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
                jsonObj = responseObject.jsonObj;
            }
        }
        
        if(listener != null) {
            // A listener matching neither interface gets no callback.
            if(listener instanceof ClientGetPressListener.GetPressesListener) {
                ((ClientGetPressListener.GetPressesListener)listener).onGotPressResponse(jsonObj, error);
                
            } else if(listener instanceof ClientGetPressListener.GetPressDetailListListener) {
                ((ClientGetPressListener.GetPressDetailListListener)listener).onGotPressDetailListRep(jsonObj, error, parentId);
            }
        }
    }

    @Override
    protected String selfGetUrl() {
        String url = (String) m_params.get(m_context.getString(R.string.url_param_name_url_path));
        String key = "parentId";
        Object pas = m_params.get(key);
        if (pas != null) {
            // Example: a path "/press" with parentId 5 becomes "/press?parentId=5"; the value is
            // appended as its plain string form.
            url += "?" + key + "=" + pas;
            parentId = "" + pas;
        }
        return url;
    }

    @Override
    protected List<NameValuePair> selfGetHttpBody() {
        // A GET carries no form body.
        return null;
    }
    
    @Override
    protected void httpPostSetEntity() throws UnsupportedEncodingException {
        List<NameValuePair> nameValuePairs = selfGetHttpBody();
        // selfGetHttpBody returns null here, so this branch never sets an entity.
        if(nameValuePairs != null){
            ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        }
    }

}
