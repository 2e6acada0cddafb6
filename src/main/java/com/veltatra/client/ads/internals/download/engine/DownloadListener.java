package com.veltatra.client.ads.internals.download.engine;

import java.io.File;

/**
 * Called by DownloadClient in this order: onPrepare, onStart, onProgress, then onComplete or onError.
 * All but onPrepare run on the download thread.
 */
public abstract class DownloadListener {

    /**
     * Called before onStart; DownloadClient makes this call before any download thread work.
     */
    public abstract void onPrepare();

    /**
     * @param contentLength the whole file's length in bytes, -1 when the server gives none
     */
    public abstract void onStart(String filePath, String destUrl, int contentLength);

    public abstract void onProgress(int percent);

    public abstract void onComplete(File file);

    /**
     * @param code the HTTP status, or -1 for an I/O error
     */
    public abstract void onError(int code, String msg);
}
