/*
 * Contract that turns an input string into a disk cache key.
 */
package com.veltatra.client.ads.internals.cache.disk;

/**
 * 从url中获取key
 */
public interface KeyGenerator {
    String generateKey(String text);
}
