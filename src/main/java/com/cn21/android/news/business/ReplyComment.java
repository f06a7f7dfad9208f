/*
 * Builds and submits a reply to an existing comment, identified by reviewId. The request carries
 * the reply text, fixed source, mode and device values from string resources, the saved access
 * token and the share list. CreditsManager appends its "review_common" fields, and an account-type
 * check may add a token type. The single parameter set then goes to NewsAppClient.replyComment. It
 * has the same shape as PostComment's request, with reviewId in place of the content URL.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.utils.SingletonBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReplyComment extends SingletonBase {

    private Context m_Context = null;
    /**
     * Each doGet sets this field, but the call passes its own argument, not this field, to
     * replyComment.
     */
    private ClientGetChannelListListener m_listener = null;

    protected ReplyComment() {
        super(true);
        m_Context = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static ReplyComment instance = new ReplyComment();
    }

    public static final ReplyComment getInstance() {
        return SingletonHolder.instance;
    }
    
    
    
    public ClientTaskBase doGet(ClientGetChannelListListener m_listener, String reviewId, String content, String shareList) {
        
        Preferences pref = new Preferences(m_Context);

        this.m_listener = m_listener;
        
        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put(m_Context.getString(R.string.url_param_name_reviewId), reviewId);
        params.put(m_Context.getString(R.string.url_param_name_reviewFrom), m_Context.getString(R.string.reviewFrom));
        params.put(m_Context.getString(R.string.url_param_name_visitMode), m_Context.getString(R.string.visitMode));
        // The text is URL-encoded with the platform default charset. A null content throws
        // NullPointerException from URLEncoder.encode.
        params.put(m_Context.getString(R.string.url_param_name_content), URLEncoder.encode(content));
        params.put(m_Context.getString(R.string.url_param_name_deviceType), m_Context.getString(R.string.deviceType));
        params.put(m_Context.getString(R.string.url_param_name_accessToken), pref.getString("UP_ACCESSTOKEN", ""));
        params.put(m_Context.getString(R.string.url_param_name_weibo), shareList);
        CreditsManager.addParams("review_common", params);
        // Unlike PostComment, this check runs after CreditsManager.addParams. tokenType "ZY" is
        // added only for stored account type 189, and any other value leaves it out.
        int type = PreferencesUtil.getInt("UP_ACCOUNT_TPYE");
        if (type == 189) {
            params.put(m_Context.getString(R.string.url_param_name_tokenType), "ZY");
        }

        
        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);

        return NewsAppClient.getInstance().replyComment(ps, m_listener);
        
    }
}
