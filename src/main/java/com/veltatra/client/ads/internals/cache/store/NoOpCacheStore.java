/*
 * Cache store that keeps nothing: each put is discarded and each get returns null, so every lookup
 * misses.
 */
package com.veltatra.client.ads.internals.cache.store;

import com.veltatra.client.ads.internals.cache.CacheEntry;

/**
 * 空缓存存储
 */
public class NoOpCacheStore implements CacheStore {

    @Override
    public CacheEntry get(String key) {
        return null;
    }

    @Override
    public void put(String key, CacheEntry cacheEntry) {
        // do nothing
    }
}
