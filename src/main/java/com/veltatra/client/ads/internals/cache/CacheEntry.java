package com.veltatra.client.ads.internals.cache;

/**
 * 一个缓存条目；CacheStore 只以它为类型，不读写其内容
 */
public class CacheEntry {
}
