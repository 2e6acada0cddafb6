/*
 * Base class for size or count limits on a disk cache directory. Subclasses decide, in
 * isWithinLimit, when the remaining files are small enough. trim walks the files from oldest to
 * newest and removes each one through the FileRemover until that check passes.
 */
package com.veltatra.client.ads.internals.cache.disk;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * DiskCache文件管理的限制策略
 */
public abstract class FileLimitPolicy {

    /**
     * Receives the next file due for removal, together with the total size and count of the files
     * still present, including that file.
     */
    protected abstract boolean isWithinLimit(File file, long currentCacheSize, int currentCacheCount);

    /**
     * Removes the files of dir, oldest modified first, until the rest is within the limit.
     */
    public void trim(File dir, FileRemover remover) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a directory, and then nothing is
        // trimmed.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        int count = files.length;
        // With files of 10, 20 and 30 bytes and a 40-byte limit, the totals are 60, then 50, then
        // 30, so the two oldest files are removed. The totals are reduced before remove is called,
        // so they count the file as gone even if the removal fails.
        for (File file : files) {
            if (isWithinLimit(file, size, count)) {
                break;
            }
            size -= file.length();
            count--;
            remover.remove(file);
        }
    }
}
