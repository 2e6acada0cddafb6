/*
 * A single callback reporting a video's cache file, source URL and cached percent.
 */
package com.veltatra.client.ads.internals.media;

import java.io.File;

/**
 * 视频缓存进度回调
 */
public interface PlayerControl {

    void onCacheFile(File file, String url, int percent);
}
