package com.cn21.android.news.business;

import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetPressListener;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding the user's subscribed presses while they are edited, and a cache of the
 * press lists already fetched, keyed by parent id.
 */
public class GetPressSubscriptionsManager extends SingletonBase
{
	/** Subscriptions being edited; written to the database by refreshSubsList. */
	private final List<SubscriptionDetailEntity> subsList = new ArrayList<SubscriptionDetailEntity>();

	/** Press lists by parent id. */
	private final Map<String, ArrayList<SubscriptionDetailEntity>> dataMap = new HashMap<String, ArrayList<SubscriptionDetailEntity>>();

	protected GetPressSubscriptionsManager()
	{
		super(true);
	}

	public final static GetPressSubscriptionsManager getInstance()
	{
		return SingletonHolder.instance;
	}

	/**
	 * 获取媒体分类
	 */
	public ClientTaskBase doGetForPress(ClientGetPressListener.GetPressesListener listener)
	{
		return NewsAppClient.getInstance().getPresses(listener);
	}

	/**
	 * 获取某个分类下的媒体列表，结果回调时带回 parentId
	 */
	public ClientTaskBase doGetForSubscriptions(ClientGetPressListener.GetPressDetailListListener listener, String parentId)
	{
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put("parentId", parentId);
		return NewsAppClient.getInstance().getPressesSubcriptions(listener, params);
	}

	public synchronized List<SubscriptionDetailEntity> getSubsAddedList()
	{
		return subsList;
	}

	/**
	 * Replaces the edited subscriptions with a copy of the given list.
	 */
	public synchronized void setSubsList(List<SubscriptionDetailEntity> list)
	{
		subsList.clear();
		if (list != null)
			subsList.addAll(list);
	}

	public synchronized void addEntityToSubsList(SubscriptionDetailEntity entity)
	{
		if (!subsList.contains(entity))
			subsList.add(entity);
	}

	public synchronized void removeSubsListEntity(SubscriptionDetailEntity entity)
	{
		subsList.remove(entity);
	}

	/**
	 * Same listIds and title as an edited subscription (see SubscriptionDetailEntity.equals).
	 */
	public synchronized boolean isContains(SubscriptionDetailEntity entity)
	{
		return subsList.contains(entity);
	}

	public synchronized void clearCacheList()
	{
		subsList.clear();
	}

	/**
	 * Writes the edited subscriptions to the database: stored ones no longer in the list are
	 * deleted, and every listed one is inserted or updated.
	 */
	public synchronized void refreshSubsList()
	{
		SubscribeDAO dao = SubscribeDAO.getInstance();
		List<SubscriptionDetailEntity> saved = dao.getSubscriptionEntities();
		if (saved != null) {
			for (SubscriptionDetailEntity entity : saved) {
				if (!subsList.contains(entity))
					dao.deleteSubscriptionEntityById(entity.pressId);
			}
		}
		for (SubscriptionDetailEntity entity : subsList) {
			dao.InsertSubscriptionDetailEntity(entity);
		}
	}

	public synchronized ArrayList<SubscriptionDetailEntity> getSubsListFromMap(String parentId)
	{
		return dataMap.get(parentId);
	}

	public synchronized void addSubsListToMap(String parentId, ArrayList<SubscriptionDetailEntity> list)
	{
		dataMap.put(parentId, list);
	}

	public synchronized void clearDataMap()
	{
		dataMap.clear();
	}

	private static class SingletonHolder
	{
		private static GetPressSubscriptionsManager instance = new GetPressSubscriptionsManager();
	}
}
