package com.veltatra.client.ads.internals.cache;

import java.io.File;

/**
 * 一个缓存条目：url 对应的本地文件、长度与类型
 */
public class CacheEntry {
    public final String url;
    public final File file;
    public final long length;
    public final String mime;

    public CacheEntry(String url, File file, long length, String mime) {
        this.url = url;
        this.file = file;
        this.length = length;
        this.mime = mime;
    }
}
