package com.google.android.exoplayer3.h;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the repackaged player library (which can't be had): the default data source
 * factory. It reads file uris from disk and the others through URLConnection, which honours the
 * JVM's proxy settings.
 */
public class m implements com.google.android.exoplayer3.h.f.a {

    private final String userAgent;

    /**
     * The context and the bandwidth meter are not needed by the stand-in.
     */
    public m(Context context, String userAgent, j bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream a(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        // Unlike ExoPlayer's default data source, content and asset uris fail here.
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
