/*
 * Gathers device identifiers and the user agent string. getAndroidId returns the secure Android ID
 * unless it equals one fixed value, in which case it falls back to the IMEI and then to a UUID
 * kept by getOrCreateUuid. getImei reads only with READ_PHONE_STATE granted and asks for the
 * permission when it is missing. getUserAgent reads the WebView default agent and, if that throws,
 * escapes the http.agent system property.
 */
package com.veltatra.client.ads.internals.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.UUID;

public class DeviceInfo {

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID is returned unchanged; only this exact value starts the fallback chain.
        if ("9774d56d682e549c".equals(androidId)) {
            androidId = getImei(context);
            if (TextUtils.isEmpty(androidId)) {
                androidId = getOrCreateUuid(context);
            }
        }
        return androidId;
    }

    public static String getImei(final Context context) {
        try {
            // Without the permission nothing is read: a permission request is started and "" is
            // returned for this call.
            if (PermissionHelper.getInstance().checkPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager != null) {
                    String imei = telephonyManager.getDeviceId();
                    // Two fixed IMEI values are rejected as invalid, and a null or empty device ID
                    // also falls through to "".
                    if ("012345678912345".equals(imei)) { // 过滤非法的 IMEI
                        return "";
                    } else if ("000000000000000".equals(imei)) {
                        return "";
                    } else if (!TextUtils.isEmpty(imei)) {
                        return imei;
                    }
                }
            } else {
                PermissionHelper.getInstance().requestPermissions(context, null,
                        new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        } catch (SecurityException e) {
            // A SecurityException is logged and swallowed, leaving "" as the result.
            Logger.e(e.getMessage() == null ? "" : e.getMessage());
        }
        return "";
    }

    public static String getOrCreateUuid(Context context) {
        // The UUID is saved under the key "UUID", so once it is created later calls return the
        // same value.
        String uuid = (String) SharedPrefs.get(context, "UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPrefs.put(context, "UUID", uuid);
        }
        return uuid;
    }

    /**
     * A new random key each call.
     */
    public static String getSessionKey() {
        return UUID.randomUUID().toString();
    }

    public  static String getUserAgent(Context context){
       String userAgent = "";
       try {
        // API 19 and later read the default agent without creating a WebView; older versions build
        // one just to read its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
       }catch (Exception e){
           String agent = System.getProperty("http.agent");
           StringBuffer sb = new StringBuffer();
           int length = agent.length();
           for (int i = 0; i < length; i++) {
               char c = agent.charAt(i);
               // Characters outside printable ASCII 0x20 to 0x7E are written as a backslash, a u
               // and four hex digits; for example a tab (0x09) becomes backslash, u, 0009.
               if (c > '\u001f' && c < '\u007f') {
                   sb.append(c);
               } else {
                   sb.append(String.format("\\u%04x", (int) c));
               }
           }
           userAgent = sb.toString();
       }
      return userAgent;
    }
}
