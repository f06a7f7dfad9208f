/*
 * Fetches the weather. It sends the city saved in Preferences, which is stored under the same
 * string as the request's parameter name. The application context is captured once in the
 * constructor and used both for that preference read and for the resource strings. Each call
 * builds a fresh single-element parameter list for NewsAppClient.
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

/**
 * Singleton fetching the weather of the last located city.
 */
public class GetWeather extends SingletonBase
{
	private Context m_Context = null;

	protected GetWeather()
	{
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	public final static GetWeather getInstance()
	{
		return SingletonHolder.instance;
	}

	public ClientTaskBase doGet(ClientGetChannelListListener listener)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		// The city saved by the location screen; it is left out when none was located yet.
		String city = new Preferences(m_Context).getString(m_Context.getString(R.string.url_param_name_city), "");
		// With no saved city, the parameter set goes out empty, not with an empty city value.
		if (city.length() > 0)
			params.put(m_Context.getString(R.string.url_param_name_city), city);

		List<NewsAppClient.Params> ps = new ArrayList<NewsAppClient.Params>();
		ps.add(params);
		// The listener receives the result through the client's task, which is returned to the
		// caller.
		return NewsAppClient.getInstance().getWeather(ps, listener);
	}

	private static class SingletonHolder
	{
		private static GetWeather instance = new GetWeather();
	}
}
