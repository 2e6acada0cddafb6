/*
 * Sends the tracking URLs for app-download events. trackApp picks a URL list from the AdParams
 * given by setAppBean and joins it with UrlParser. trackAppUrl splits the joined string and sends
 * one request per URL through NetworkClient. A shared UrlTracker counts the answers and calls the
 * TrackCallback once when the last one arrives, whether it succeeded or failed. setAppBean must
 * run before trackApp, which reads the bean without a null check.
 */
package com.veltatra.client.ads.internals.download;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.entity.AdParams;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.url.UrlParser;
import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.NetworkClient;
import com.veltatra.client.http.ResponseListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fires the tracking URLs of an app download's events and calls back once all have answered.
 */
public class TrackManager {

    public interface TrackCallback {
        void onTracked();
    }

    private AdParams appBean;

    public void setAppBean(AdParams appBean) {
        this.appBean = appBean;
    }

    /**
     * Fires the bean's list for an event code, keyed as in AdParams.fillFromResponse.
     */
    public void trackApp(String adKey, int code, TrackCallback callback) {
        Logger.debug("track app event:" + code + ",adKey:" + adKey);
        // An event code outside the three cases leaves this null, so the callback runs at once and
        // no request is sent.
        List<String> urls = null;
        switch (code) {
            case 102012:
                urls = appBean.getActiveUrls();
                break;
            case 102009:
                urls = appBean.getStartDownloadUrls();
                break;
            case 102010:
                urls = appBean.getStartInstallUrls();
                break;
        }
        // Joining and the later split use the same UrlParser separator, so the list passes to
        // trackAppUrl as one string.
        trackAppUrl(urls == null || urls.isEmpty() ? null : UrlParser.join(urls), callback);
    }

    /**
     * Sends a GET to each URL of a joined list; the callback runs when all have answered, at once
     * for an empty list.
     */
    public void trackAppUrl(String joinedUrls, TrackCallback callback) {
        if (TextUtils.isEmpty(joinedUrls)) {
            if (callback != null) {
                callback.onTracked();
            }
            return;
        }
        // String.split reads SEPARATOR as a regular expression, and trailing empty pieces are
        // dropped.
        String[] urls = joinedUrls.split(UrlParser.SEPARATOR);
        // One tracker serves every request, and its count equals the number of pieces, so with
        // three URLs the callback runs only after the third answer.
        UrlTracker tracker = new UrlTracker(urls.length, callback);
        for (String url : urls) {
            NetworkClient.send(new HttpRequest(url), tracker, tracker);
        }
    }

    private static class UrlTracker implements ResponseListener, ErrorListener {
        private final AtomicInteger pending;
        private final TrackCallback callback;

        UrlTracker(int count, TrackCallback callback) {
            pending = new AtomicInteger(count);
            this.callback = callback;
        }

        @Override
        public void onResponse(HttpResponse response) {
            done();
        }

        @Override
        public void onError(HttpError error) {
            Logger.w("track url error:" + error.getMessage());
            done();
        }

        private void done() {
            // A failed request counts the same as a response, so a failing URL cannot hold back
            // the callback. The counter is atomic, so answers arriving on different threads each
            // take off exactly one, and only the one that reaches 0 calls back.
            if (pending.decrementAndGet() == 0 && callback != null) {
                callback.onTracked();
            }
        }
    }
}
