/*
 * Caches values by string key in two tiers: a size-bounded, access-ordered map of strong
 * references, and a map of soft references that receives entries evicted from the first. Lookups
 * check the strong tier first and then the soft tier, moving any soft hit back into the strong
 * tier.
 */
package com.galvivex.wifiuser.async.loadimage;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 两级缓存实现
 */
public class LRU<T> {
	
	private int HARD_CACHE_CAPACITY = 30;
	
	/** 硬引用缓存 */
	private final HashMap<String, T> mHardache;
	/** 软引用缓存，防止出现内存溢出 */
	private final ConcurrentHashMap<String, SoftReference<T>> mSoftCache;
	/**
	 * 创建一个缓存
	 */
	@SuppressWarnings("serial")
	public LRU(int hardCacheCapacity) {
		this.HARD_CACHE_CAPACITY = hardCacheCapacity;
		// Access order (third argument true) plus removeEldestEntry evicts the least recently used
		// key once size exceeds capacity; with capacity 30, the 31st distinct key pushes the
		// oldest one into mSoftCache. mSoftCache is read only at eviction time, after the
		// constructor has assigned it.
		mHardache = new LinkedHashMap<String, T>(HARD_CACHE_CAPACITY / 2, 0.75f,true) {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, T> eldest) {
				if (size() > HARD_CACHE_CAPACITY) {
					// 如果硬引用满了，则删除链表头
					mSoftCache.put(eldest.getKey(),
							new SoftReference<T>(eldest.getValue()));
					return true;
				} else {
					return false;
				}
			}
		};
		mSoftCache = new ConcurrentHashMap<String,SoftReference<T>>(HARD_CACHE_CAPACITY/2);
	}

	public LRU() {
		this(30);
	}
	/**
	 * 添加缓存
	 */
	public T addToCache(String name,T obj){
		synchronized (mHardache) {
			// Removing the key before putting it moves the key to the most recent end.
			mHardache.remove(name);
			return mHardache.put(name, obj);
		}
	}
	/**
	 * 获取缓存
	 */
	public T getFromCache(String name){
		/*将值重新放入到mHardache中(LinkedHashMap按访问顺序排列)*/
		synchronized (mHardache) {
			final T value = mHardache.get(name);
			if(value!=null){
				mHardache.remove(name);
				mHardache.put(name, value);
				return value;
			}
		}
		/*如果从mHardache未找到相应值则从软引用缓存中取*/
		SoftReference<T> softRef = mSoftCache.get(name);
		if(softRef!=null){
			// A null here means the collector has cleared the value; the stale key is still
			// removed and null is returned.
			final T value = softRef.get();
			if(value!=null){
				/*从SoftReferences中找到则存入mHardache中*/
				addToCache(name,value);
			}
			/*从软引用缓存中移除*/
			mSoftCache.remove(name);
			return value;
		}
		return null;
	}
	/**
	 * 全部清空缓存
	 */
	public void clear(){
		mSoftCache.clear();
		synchronized (mHardache) {
			mHardache.clear();
		}
		System.gc();
	}
}
