/*
 * Sends an id with good and bad counts and a type, together with the saved user id, through
 * NewsAppClient.ComplanintsDigg. The holder class creates the single instance on the first
 * getInstence call, and that instance keeps the application context. doGet uses that context to
 * read Preferences and to look up each parameter name in string resources. The caller's listener
 * receives the response.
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

public class ComplanintReviewDigg extends SingletonBase {
    private Context mContext;
    private ClientGetChannelListListener m_listener = null;

    protected ComplanintReviewDigg() {
        super(true);
        this.mContext = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static ComplanintReviewDigg instence = new ComplanintReviewDigg();
    }

    public static ComplanintReviewDigg getInstence() {
        return SingletonHolder.instence;
    }

    public ClientTaskBase doGet(ClientGetChannelListListener m_listener ,int id ,int good,int bad,int type){
        // Overwritten on each call, so the field only refers to the latest caller's listener; the
        // request itself receives the same listener.
        this.m_listener = m_listener;
        Preferences pref = new Preferences(mContext);
        NewsAppClient.Params params = new NewsAppClient.Params();
        // Each key name is a string resource, so changing what the server sees means editing
        // resources, not this method.
        params.put(mContext.getString(R.string.url_param_name_id), id);
        // If no user id was saved, an empty string is sent for it.
        params.put(mContext.getString(R.string.url_param_name_uid), pref.getString("UP_USER_ID", ""));
        params.put(mContext.getString(R.string.url_param_name_good), good);
        params.put(mContext.getString(R.string.url_param_name_bad), bad);
        params.put(mContext.getString(R.string.url_param_name_type),type);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);
        return NewsAppClient.getInstance().ComplanintsDigg(ps, this.m_listener);
    }
}
