package com.cn21.android.news.base.content;

import java.util.List;
import java.util.Map;

/**
 * 对象缓存接口。每次向缓存中添加/删除对象前首先要进行索引，如果该对象已存在则不再进行添加/删除操作，该操作不保证多线程同步，如果需
 * 要多线程同步应该由上层来保证。
 * 
 * @param <K>
 *            索引类型
 * @param <O>
 *            缓存对象类型
 */
public interface ObjectCache<K, O> {
	/**
	 * Callers must synchronize access themselves. The contract does not require implementations to
	 * be thread-safe.
	 */
	public boolean isEmpty();

	/**
	 * 检查缓存对象索引
	 */
	public boolean contains(K key);

	/**
	 * 获取缓存数据
	 */
	public O get(K key);

	/**
	 * 删除缓存数据
	 */
	public O remove(K key);

	/**
	 * 清空缓存
	 */
	public void clear();

	/**
	 * 添加缓存数据
	 */
	public boolean put(K key, O object);

	/**
	 * Returns the cached pairs as map entries. The order is left to each implementation.
	 */
	public List<Map.Entry<K, O>> getEntries();

	/**
	 * 返回缓存池中当前对象缓存数
	 */
	public int size();

	/**
	 * 返回缓存池的容量大小
	 */
	public int capacity();

	/**
	 * 缓存池修剪，详细修剪动作由具体实现决定
	 * 
	 * @return 缓存池目前已使用空间
	 */
	public int prune();
}
