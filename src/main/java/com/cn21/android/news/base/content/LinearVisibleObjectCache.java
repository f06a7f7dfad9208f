/*
 * Caches objects by key for a scrolling list, ranking them by how far they are from the visible
 * center. put marks each entry with mCenter, get marks it again, and setCenterVisible moves the
 * center. Once put makes the size exceed capacity, it calls prune, which sorts all entries
 * farthest-first and drops mPruneCount of them. Callers should call setCenterVisible as the list
 * scrolls; otherwise every entry has distance zero and prune drops the oldest inserted entries
 * first.
 */
package com.cn21.android.news.base.content;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表可见区附近的对象缓存：每个对象记下放入或最近取用时可见区中心的位置；超出容量时修剪，
 * 一次去掉离当前中心最远的 pruneCount 个。
 */
public class LinearVisibleObjectCache<K, O> implements ObjectCache<K, O> {

	/**
	 * position is the center at the time of the last put or get, not the entry's own index in the
	 * list.
	 */
	private static class Item<O> {
		O object;
		int position;

		Item(O object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	private final int mCapacity;
	private final int mPruneCount;
	private final LinkedHashMap<K, Item<O>> mItems = new LinkedHashMap<K, Item<O>>();
	private int mCenter = 0;

	public LinearVisibleObjectCache(int capacity, int pruneCount) {
		mCapacity = capacity;
		// At least one entry is removed per prune, so a put that goes over capacity always lowers
		// the size again.
		mPruneCount = Math.max(1, pruneCount);
	}

	/** 可见区中心的位置 */
	public void setCenterVisible(int center) {
		mCenter = center;
	}

	@Override
	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	@Override
	public boolean contains(K key) {
		return mItems.containsKey(key);
	}

	@Override
	public O get(K key) {
		Item<O> item = mItems.get(key);
		if (item == null) {
			return null;
		}
		// Reading an entry marks it as near the current center, which protects it in the next
		// prune.
		item.position = mCenter;
		return item.object;
	}

	@Override
	public O remove(K key) {
		Item<O> item = mItems.remove(key);
		return item == null ? null : item.object;
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public boolean put(K key, O object) {
		// An existing key is neither replaced nor marked again.
		if (mItems.containsKey(key)) {
			return false;
		}
		mItems.put(key, new Item<O>(object, mCenter));
		if (mItems.size() > mCapacity) {
			prune();
		}
		return true;
	}

	@Override
	public List<Map.Entry<K, O>> getEntries() {
		List<Map.Entry<K, O>> entries = new ArrayList<Map.Entry<K, O>>();
		for (Map.Entry<K, Item<O>> entry : mItems.entrySet()) {
			entries.add(new AbstractMap.SimpleEntry<K, O>(entry.getKey(), entry.getValue().object));
		}
		return entries;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public int capacity() {
		return mCapacity;
	}

	@Override
	public int prune() {
		List<Map.Entry<K, Item<O>>> entries = new ArrayList<Map.Entry<K, Item<O>>>(mItems.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, Item<O>>>() {
			@Override
			public int compare(Map.Entry<K, Item<O>> a, Map.Entry<K, Item<O>> b) {
				// Sorts farthest first. For example, with center 10 and entries at 2, 9 and 15,
				// the distances are 8, 1 and 5, giving the order 2, 15, 9; with pruneCount 2, the
				// entries at 2 and 15 are removed. Collections.sort is stable, so ties keep
				// insertion order.
				return Math.abs(b.getValue().position - mCenter) - Math.abs(a.getValue().position - mCenter);
			}
		});
		// The loop also stops at the list size, so a pruneCount larger than the cache simply
		// empties it.
		for (int i = 0; i < mPruneCount && i < entries.size(); i++) {
			mItems.remove(entries.get(i).getKey());
		}
		return mItems.size();
	}
}
