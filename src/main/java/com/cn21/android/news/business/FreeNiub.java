/*
 * Reports a completed earning task to the server: one of four task types is mapped to a fixed
 * server task id, sent with json format and the user id stored under UP_USER_ID, and the client
 * task created for it is returned.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览赚钱功能
 */
public class FreeNiub extends SingletonBase {

	private Context m_Context = null;
	public static final int SHARE_OR_REVIEW_TASK = 1;

	public static final int WEIXIN_TASK = 2;

	public static final int CREATE_BOTTLE_TASK = 3;

	public static final int REPLY_BOTTLE_TASK = 4;

	protected FreeNiub() {
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	public static final FreeNiub getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Server ids for the four task types; doGet picks one by taskType.
	 */
	private long taskId1 = 100000105;//分享或评论任务
	
	private long taskId2 = 100000106;//微信任务
	
	private long taskId3 = 100000188;//创建漂流瓶任务
	
	private long taskId4 = 100000187;//回复漂流瓶任务
	

	/**
	 * 提交赚钱任务
	 * 
	 * @param m_listener
	 * @param taskType
	 * @return
	 */
	public ClientTaskBase doGet(
			ClientGetChannelListListener m_listener,int taskType) {
		Preferences pref = new Preferences(m_Context);
		NewsAppClient.Params params = new NewsAppClient.Params();

		long taskId;

		switch (taskType) {
		case SHARE_OR_REVIEW_TASK:
			taskId = taskId1;
			break;

		case WEIXIN_TASK:
			taskId = taskId2;
			break;

		case CREATE_BOTTLE_TASK:
			taskId = taskId3;
			break;

		case REPLY_BOTTLE_TASK:
			taskId = taskId4;
			break;

		// Any unknown task type is sent as a share-or-review task.
		default:
			taskId = taskId1;
			break;
		}
		
		params.put("taskId", taskId);
		params.put("format", "json");
		try {
			// A stored id that does not parse as a long is logged and the userId parameter is left
			// out; the request is still sent. With nothing stored, the default "0" sends userId 0.
			params.put("userId", Long.parseLong(pref.getString("UP_USER_ID", "0")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);

		return NewsAppClient.getInstance().FreeNiub(ps, m_listener);
	}

	private static class SingletonHolder {
		private static FreeNiub instance = new FreeNiub();
	}
}
