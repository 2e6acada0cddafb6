/*
 * Builds HTTP-style GMT date strings for the current time plus an offset that starts at zero.
 */
package com.veltatra.client.ads.internals.download;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class HttpDateUtil {
    private static volatile long offsetMillis = 0L;

    public static String formatDate(Date date) {
        DateFormat formatter = createFormatter();
        return formatter.format(date);
    }

    private static DateFormat createFormatter() {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps day and month names in English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss \'GMT\'", Locale.US);
        SimpleTimeZone timeZone = new SimpleTimeZone(0, "GMT");
        format.setTimeZone(timeZone);
        return format;
    }

    public static long currentTimeMillis() {
        // offsetMillis is volatile, so reads see its latest written value.
        return System.currentTimeMillis() + offsetMillis;
    }

    public static synchronized String formatNow() {
        return formatDate(new Date(currentTimeMillis()));
    }
}
