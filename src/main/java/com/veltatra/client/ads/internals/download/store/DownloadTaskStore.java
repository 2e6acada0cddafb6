/*
 * Declares storage for download segments: lookup and deletion by URL, insert and update of single
 * segments, and deletion by file path.
 */
package com.veltatra.client.ads.internals.download.store;

import com.veltatra.client.ads.internals.download.task.DownloadSegment;

import java.util.List;

public interface DownloadTaskStore {

    List<DownloadSegment> findSegments(String url);

    void insert(DownloadSegment downloadSegment);

    void update(DownloadSegment downloadSegment);

    void deleteByUrl(String url);

    void deleteByName(String filePath);
}
