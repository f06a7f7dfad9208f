/*
 * Collects the fields of a complaint form and submits them with
 * NewsAppClient.sendComplanintContent. doGet maps each argument to its resource-defined parameter
 * name in one parameter set and wraps it in a single-element list. It stores the listener on the
 * shared instance, passes it on and returns the resulting task.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class SendComplanints extends SingletonBase {
	private ClientGetChannelListListener m_listener = null;
	/**
	 * Set when the singleton is built and reused for every lookup of parameter names.
	 */
	private Context mContext = AppApplication.getAppContext();
    protected SendComplanints() {
        super(true);
    }

    private static class SingletonHolder {
        private static SendComplanints instence = new SendComplanints();
    }

    public static SendComplanints getInstence() {
        return SingletonHolder.instence;
    }

    /**
     * The four int arguments (cid, pub, merchantid, source) are put as ints, while longitude and
     * latitude arrive as strings. Nothing is encoded or validated here, so empty or null strings
     * reach Params unchanged.
     */
    public ClientTaskBase doGet(ClientGetChannelListListener m_listener, String uid, int cid, String topic, String require,
    		String title, String picUrl, String contactperson, String contactway, int pub, String merchantname, int merchantid, String address, String longitude, String latitude, int source) {

		this.m_listener = m_listener;

        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put(mContext.getString(R.string.url_param_name_uid), uid);
        params.put(mContext.getString(R.string.url_param_name_cid), cid);
        params.put(mContext.getString(R.string.url_param_name_topic), topic);
        params.put(mContext.getString(R.string.url_param_name_require), require);
        params.put(mContext.getString(R.string.url_param_name_title), title);
        params.put(mContext.getString(R.string.url_param_name_address), address);
        params.put(mContext.getString(R.string.url_param_name_longitude), longitude);
        params.put(mContext.getString(R.string.url_param_name_latitude), latitude);
        params.put(mContext.getString(R.string.url_param_name_contactperson), contactperson);
        params.put(mContext.getString(R.string.url_param_name_contactway), contactway);
        // pub is sent under the "public" parameter name as the caller's int, with no range check.
        params.put(mContext.getString(R.string.url_param_name_public), pub);  
        params.put(mContext.getString(R.string.url_param_name_picture), picUrl);
        params.put(mContext.getString(R.string.url_param_name_merchantid), merchantid);
        params.put(mContext.getString(R.string.url_param_name_merchantname), merchantname);
        params.put(mContext.getString(R.string.url_param_name_source), source);
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);

        return NewsAppClient.getInstance().sendComplanintContent(ps, this.m_listener);
    }
}
