package com.veltatra.client.ads.internals.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes c if it is not null, ignoring any error.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // The close error is dropped, so it never replaces an exception already on its way
                // out.
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
