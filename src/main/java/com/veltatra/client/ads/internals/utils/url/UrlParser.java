package com.veltatra.client.ads.internals.utils.url;

import android.text.TextUtils;

import java.util.List;

/**
 * Joins URL lists into one stored string; the separator cannot occur inside a URL.
 */
public class UrlParser {
    public static final String SEPARATOR = "\n";

    /**
     * Each URL becomes one line of the result, e.g. [a, b] gives "a\nb"; an empty list gives "".
     */
    public static String join(List<String> urls) {
        return TextUtils.join(SEPARATOR, urls);
    }
}
