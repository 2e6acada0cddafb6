/*
 * Declares operations to add, remove and cancel download tasks and to look them up, with cancel
 * and lookup keyed by a download record id.
 */
package com.veltatra.client.ads.internals.download.store;

import com.veltatra.client.ads.internals.download.task.DownloadTask;

public interface DownloadTaskManager {
    void addTask(DownloadTask task);

    void removeTask(DownloadTask task);

    void cancelTask(String downloadRecordId);

    DownloadTask getTask(String downloadRecordId);
}
