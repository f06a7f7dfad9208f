/*
 * Sends a text entry tied to a pid and an rid, together with the saved user id, through
 * NewsAppClient.ComplanintsRepost. The holder class creates the single instance on the first
 * getInstence call, and that instance keeps the application context. doGet uses that context to
 * read Preferences and to look up each parameter name in string resources.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class ComplanintRepost extends SingletonBase {
    private Context mContext;
    private ClientGetChannelListListener m_listener = null;

    protected ComplanintRepost() {
        super(true);
        this.mContext = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static ComplanintRepost instence = new ComplanintRepost();
    }

    public static ComplanintRepost getInstence() {
        return SingletonHolder.instence;
    }

    public ClientTaskBase doGet(ClientGetChannelListListener m_listener ,int pid ,String content,int rid){
        // The field is overwritten on every call, so it only refers to the latest caller's
        // listener; the request receives the same listener directly.
        this.m_listener = m_listener;
        Preferences pref = new Preferences(mContext);
        NewsAppClient.Params params = new NewsAppClient.Params();
        // Parameter names come from string resources, so renaming a key means changing a resource
        // rather than this code.
        params.put(mContext.getString(R.string.url_param_name_pid),pid);
        // If no user id was saved, an empty string is sent in its place.
        params.put(mContext.getString(R.string.url_param_name_uid), pref.getString("UP_USER_ID", ""));
        params.put(mContext.getString(R.string.url_param_name_content),content);
        params.put(mContext.getString(R.string.url_param_name_rid),rid);
        // The source value is the same for every request built here.
        params.put("source", 5);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().ComplanintsRepost(ps, this.m_listener);
    }

}
