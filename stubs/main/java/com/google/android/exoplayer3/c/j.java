package com.google.android.exoplayer3.c;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the repackaged player library (which can't be had): the extractors factory type.
 */
public interface j {

    /**
     * Reads the whole media stream.
     *
     * @return the media's duration in ms
     * @throws IOException when the stream fails or holds no media
     */
    long a(InputStream in) throws IOException;
}
