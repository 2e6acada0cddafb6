package com.veltatra.client.ads.internals.download;

/**
 * One row of the download table. initialState is written on insert; currentState is the state read
 * back. downloadId is null for rows that never went through a downloader.
 */
public class DownloadRecord {
    public long id;
    /**
     * A boxed Long lets rows that never went through a downloader hold null.
     */
    public Long downloadId;
    public long initialState;
    public long currentState;
    /**
     * Milliseconds since the epoch, set by DownloadHelper.insert.
     */
    public long initTime;

    public String packageName;
    public String targetPackage;
    public String midDownloadUrl;
    public String installUrls;
    public String uninstallUrls;
    public String downloadUrls;
    public String startInstallUrls;
    public String adKey;
    public String deeplink;
}
