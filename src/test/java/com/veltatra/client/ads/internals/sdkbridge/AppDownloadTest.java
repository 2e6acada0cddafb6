/*
 * Follows an app-download ad through the SDK's download code, using AdServer and Robolectric's
 * package, notification, download and usage-stats shadows. setUp clears the static singletons,
 * points downloadDir at a new temp directory and names the expected APK by the hash of its URL;
 * records opens the download database. The first test covers the SDK's own engine: download with a
 * notification, install, activation, launch and uninstall tracking. The others cover the system
 * DownloadManager path, record replay when DownloadService starts, when getAction answers Install,
 * and resuming a cut-off download with a range request.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import static com.veltatra.client.ads.internals.SdkHost.poll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.download.ActiveAppMonitor;
import com.veltatra.client.ads.internals.download.AppDownloadManager;
import com.veltatra.client.ads.internals.download.AppState;
import com.veltatra.client.ads.internals.download.DownloadHelper;
import com.veltatra.client.ads.internals.download.DownloadRecord;
import com.veltatra.client.ads.internals.download.engine.DownloadClient;
import com.veltatra.client.ads.internals.download.engine.DownloadListener;
import com.veltatra.client.ads.internals.download.engine.GlobleNetMonitor;
import com.veltatra.client.ads.internals.download.task.DownloadSegment;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.entity.AdParams;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.HashUtil;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.stubs.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private static final String APK = "http://apk-bucket.example/app.apk";
    private static final String PKG = "com.example.sampleapp";
    /**
     * The toast text expected when the same app is clicked a second time while its download is
     * still running.
     */
    private static final String BUSY = "已有一个相同的应用正在下载，请稍后再试.";

    private Application app;
    private File apk;
    private DownloadHelper records;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        AdServer.clear();
        // Nulls each singleton's static instance and the net monitor's callback, so every test
        // builds them again against this test's directory and database.
        for (Class<?> c : new Class<?>[]{SdkEnvironment.class, DownloadService.class, DownloadClient.class, ActiveAppMonitor.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(GlobleNetMonitor.class, "callback", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("apk").toFile();
        SdkEnvironment.getInstance().downloadDir = dir.getPath();
        // The download is expected at downloadDir plus HashUtil.digest(APK) plus ".apk". Later
        // assertions compare file contents and install URIs against this path.
        apk = new File(dir, HashUtil.digest(APK) + ".apk");
        records = new DownloadHelper(app);
    }

    /** The stand-in's download ad of the interstitial slot. */
    private MobileAdProto530.Ad requestAd() throws Exception {
        // Only setData matters in this view: it stores the parsed response, and poll waits until
        // it is set before the first ad is returned.
        AtomicReference<MobileAdProto530.MobadsResponse> got = new AtomicReference<>();
        AdRequester requester = new AdRequester();
        requester.setView(new BaseView<MobileAdProto530.MobadsResponse>() {
            public void showError(String errorMsg) { }
            public void showMessage(String msg) { }
            public void onShow() { }
            public void onHide() { }
            public void setData(MobileAdProto530.MobadsResponse data) { got.set(data); }
        });
        requester.requestAd(new AdViewConfig.Builder().withAdId("interstitial-1")
                .withAdType(AdFormat.AD_INTERSTITIAL.getValue()).build(), app);
        poll(() -> got.get() != null);
        return got.get().getAds(0);
    }

    /**
     * Passes the first material's interaction type, click URL and package, plus the ad itself, to
     * AdClickHandler, the same route a click on the ad would take.
     */
    private void click(MobileAdProto530.Ad ad) {
        MobileAdProto530.MaterialMeta meta = ad.getMetaGroup(0);
        AdClickHandler.handleClick(app, meta.getInteractionType(), meta.getClickUrl(), meta.getAppPackage(), ad, null);
    }

    private static boolean hit(String part) {
        return !AdServer.hitsMatching(part).isEmpty();
    }

    /**
     * Reads currentState of the first record for the package, and throws if the package has no
     * record.
     */
    private long state(String pkg) {
        return records.queryByPackage(pkg).get(0).currentState;
    }

    private void awaitInstall() {
        // 10 is 2 | 8, so the wait ends once the state has either bit set and both the download
        // and start_install hits have arrived. The next started activity must then be the install
        // intent, with a content URI whose path ends with the APK's path.
        poll(() -> hit("/download?") && hit("/start_install?") && (state(PKG) & 10L) != 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith(apk.getPath()));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void downloadAdClickDownloadsInstallsAndTracksTheApp() throws Exception {
        MobileAdProto530.Ad ad = requestAd();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Holding this store's lock, and the GlobleNetMonitor class lock around it, pauses the
        // engine's worker at the points the comment below names.
        Object store = ReflectionHelpers.getField(DownloadClient.getInstance(app), "store");
        // the engine's worker waits for the store before opening the file, and in onComplete for the monitor
        synchronized (GlobleNetMonitor.class) {
            synchronized (store) {
                // The second click comes while the first download is held before its file opens.
                // It must show the busy toast and leave a single record.
                click(ad);
                click(ad);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
                assertEquals(1, records.queryByPackage(PKG).size());
            }
            // With the store released, the file downloads and notification 1001 reaches progress
            // 100 of a maximum of 100. The monitor lock is still held, so onComplete waits, and
            // state 1 with the start_download hit is checked before completion can go on.
            poll(() -> {
                Notification n = shadowOf(nm).getNotification(1001);
                return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 100;
            });
            assertEquals(100, shadowOf(nm).getNotification(1001).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            poll(() -> state(PKG) == 1L && hit("/start_download?"));
        }
        awaitInstall();
        // The saved file must match the served resource byte for byte.
        byte[] served = AdServer.class.getResourceAsStream("/stub-server/files/app.apk").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // The package-added broadcast must report the install hit and move the record to state 32.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        poll(() -> hit("/install?") && state(PKG) == 32L);
        // the monitor sees the app come to the foreground on its next check
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(PKG, System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Idling one minute runs the monitor's next check. It finds the foreground event added
        // above, and the state becomes 64.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(64L, state(PKG));

        // Once the package is installed and has a launcher activity, a click opens that activity,
        // Main, instead of downloading again.
        install(PKG);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = PKG;
        main.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), main);
        click(ad);
        assertEquals("Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Removing the package and broadcasting the removal must report start_uninstall and move
        // the state to 256.
        shadowOf(app.getPackageManager()).removePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        poll(() -> hit("/start_uninstall?") && state(PKG) == 256L);
    }

    @Test
    public void systemDownloaderEnqueuesAndItsCompletionInstalls() throws Exception {
        // The downloads provider package is installed here. SDK_INT reads M only while
        // DownloadService is created and is restored in finally; the later clicks still use
        // DownloadManager, so the service keeps the choice it made at creation.
        install("com.android.providers.downloads");
        int sdk = Build.VERSION.SDK_INT;
        // a device before N, where the own engine can't pause
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            DownloadService.getInstance(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        MobileAdProto530.Ad ad = requestAd();
        click(ad);
        click(ad);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        // Two clicks, yet exactly one request is enqueued, since the second one hits the busy
        // toast.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadRecord record = records.queryByPackage(PKG).get(0);
        DownloadManager.Request request = shadowOf(dm).getRequest(record.downloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());
        // The system download targets the same APK file the own engine would write.
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // Marking the request successful and broadcasting completion with the record's download id
        // must lead to the same install intent as the own-engine path.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, record.downloadId));
        awaitInstall();
    }

    private void addRecord(String name, long state, boolean installed) {
        // Each record gets per-package install and uninstall tracking URLs and a starting state.
        // Installed ones are also added to the package manager so the service can see whether the
        // app is present.
        DownloadRecord record = new DownloadRecord();
        record.packageName = name;
        record.installUrls = "http://track.example/install?ad=" + name;
        record.uninstallUrls = "http://track.example/uninstall?ad=" + name;
        record.initialState = state;
        records.insert(record);
        if (installed) {
            install(name);
        }
    }

    @Test
    public void restartReportsRecordsByStateMaskAndReplacesTheirState() throws Exception {
        addRecord("reported", 2L, true);
        addRecord("started", 1L, true);
        addRecord("installed", 16L, true);
        addRecord("activated", 64L, true);
        addRecord("removed", 64L, false);
        addRecord("old", 2L, true);
        // Setting init_time to 0 makes this record old enough for the service to delete at start,
        // as the empty query below expects.
        records.getWritableDatabase().execSQL("UPDATE download_record SET init_time=0 WHERE package_name='old'");

        DownloadService.getInstance(app);
        // 2 -> 16 (install reported) -> 32 (tracked again): each replaces the state
        poll(() -> state("reported") == 32L && state("installed") == 32L && state("removed") == 256L
                && hit("/install?ad=reported"));
        // State 1 and an installed app at 64 are left as they are. Only "reported" sends an
        // install hit and only "removed" sends an uninstall hit, one each.
        assertEquals(1L, state("started"));
        assertEquals(64L, state("activated"));
        assertTrue(records.queryByPackage("old").isEmpty());
        assertEquals(1, AdServer.hitsMatching("track.example/install").size());
        assertEquals(1, AdServer.hitsMatching("track.example/uninstall").size());
    }

    @Test
    public void actionIsInstallOnlyForTheAdsOwnFinishedValidApk() throws Exception {
        // With no finished download recorded for the ad's URL, the action is Download.
        AppDownloadManager adm = new AppDownloadManager(app);
        AdParams ad = new AdParams();
        ad.setDeeplink(APK);
        ad.setPackageName(PKG);
        adm.setAdInfo(ad);
        assertEquals(AppState.Download, adm.getAction());

        // Copies a real package archive from the build output, so the file can pass as a valid
        // APK.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        DownloadSegment segment = new DownloadSegment();
        segment.url = APK;
        segment.filePath = apk.getAbsolutePath();
        segment.end = apk.length();
        // A download one byte short of end still gives Download; once downloaded equals end, the
        // action becomes Install.
        segment.downloaded = apk.length() - 1;
        records.insert(segment);
        assertEquals(AppState.Download, adm.getAction());
        segment.downloaded = apk.length();
        records.update(segment);
        assertEquals(AppState.Install, adm.getAction());

        // another ad's finished download: its own apk, gone here, decides
        AdParams other = new AdParams();
        // The same segment is saved again under a second URL. The other ad's APK, named by the
        // hash of that URL, does not exist, so it still gets Download.
        other.setDeeplink(segment.url = APK + "?v=2");
        records.insert(segment);
        adm.setAdInfo(other);
        assertEquals(AppState.Download, adm.getAction());

        adm.setAdInfo(ad);
        // Zeros of the same length keep the size but no longer form a valid APK, so the action
        // falls back to Download.
        Files.write(apk.toPath(), new byte[(int) apk.length()]);
        assertEquals(AppState.Download, adm.getAction());
    }

    @Test
    public void cutOffDownloadResumesWithRange() throws Exception {
        // the part a cut-off download left: zeros, which a restart from 0 would overwrite
        Files.write(apk.toPath(), new byte[2000]);
        DownloadSegment segment = new DownloadSegment();
        segment.url = APK;
        segment.filePath = apk.getAbsolutePath();
        // The record says 2000 bytes are done and sets no end, so the client has to resume from
        // byte 2000 rather than start over.
        segment.downloaded = 2000;
        records.insert(segment);
        DownloadClient client = DownloadClient.getInstance(app);

        CountDownLatch done = new CountDownLatch(1);
        int[] length = new int[1];
        // Arguments are the URL, the target directory, the file name, null and the listener.
        // onStart stores the reported content length, and onComplete releases the latch.
        client.download(APK, apk.getParent(), apk.getName(), null, new DownloadListener() {
            public void onPrepare() { }
            public void onStart(String filePath, String destUrl, int contentLength) { length[0] = contentLength; }
            public void onProgress(int percent) { }
            public void onComplete(File file) { done.countDown(); }
            public void onError(int code, String msg) { }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        byte[] expected = AdServer.class.getResourceAsStream("/stub-server/files/app.apk").readAllBytes();
        // The expected bytes are the served file with its first 2000 bytes zeroed: the zeros left
        // by the cut-off run survive only if the client requested the rest with a range.
        Arrays.fill(expected, 0, 2000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertEquals(6000, length[0]);
        // Once the resumed download finishes, the client reports the URL as completed.
        assertTrue(client.isCompleted(APK));
    }
}
