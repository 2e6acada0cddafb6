/*
 * Disk cache limit that bounds only the total size of cached files; the constructor rejects zero
 * and negative sizes.
 */
package com.veltatra.client.ads.internals.cache.disk;

import java.io.File;

/**
 * DiskCache文件管理的最大大小
 */
public class MaxSizeLimitPolicy extends FileLimitPolicy {

    private final long maxSize;

    public MaxSizeLimitPolicy(long maxSize) {
        if (maxSize <= 0) throw new IllegalArgumentException("Max size must be positive number!");
        this.maxSize = maxSize;
    }

    @Override
    protected boolean isWithinLimit(File file, long currentCacheSize, int currentCacheCount) {
        // A size equal to maxSize still counts as within the limit; the file and the file count
        // are not consulted.
        return currentCacheSize <= maxSize;
    }
}
