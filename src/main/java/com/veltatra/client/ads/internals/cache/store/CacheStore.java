/*
 * Keyed get and put store of CacheEntry objects used by the cache.
 */
package com.veltatra.client.ads.internals.cache.store;

import com.veltatra.client.ads.internals.cache.CacheEntry;

/**
 * 用于存储内部缓存的接口类
 */
public interface CacheStore {

    CacheEntry get(String key);

    void put(String key, CacheEntry cacheEntry);
}
