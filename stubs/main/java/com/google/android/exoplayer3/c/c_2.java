package com.google.android.exoplayer3.c;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the repackaged player library (which can't be had): the default extractors
 * factory. It decodes nothing: any non-empty stream is media of a fixed duration.
 */
public class c_2 implements j {

    static final long DURATION_MS = 5000;

    @Override
    public long a(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
        }
        if (total == 0) {
            throw new IOException("no media data");
        }
        return DURATION_MS;
    }
}
