package com.google.android.exoplayer3.e;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer3.f_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the repackaged player library (which can't be had): a media source read through a
 * data source factory and an extractors factory. Load errors also go to the optional listener,
 * on its handler.
 */
public class f {

    private final Uri uri;
    private final com.google.android.exoplayer3.h.f.a dataSourceFactory;
    private final com.google.android.exoplayer3.c.j extractorsFactory;
    private final Handler eventHandler;
    private final f_2.a eventListener;

    public f(Uri uri, com.google.android.exoplayer3.h.f.a dataSourceFactory,
             com.google.android.exoplayer3.c.j extractorsFactory, Handler eventHandler, f_2.a eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Loads the media on the calling thread.
     *
     * @return its duration in ms
     */
    public long a() throws IOException {
        try (InputStream in = dataSourceFactory.a(uri)) {
            return extractorsFactory.a(in);
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onError(e);
                    }
                });
            }
            throw e;
        }
    }
}
