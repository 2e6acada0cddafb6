package com.veltatra.client.ads.internals.download.task;

/**
 * A byte range [start, end) of url stored in filePath, of which downloaded bytes are written;
 * end is -1 while the length is unknown.
 */
public class DownloadSegment {
    public long id;
    public String url;
    public String filePath;
    public long start;
    public long end = -1;
    public long downloaded;

    public boolean isComplete() {
        // Example: start 100, end 300 is complete once downloaded reaches 200. With end -1 it is
        // never complete.
        return end >= 0 && start + downloaded >= end;
    }
}
