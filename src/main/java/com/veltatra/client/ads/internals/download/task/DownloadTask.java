package com.veltatra.client.ads.internals.download.task;

import com.veltatra.client.ads.internals.download.engine.DownloadListener;
import com.veltatra.client.ads.internals.download.engine.Header;

import java.io.File;
import java.util.List;

/**
 * One download of url into dir/fileName. Each start of a worker takes a new generation, so a worker
 * that was paused and overtaken by a resume stops.
 */
public class DownloadTask {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELLED = 3;

    public final String id;
    public final String url;
    public final String dir;
    public final String fileName;
    public final List<Header> headers;
    public final DownloadListener listener;

    /**
     * Holds one of the STATE_ values; it is 0 until first set.
     */
    public volatile int state;
    /**
     * Volatile so a worker sees a newer generation set by another thread. A worker compares this
     * to the value it took at start and stops when they differ.
     */
    public volatile int generation;

    public DownloadTask(String id, String url, String dir, String fileName, List<Header> headers,
                        DownloadListener listener) {
        this.id = id;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.headers = headers;
        this.listener = listener;
    }

    public File getFile() {
        return new File(dir, fileName);
    }
}
