/*
 * Checks runtime permissions against the current process, and asks for missing ones either
 * directly from an Activity or by starting the host's permission activity. The singleton keeps no
 * state between calls.
 */
package com.veltatra.client.ads.internals.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.veltatra.client.ads.internals.SdkEnvironment;

/**
 * Checks and asks for runtime permissions. A request needs an Activity; from any other Context the
 * host's permission activity ($activityPermissionClass) is started with the permissions instead.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 1;

    private static PermissionHelper instance;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * True only if every permission is granted; an empty array gives true. The loop stops at the
     * first permission not granted.
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * callback is not used by any caller (always null).
     */
    public void requestPermissions(Context context, Object callback, String[] permissions) {
        // The platform API exists only from Android M on. An Activity on an older release falls
        // through to the permission-activity path below.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        Class permissionClass = SdkEnvironment.getInstance().activityPermissionClass;
        // Without a permission activity configured, nothing is requested and the caller is not
        // told beyond the warning.
        if (permissionClass == null) {
            Logger.w("no activity to request permissions from");
            return;
        }
        Intent intent = new Intent(context, permissionClass);
        intent.putExtra("permissions", permissions);
        // The context may not be an Activity, and starting an activity from any other Context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
