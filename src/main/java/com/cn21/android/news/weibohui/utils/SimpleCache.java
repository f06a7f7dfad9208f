/*
 * Memoizes values per key behind SoftReferences, so the garbage collector may drop a value under
 * memory pressure and get rebuilds it on demand with the caller's ValueBuilder. It rests on an
 * unsynchronized HashMap with no locking.
 */
package com.cn21.android.news.weibohui.utils;

import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public class SimpleCache<K, T> {

	private final String TAG = SimpleCache.class.getSimpleName();
	private final HashMap<K, SoftReference<T>> cache = new HashMap<K, SoftReference<T>>();

	public interface ValueBuilder<K, T> {
		T build(K key);
	}

	public void put(K k, T v) {
		Log.i(TAG, "put key:" + k);
		cache.put(k, new SoftReference<T>(v));
	}

	/**
	 * 获取cache值，不存在或已被回收时由builder重新生成并缓存
	 */
	public T get(K key, ValueBuilder<K, T> builder) {
		Log.i(TAG, "get key:" + key);
		T value = null;
		SoftReference<T> ref = cache.get(key);
		if(ref != null) {
			value = ref.get();
		}
		// A cleared reference and a stored null both count as a miss, so build runs again and its
		// result, even null, replaces the entry.
		if (value != null) {
			return value;
		}
		value = builder.build(key);
		cache.put(key, new SoftReference<T>(value));
		return value;
	}
	
	public void remove(K key){
		Log.i(TAG, "remove key:" + key);
		cache.remove(key);
	}

	public int getSize() {
		return cache.size();
	}

	public Collection<SoftReference<T>> getValues() {
		return cache.values();
	}

}
