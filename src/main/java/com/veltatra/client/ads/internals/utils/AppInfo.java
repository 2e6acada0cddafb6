/*
 * Reads the host app's package name, visible label and version code from PackageManager into
 * public fields.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's name, package and version code, as sent with the video ad request.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionCode;

    /**
     * packageName is always filled from the context. If PackageManager cannot find it, appName and
     * versionCode stay null and the error is logged.
     */
    public static AppInfo getInfo(Context context) {
        AppInfo info = new AppInfo();
        info.packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
            info.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
            // The int version code is kept as text, so 42 becomes "42".
            info.versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("app info not found: " + info.packageName);
        }
        return info;
    }
}
