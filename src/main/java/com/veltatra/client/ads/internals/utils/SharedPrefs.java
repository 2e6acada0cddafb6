package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;

/**
 * Values kept in the preferences file the host names ($spName), or a fixed one before it is set.
 */
public class SharedPrefs {

    private static final String DEFAULT_NAME = "veltatra_ads";

    /**
     * Looked up on every call, so a later change to spName switches files; an empty or null name
     * falls back to DEFAULT_NAME.
     */
    private static SharedPreferences prefs(Context context) {
        String name = SdkEnvironment.getInstance().spName;
        return context.getSharedPreferences(TextUtils.isEmpty(name) ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }

    /**
     * Reads through getAll, so a value stored under any type comes back as is; def is returned
     * only when the key is absent.
     */
    public static Object get(Context context, String key, Object def) {
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : def;
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
