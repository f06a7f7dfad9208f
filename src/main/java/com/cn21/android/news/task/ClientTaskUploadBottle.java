/*
 * Declares a POST task whose hooks return null for both URL and body and ignore the response. Its
 * entity step builds a browser-compatible multipart entity as a local value without attaching it
 * to the request.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.client.NewsAppClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ClientTaskUploadBottle extends ClientTaskDoGet {

    public ClientTaskUploadBottle() {
        // Passes "POST" to the base task, as the other task classes here do.
        super("POST");
    }

    @Override
    protected void selfDealWithResponse(InputStream is, NewsAppClient.Client_Error error, Object onGetNewsListListener) {

    }

    @Override
    protected String selfGetUrl() {
        return null;
    }

    @Override
    protected List<NameValuePair> selfGetHttpBody() {
        return null;
    }

    @Override
    protected void httpPostSetEntity() throws UnsupportedEncodingException {
        // BROWSER_COMPATIBLE is the multipart mode chosen; the entity lives only inside this
        // method.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    }
}
