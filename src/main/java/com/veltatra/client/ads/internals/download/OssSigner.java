package com.veltatra.client.ads.internals.download;

import android.app.DownloadManager;

import com.veltatra.client.ads.internals.download.engine.Header;

import java.util.ArrayList;

/**
 * Adds the request date that the apk bucket's signed requests carry. No signing key exists here,
 * so no Authorization header is sent.
 */
public class OssSigner {
    private static final String BUCKET_HOST = "http://apk-bucket.example";

    public static void addRequestAuth(DownloadManager.Request request, String url) {
        // Only URLs containing the bucket host get the Date header. A null url gets none.
        if (url != null && url.contains(BUCKET_HOST)) {
            request.addRequestHeader("Date", HttpDateUtil.formatNow());
        }
    }

    public static void addAuthHeaders(ArrayList<Header> headers, String url) {
        // Unlike addRequestAuth, the Date header is added whatever the URL.
        headers.add(new Header("Date", HttpDateUtil.formatNow()));
    }
}
