/*
 * Records a vote on a comment. doGet puts the comment's reviewId and an int vote type under
 * resource-defined names and wraps them in a single-element list. It returns the task from
 * NewsAppClient.voteComment.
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

public class VoteComment extends SingletonBase {

    private Context m_Context = null;
    /**
     * Each doGet overwrites this field, but the call passes its own argument, not this field, to
     * voteComment.
     */
    private ClientGetChannelListListener m_listener = null;

    protected VoteComment() {
        super(true);
        m_Context = AppApplication.getAppContext();
    }

    private static class SingletonHolder {
        private static VoteComment instance = new VoteComment();
    }

    public static final VoteComment getInstance() {
        return SingletonHolder.instance;
    }
    
    
    public ClientTaskBase doGet(ClientGetChannelListListener m_listener, String reviewId, int type) {

        this.m_listener = m_listener;

        NewsAppClient.Params params = new NewsAppClient.Params();
        params.put(m_Context.getString(R.string.url_param_name_reviewId), reviewId);
        // type is sent as the caller's int, with no check of its value.
        params.put(m_Context.getString(R.string.url_param_name_type), type);

        List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
        ps.add(params);

        return NewsAppClient.getInstance().voteComment(ps, m_listener);
    }

}
