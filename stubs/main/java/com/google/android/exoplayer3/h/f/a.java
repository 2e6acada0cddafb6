package com.google.android.exoplayer3.h.f;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the repackaged player library (which can't be had): the data source factory type.
 */
public interface a {

    /**
     * Opens the media at the given uri.
     */
    InputStream a(Uri uri) throws IOException;
}
