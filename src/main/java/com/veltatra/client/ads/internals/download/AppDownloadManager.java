/*
 * Handles the call-to-action of an app-install ad: it opens the installed app, installs an APK
 * that is already on disk, or starts a download, and then follows the app through download,
 * install and removal. Downloads go through either the platform DownloadManager or the SDK's
 * DownloadClient, picked once in the constructor. Each step writes a DownloadRecord through
 * DownloadHelper, and many state changes wait for a TrackManager callback after the ad's tracking
 * URLs are hit. setAdInfo must run before getAction or any download or install step, because it
 * sets adItem and apkFile. Completions reach onDownloadComplete, package changes are handled on a
 * background thread, and onCreate cleans up stale records and checks them against installed
 * packages.
 */
package com.veltatra.client.ads.internals.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.download.TrackManager.TrackCallback;
import com.veltatra.client.ads.internals.download.engine.DownloadClient;
import com.veltatra.client.ads.internals.download.engine.DownloadListener;
import com.veltatra.client.ads.internals.download.engine.GlobleNetMonitor;
import com.veltatra.client.ads.internals.download.engine.Header;
import com.veltatra.client.ads.internals.entity.AdParams;
import com.veltatra.client.ads.internals.utils.CollectionUtils;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.HashUtil;
import com.veltatra.client.ads.internals.utils.IoUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.StringUtils;
import com.veltatra.client.ads.internals.utils.ToastUtils;
import com.veltatra.client.ads.internals.utils.url.UrlParser;
import com.veltatra.client.http.NetworkClient;

import java.io.File;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AppDownloadManager {

    private Context appContext;
    /**
     * Starts true and is switched off by initDownloadMode. Every download, duplicate check and
     * completion branch reads it, so it decides which backend's ids the records hold.
     */
    private boolean useSystemDownloader = true;
    private String adKey; // VideoAd key.

    /**
     * Set by setAdInfo. Most methods dereference it without a null check.
     */
    public AdParams adItem;
    /**
     * Named from a digest of the deeplink, so one download URL maps to one file name.
     * onDownloadComplete and the listener's onComplete replace it with the file that was actually
     * written.
     */
    private File apkFile;

    /**
     * In system mode this is the id DownloadManager.enqueue returns; in own mode it is the
     * deeplink's hashCode. It is stored in the record, and completions look up their record with
     * it through findByDownloadId.
     */
    public long downloadId;

    private DownloadHelper downloadDao;
    private TrackManager callbackScheduler;
    private ActiveAppMonitor installTracker;
    private File downloadDir;
    private String apkFileName;
    /**
     * Set when the file on disk does not parse as a package archive; enqueueDownload then deletes
     * the file before downloading again.
     */
    private boolean apkInvalid;

    public AppDownloadManager(Context context) {
        // Keeps the application context, so the stored context does not depend on the lifetime of
        // the caller's component.
        appContext = context.getApplicationContext();
        // Runs after appContext is assigned, because the mode check passes appContext to
        // DeviceUtils.
        initDownloadMode();
        SdkEnvironment env = SdkEnvironment.getInstance();
        downloadDir = new File(env.downloadDir);
        downloadDao = new DownloadHelper(context);
        callbackScheduler = new TrackManager();
        installTracker = ActiveAppMonitor.getInstance();
    }

    private void initDownloadMode() {
        // 使用判断逻辑，如果sysdwonloader可以使用，且不可暂停时，使用sysdownloader
        // 否则使用自有sdk，支持断点续传
        if (DeviceUtils.canPause() || !DeviceUtils.isSystemDownloaderEnabled(appContext)) {
            useSystemDownloader = false;
        }
    }

    /**
     * Returns true unless getPackageInfo throws NameNotFoundException; any other exception
     * propagates. It is static so checkPendingPackages can call it with its own PackageManager.
     */
    public static boolean isPackageInstalled(PackageManager pm, String pkgName) {

        boolean result = true;
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * VideoAd的CallToAction事件的入口方法.
     */
    public void processAd(AdParams appInfoBean, int eventType) throws Exception {
        // Must run first: getAction reads adItem and apkFile, and both are set here. A
        // NoSuchAlgorithmException from the file-name digest propagates to the caller.
        setAdInfo(appInfoBean);
        adKey = appInfoBean.getAdKey();
        // Checks run in priority order: an installed package opens even when its APK is also on
        // disk, and a verified APK installs instead of being downloaded again.
        AppState action = getAction();

        switch (action) {
            case Open:
                launchApp();
                break;

            case Install:
                installApk();
                break;

            case Download:
                downloadApk(eventType);
                break;
        }
    }

    public AppState getAction() {
        // isAppInstalled is false for an empty package name, so such ads never reach Open.
        if (isAppInstalled()) return AppState.Open;
        if (isApkDownloaded()) {
            return AppState.Install;
        } else {
            return AppState.Download;
        }
    }

    private boolean isAppInstalled() {
        return !TextUtils.isEmpty(adItem.getPackageName()) && isPackageInstalled(appContext.getPackageManager(), adItem.getPackageName());
    }

    private boolean isApkDownloaded() {
        // check the apk exists, query the download record, then verify the archive
        if (!apkFile.exists()) return false;

        if (useSystemDownloader) {
            // Only the first record returned is consulted. If there is no record, or it has no
            // downloadId, the file on disk is accepted without a status check.
            List<DownloadRecord> dbResults = downloadDao.queryByDeeplink(adItem.getDeeplink());
            if (dbResults.size() > 0 && dbResults.get(0).downloadId != null) {
                DownloadRecord record = dbResults.get(0);
                DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(record.downloadId);
                Cursor cursor = dm.query(query);

                try {
                    // only a known, unfinished download rejects the file
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        return false;
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        } else {
            // In own mode the client must report the deeplink as complete, so a partial file is
            // not handed to the installer.
            if (!DownloadClient.getInstance(appContext).isCompleted(adItem.getDeeplink())) {
                return false;
            }
        }
        // This final check parses the archive. A truncated or corrupt file gives null here even
        // after a successful download status.
        PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(apkFile.toString(),
                PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            return true;
        } else {
            Logger.e("bad apk file:" + apkFile.toString());
            // delete this file in download section code.
            apkInvalid = true;
            return false;
        }

    }

    private void launchApp() throws Exception {
        // getLaunchIntentForPackage returns null when the package has no launcher entry. The
        // exception then goes up through processAd, before any tracking is sent.
        Intent appIntent = appContext.getPackageManager().getLaunchIntentForPackage(adItem.getPackageName());
        if (appIntent == null)
            throw new Exception("no intent,unable launch app:" + adItem.getPackageName());
        // NEW_TASK is needed because the activity is started from an application context rather
        // than from an Activity.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tracked with no callback, so no record is written or changed for an open.
        callbackScheduler.trackApp(adItem.getAdKey(), 102010, null);
        appContext.startActivity(appIntent);
    }

    private void installApk() {
        final DownloadRecord record = new DownloadRecord();
        // 512 is the same starting state that enqueueDownload gives new records.
        record.initialState = 512L;
        fillRecord(record);
        // insert returns the row id, which the tracking callback uses to update this same row.
        record.id = downloadDao.insert(record);
        startInstall();

        // The installer is started before and independently of tracking. The row moves to 8 only
        // when TrackManager calls back.
        callbackScheduler.trackAppUrl(record.startInstallUrls, new TrackCallback() {
            @Override
            public void onTracked() {
                onStartInstallTracked(record);
            }
        });
    }

    void onStartInstallTracked(DownloadRecord record) {
        downloadDao.updateState(record.id, 8L);
    }

    /**
     * Each URL list becomes one joined string; a null or empty list leaves that field unset. The
     * ${CLICKID} placeholder is then filled in.
     */
    private void fillRecord(DownloadRecord record) {
        record.packageName = adItem.getPackageName();
        record.midDownloadUrl = adItem.getMidDownloadUrl();
        List<String> installUrls = adItem.getInstallUrls();
        List<String> unInstallUrls = adItem.getUninstallUrls();
        List<String> downloadUrls = adItem.getDownloadUrls();
        List<String> clickUrls = adItem.getStartInstallUrls();
        if (installUrls != null && installUrls.size() > 0)
            record.installUrls = UrlParser.join(installUrls);
        if (unInstallUrls != null && unInstallUrls.size() > 0)
            record.uninstallUrls = UrlParser.join(unInstallUrls);

        if (downloadUrls != null && downloadUrls.size() > 0)
            record.downloadUrls = UrlParser.join(downloadUrls);
        if (clickUrls != null && clickUrls.size() > 0)
            record.startInstallUrls = UrlParser.join(clickUrls);

        // The pattern is a regex, so $ and the braces are escaped. With extraData "abc", a URL
        // ending "c=${CLICKID}" becomes "c=abc" in all four URL fields.
        if (!TextUtils.isEmpty(adItem.extraData)) {
            record.installUrls = StringUtils.replaceAll(record.installUrls, "\\$\\{CLICKID\\}", adItem.extraData);
            record.uninstallUrls = StringUtils.replaceAll(record.uninstallUrls, "\\$\\{CLICKID\\}", adItem.extraData);
            record.downloadUrls = StringUtils.replaceAll(record.downloadUrls, "\\$\\{CLICKID\\}", adItem.extraData);
            record.startInstallUrls = StringUtils.replaceAll(record.startInstallUrls, "\\$\\{CLICKID\\}", adItem.extraData);
        }

        record.adKey = adKey;
        record.targetPackage = adItem.getPackageName();
        record.deeplink = adItem.getDeeplink();
    }

    private void startInstall() {

        //安装apk
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (SdkEnvironment.getInstance().getTargetSdkVersion() >= Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android N check
            try {
                Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apkFile);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(installIntent);
            } catch (Throwable e) {
                Logger.error("Build.VERSION.SDK_INT >= 24 install error", e);
            }
        } else {

            // On older setups the raw file URI is passed, and exceptions from startActivity
            // propagate.
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(installIntent);
        }
    }

    private void downloadApk(int type) {

        //if is downloading, prompt "exists same app downloading"
        if (isDownloading()) {
            ToastUtils.show(appContext, "已有一个相同的应用正在下载，请稍后再试.");
        } else {
            enqueueDownload(type);
        }
    }

    /**
     * check if apk is downloading
     */
    private boolean isDownloading() {
        if (useSystemDownloader) {
            // Gathers the DownloadManager ids of every record for this ad key; records without an
            // id are skipped. If none remain, the ad counts as not downloading.
            List<DownloadRecord> records = downloadDao.queryByAdKey(adItem.getAdKey());
            List<Long> ids = new ArrayList<Long>();

            for (DownloadRecord record : records) {
                if (record.downloadId != null) {
                    ids.add(record.downloadId);
                }
            }

            if (ids.size() == 0) return false;

            long[] sids = CollectionUtils.toLongArray(ids);

            // The status filter is a bitmask, so the OR matches any of the three statuses. A first
            // row therefore means at least one download for this ad is still pending, running or
            // paused.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(sids).setFilterByStatus(
                    DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor cursor = dm.query(query);

            boolean isDownloading = cursor.moveToFirst();
            IoUtils.closeQuietly(cursor);

            return isDownloading;
        } else {
            return DownloadClient.getInstance(appContext).isDownloading(adItem.getDeeplink());
        }
    }

    private void enqueueDownload(int type) {

        // Removes the archive that isApkDownloaded rejected before the new download targets the
        // same path.
        if (apkInvalid) {
            apkFile.delete();
        }

        if (useSystemDownloader) {
            Uri uri = Uri.parse(adItem.getDeeplink());

            final DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedOverRoaming(false);
            request.setDestinationUri(Uri.fromFile(apkFile));

            // OssSigner adds auth for the deeplink to the request. This has to happen before
            // enqueue, which hands the request to the system service.
            OssSigner.addRequestAuth(request, adItem.getDeeplink());
            final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

            downloadId = dm.enqueue(request);
        } else {
            // The same URL always gives the same id, so a later completion broadcast can be
            // matched to this record.
            downloadId = adItem.getDeeplink().hashCode();
            DownloadClient client = DownloadClient.getInstance(appContext);
            ArrayList<Header> headers = null;

            // Auth headers are added only for deeplinks containing this bucket address; any other
            // URL is downloaded with null headers.
            if (adItem.getDeeplink().contains("http://apk-bucket.example")) {
                headers = new ArrayList<>(2);
                OssSigner.addAuthHeaders(headers, adItem.getDeeplink());
            }

            // The listener carries the same id, so its completion broadcast leads
            // onDownloadComplete back to the record inserted below.
            NotificationDownloadListener listener = new NotificationDownloadListener(downloadId);
            client.download(adItem.getDeeplink(),
                    SdkEnvironment.getInstance().downloadDir, apkFile.getName(),
                    headers, listener);
        }

        final DownloadRecord record = new DownloadRecord();
        record.downloadId = downloadId;

        fillRecord(record);

        record.initialState = 512L;

        record.id = downloadDao.insert(record);

        // Type 14 and type 12 send different tracking events, and both move the row to state 1
        // once tracked. Any other type inserts the row and leaves it at 512.
        if (type == 14) {
            callbackScheduler.trackApp(adKey, 102012, new TrackCallback() {
                @Override
                public void onTracked() {
                    onDownloadPrepared(record);
                }
            });
        } else if (type == 12) {
            callbackScheduler.trackApp(adKey, 102009, new TrackCallback() {
                @Override
                public void onTracked() {
                    onDownloadStartTracked(record);
                }
            });
        }

        //notify 'start download'
        ToastUtils.show(appContext, "开始下载...");
        Logger.i(String.format("start download package:%s,videoKey id:%s", adItem.getPackageName(), adItem.getAdKey()));
    }

    /**
     * Turns DownloadClient callbacks into a progress notification. On completion it sends an
     * ACTION_DOWNLOAD_COMPLETE broadcast carrying the id and file path, the same shape
     * onDownloadComplete reads for system downloads.
     */
    private class NotificationDownloadListener extends DownloadListener {
        final int[] progressHolder = new int[1];
        final long downloadId;
        /**
         * Every listener uses this one id, so downloads running at the same time share one
         * notification. The constructor cancels any notification left over under it.
         */
        private int notificationId = 1001;
        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager;
        DownloadRecord lastRecord;

        NotificationDownloadListener(long downloadId) {
            this.downloadId = downloadId;
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            notificationBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
        }

        @Override
        public void onPrepare() {
            // Registered here and unregistered in onComplete. onError does not unregister.
            GlobleNetMonitor.register(DownloadClient.getInstance(appContext));
        }

        @Override
        public void onStart(String filePath, String destUrl, int contentLength) {
            notificationBuilder.setContentTitle("应用下载...");
            progressHolder[0] = contentLength;
        }

        @Override
        public void onProgress(int percent) {
            // A maximum of 100 lets the percent pass straight through; for example, 42 shows the
            // bar at 42 percent.
            notificationBuilder.setProgress(100, percent, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        public void onComplete(File apkFile) {
            GlobleNetMonitor.unregister(DownloadClient.getInstance(appContext));
            notificationManager.cancel(notificationId);
            //set apkfile
            AppDownloadManager.this.apkFile = apkFile;
            Intent downloadCompleteIntent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            downloadCompleteIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
            // onDownloadComplete reads this extra key back in own mode, so the two strings must
            // stay identical.
            downloadCompleteIntent.putExtra("download file path", apkFile.getAbsolutePath());
            appContext.sendBroadcast(downloadCompleteIntent);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            //mark record error.
            try {
                notificationManager.cancel(notificationId);

                // The listener holds no record, so it looks the row up by id and sets the same
                // failure state 4 that onDownloadComplete uses. Any exception is only logged.
                lastRecord = downloadDao.findByDownloadId(downloadId);
                if (lastRecord != null) {
                    downloadDao.updateState(lastRecord.id, 4L);
                }
            } catch (Exception e) {
                Logger.e(" status onerror " + e.getMessage());
            }
        }
    }

    void onDownloadPrepared(DownloadRecord record) {
        // onDownloadPrepared and onDownloadStartTracked both set state 1.
        downloadDao.updateState(record.id, 1L);
    }

    void onDownloadStartTracked(DownloadRecord record) {
        downloadDao.updateState(record.id, 1L);
    }

    void onDownloadTracked(DownloadRecord record) {
        downloadDao.updateState(record.id, 2L);
    }

    public void onDownloadComplete(Intent intent) {

        // -1 is the fallback when the extra is missing, and such intents are dropped.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadId == -1) {
            Logger.e(String.format("received action:%s,but has no DOWNLOAD_ID EXTRA",
                    intent.getAction()) //$NON-NLS-1$
            );

            return;
        }

        final DownloadRecord record = downloadDao.findByDownloadId(downloadId);

        // Ids with no row, such as downloads this class did not record, are ignored.
        if (record == null) {
            Logger.debug(String.format("download id:%s not in database,skip progress.",
                    downloadId)//$NON-NLS-1$
            );

            return;
        }

        if (useSystemDownloader) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager downManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor c = downManager.query(query);

            // A missing DownloadManager row marks the record as failed with state 4.
            if (!c.moveToFirst()) {
                c.close();
                Logger.e(String.format("DS report id:%s not found.",
                        downloadId)//$NON-NLS-1$
                );

                downloadDao.updateState(record.id, 4L);

                return;
            }

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            // Any status other than success removes the system entry and sets state 4, so the
            // record is not handled as complete.
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                c.close();
                Logger.e(String.format("DS download failed,reason code:%s,status code:%s",
                        reason, status)//$NON-NLS-1$
                );
                // clear download info.
                downManager.remove(downloadId);
                // write db
                downloadDao.updateState(record.id, 4L);

                return;
            }

            // get file path.
            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            apkFile = new File(URI.create(filePath));

            c.close();
        } else {
            // Own mode takes the path from the listener's broadcast extra.
            String filePath = intent.getStringExtra("download file path");
            apkFile = new File(filePath);
        }

        // track this url chain in db
        callbackScheduler.trackAppUrl(record.downloadUrls, new TrackCallback() {
            @Override
            public void onTracked() {
                onDownloadTracked(record);
            }
        });

        //notify 'start install'
        ToastUtils.show(appContext, "下载完成。启动安装程序...");
        Logger.i(String.format("download package:%s complete.adkey id:%s", record.packageName, record.adKey));
        // 安装apk
        startInstall();
        callbackScheduler.trackAppUrl(record.startInstallUrls, new TrackCallback() {
            @Override
            public void onTracked() {
                onStartInstallTracked(record);
            }
        });

    }

    /**
     * Only the hand-off is synchronized; handlePackageAdded runs later on NetworkClient's
     * executor, off the caller's thread.
     */
    public synchronized void onPackageAdded(final Intent data) {
        //when pkg changed,start a new thread to work.
        NetworkClient.execute(new Runnable() {
            @Override
            public void run() {
                handlePackageAdded(data);
            }
        });
    }

    private void handlePackageAdded(Intent data) {
        // Package intents carry data such as "package:com.foo", so element 1 of the split is
        // "com.foo".
        String pkgName = data.getDataString().split(":")[1];
        Logger.debug("onPackageAddReceived packageName:" + pkgName); //$NON-NLS-1$
        List<DownloadRecord> records = downloadDao.queryByPackage(pkgName);
        for (final DownloadRecord record : records) {
            Logger.debug("onPackageAddReceived dbRecord.currentState:" + record.currentState); //$NON-NLS-1$
            // Rows already in 16, 32 or 128 go to 32 and are tracked again without sending install
            // URLs again. Rows in 2 (set by onDownloadTracked) or 8 (set by onStartInstallTracked)
            // send install URLs first, and on callback onInstallComplete runs.
            if (record.currentState == 16L || record.currentState == 32L ||
                    record.currentState == 128L) {
                downloadDao.updateState(record.id, 32L);
                installTracker.startTracking(appContext, record);
            } else {
                if (record.currentState == 2L || record.currentState == 8L) {
                    callbackScheduler.trackAppUrl(record.installUrls, new TrackCallback() {
                        @Override
                        public void onTracked() {
                            onInstallComplete(record);
                        }
                    });
                }
            }
        }
    }


    private void onInstallComplete(DownloadRecord record) {
        Logger.debug(String.format("installComplete package:%s complete.videoKey id:%s", record.packageName, record.adKey)); //$NON-NLS-1$

        // Two writes in a row leave the row at 32, the state whose rows are handed to
        // installTracker elsewhere too.
        downloadDao.updateState(record.id, 16L);
        downloadDao.updateState(record.id, 32L);

        installTracker.startTracking(appContext, record);
    }


    public synchronized void onPackageRemoved(final Intent data) {

        NetworkClient.execute(new Runnable() {
            @Override
            public void run() {
                handlePackageRemoved(data);
            }
        });
    }

    private void handlePackageRemoved(Intent data) {
        // The package name is parsed the same way as in handlePackageAdded.
        String pkgName = data.getDataString().split(":")[1];
        Logger.debug("onPackageDelReceived packageName:" + pkgName); //$NON-NLS-1$

        List<DownloadRecord> records = downloadDao.queryByPackage(pkgName);

        for (final DownloadRecord record : records) {
            // Only rows in these four states send uninstall URLs, and each becomes 256 via
            // markDeleted once tracked.
            if (record.currentState == 16L || record.currentState == 32L ||
                    record.currentState == 64L || record.currentState == 128L) {
                callbackScheduler.trackAppUrl(record.uninstallUrls, new TrackCallback() {
                    @Override
                    public void onTracked() {
                        markDeleted(record);
                    }
                });

            }
        }

    }

    private void markDeleted(DownloadRecord record) {
        Logger.debug(String.format("del package:%s complete.videoKey id:%s", record.packageName, record.adKey)); //$NON-NLS-1$
        downloadDao.updateState(record.id, 256L);
    }

    public void setAdInfo(AdParams appInfoBean) throws NoSuchAlgorithmException {

        adItem = appInfoBean;
        // TrackManager gets the ad before any tracking call this object makes.
        callbackScheduler.setAppBean(adItem);

        // The name depends only on the deeplink, so the same ad URL reuses the same file path
        // across calls.
        apkFileName = HashUtil.digest(appInfoBean.getDeeplink()) + ".apk";

        apkFile = new File(downloadDir, apkFileName);
    }

    public void onCreate() {
        // Cleanup does database and DownloadManager work, so it runs on NetworkClient's executor.
        NetworkClient.execute(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    void cleanup() {
        // Expired rows are deleted before the package check, so rows past cacheMaxAge are not
        // tracked again.
        cleanupDownloads();
        checkPendingPackages();
    }

    private void checkPendingPackages() {

        // state codes are bit flags, so one query can match several states
        List<DownloadRecord> installCompleteRecords = downloadDao.queryByStates(10L);

        // A separate TrackManager; setAppBean is not called on it here.
        TrackManager trackManager = new TrackManager();
        PackageManager pm = appContext.getPackageManager();

        for (DownloadRecord record : installCompleteRecords) {
            boolean isInstalled = isPackageInstalled(pm, record.packageName);
            if (isInstalled) {
                try {
                    //invoke url
                    trackManager.trackAppUrl(record.installUrls, null);
                    downloadDao.updateState(record.id, 16L);
                } catch (Exception e) {
                    Logger.error(String.format("track app installComplete error.pkg:%s,c:%s", record.packageName, record.adKey), e);
                }
            }
        }

        // 240 is 16 | 32 | 64 | 128, the same set handlePackageRemoved reacts to. Rows whose
        // package is no longer present send uninstall URLs and then become 256 through
        // markRemoved.
        List<DownloadRecord> delRecords = downloadDao.queryByStates(240L);

        for (final DownloadRecord record : delRecords) {
            boolean isExists = isPackageInstalled(pm, record.packageName);
            if (!isExists) {
                try {
                    //invoke url
                    trackManager.trackAppUrl(record.uninstallUrls, new TrackCallback() {
                        @Override
                        public void onTracked() {
                            markRemoved(record);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(String.format("track app installComplete error.pkg:%s,c:%s", record.packageName, record.adKey), e);
                }
            }
        }

        // 176 is 16 | 32 | 128, the set that handlePackageAdded re-tracks, so rows moved to 16 in
        // the first loop also match. Each one is reset to 32 and tracked again.
        delRecords = downloadDao.queryByStates(176L);

        for (final DownloadRecord record : delRecords) {
            downloadDao.updateState(record.id, 32L);
            installTracker.startTracking(appContext, record);
        }

    }

    private void markRemoved(DownloadRecord record) {
        downloadDao.updateState(record.id, 256L);
    }

    private void cleanupDownloads() {

        try {

            SdkEnvironment env = SdkEnvironment.getInstance();

            List<Long> sysDownloadingIds = new ArrayList<Long>();
            // The cutoff is now minus cacheMaxAge. With now at 1,000,000 ms and a max age of
            // 400,000 ms, rows whose init_time is before 600,000 are deleted.
            long overtime = System.currentTimeMillis() - env.cacheMaxAge;
            List<DownloadRecord> records = downloadDao.query("init_time<?", new Object[]{overtime});

            for (DownloadRecord record : records) {
                downloadDao.delete(record.id);
                // Ids are de-duplicated so that each DownloadManager entry is passed to remove
                // only once.
                if (record.downloadId != null && !sysDownloadingIds.contains(record.downloadId)) {
                    sysDownloadingIds.add(record.downloadId);
                }
            }

            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            int dmDeleteCount = 0;

            if (sysDownloadingIds.size() > 0) {
                // remove returns how many entries it removed, and DownloadManager deletes their
                // files as well. Nothing is called when no stale row had an id.
                dmDeleteCount = dm.remove(CollectionUtils.toLongArray(sysDownloadingIds));
            }

            Logger.debug(String.format("removed %s records in db,%s records in dm",
                    records.size(), dmDeleteCount));

        } catch (Throwable e) {
            Logger.w("cleanupDownloads error:" + e.getMessage());
        }
    }
}
