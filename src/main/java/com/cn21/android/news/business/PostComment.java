/*
 * Builds the parameters for posting a comment on a piece of content and hands them to
 * NewsAppClient. doGet combines the caller's content URL, text and share list with fixed values
 * from string resources, the saved access token and an optional token type. CreditsManager then
 * appends its "review_common" fields, and the single parameter set goes to postComment in a
 * one-element list.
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

public class PostComment extends SingletonBase {

    private Context m_Context = null;

    protected PostComment() {
        super(true);
        m_Context = AppApplication.getAppContext();
    }

    /**
     * The instance is built the first time getInstance reads this holder, and JVM class
     * initialisation runs that construction once.
     */
    private static class SingletonHolder {
        private static PostComment instance = new PostComment();
    }

    public static final PostComment getInstance() {
        return SingletonHolder.instance;
    }


    public ClientTaskBase doGet(ClientGetChannelListListener m_listener, String contentUrl, String content, String shareList) {

        Preferences pref = new Preferences(m_Context);

        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put(m_Context.getString(R.string.url_param_name_contentUrl), contentUrl);
        // The comment text is URL-encoded with the platform default charset, while the other
        // values go in as they are. A null content makes URLEncoder.encode throw
        // NullPointerException.
        params.put(m_Context.getString(R.string.url_param_name_content), URLEncoder.encode(content));
        params.put(m_Context.getString(R.string.url_param_name_reviewFrom), m_Context.getString(R.string.reviewFrom));
        params.put(m_Context.getString(R.string.url_param_name_visitMode), m_Context.getString(R.string.visitMode));
        params.put(m_Context.getString(R.string.url_param_name_deviceType), m_Context.getString(R.string.deviceType));
        // When no token is saved, an empty string is sent rather than the parameter being left
        // out.
        params.put(m_Context.getString(R.string.url_param_name_accessToken), pref.getString("UP_ACCESSTOKEN", ""));
        params.put(m_Context.getString(R.string.url_param_name_weibo), shareList);
        int type = PreferencesUtil.getInt("UP_ACCOUNT_TPYE");
        // tokenType "ZY" is added only when the stored account type is 189; any other value sends
        // no tokenType.
        if (type == 189) {
            params.put(m_Context.getString(R.string.url_param_name_tokenType), "ZY");
        }

        CreditsManager.addParams("review_common", params);

        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);

        return NewsAppClient.getInstance().postComment(ps, m_listener);

    }
}
