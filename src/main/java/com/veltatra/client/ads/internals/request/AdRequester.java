/*
 * Presenter that fetches an ad and loads URLs, handing the results to its view through listener
 * classes in the same package. requestAd builds one protobuf request. When no client IP is stored,
 * it first queries an IP lookup service, and IpFetchCallback then stores the IP, fills the body
 * and sends the ad request. When an IP is already stored, the body is built and the request is
 * sent at once. Successful ad and content results reach the view through the main-looper handler,
 * while the error listeners and UrlLoadCallback call the view on whatever thread invokes them.
 */
package com.veltatra.client.ads.internals.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.presenter.base.BasePresenter;
import com.veltatra.client.ads.internals.proto.AdProtoParser;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.NetworkClient;

public class AdRequester extends BasePresenter<BaseView, AdHost> {

    /**
     * Bound to the main looper; the delivery runnables posted by the response callbacks run on it.
     */
    Handler handler;

    public AdRequester() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void requestAd(final AdViewConfig ad, Context context) {
        // The application context, not the caller's, is what IpFetchCallback keeps until the IP
        // lookup answers.
        final Context ctx = context.getApplicationContext();
        // environment, ad id and debug checks have no effect here
        SdkEnvironment.getInstance();
        if ("YOUR_AD_ID".equals(ad.adId)) {

        }
        if (ad.debugMode) {
        }

        final HttpRequest request = new HttpRequest("https://ad-server.example/api/def", 1);
        request.setContentType("application/x-protobuf");

        // fetch the client IP first when none is stored yet
        if ( TextUtils.isEmpty(AdClickHandler.getInstance().getIp()) ) {
            HttpRequest ipRequest = new HttpRequest("http://ip-lookup.example:9080/ip/");
           // The ad request goes along unsent and without a body; IpFetchCallback fills and sends
           // it only after it stores the IP.
           NetworkClient.send(ipRequest,new IpFetchCallback(this, request, ad,ctx ), new IpFetchErrorLogger(this));
        } else {
            request.setBody(AdProtoParser.getInstance().getRequestByte(ad, ctx));
           // Direct path: an IP is already stored, so the body is built and the request sent with
           // no lookup step.
           NetworkClient.send(request, new DirectAdResponseCallback(this), new AdFetchErrorHandler(this));
        }
    }



    public void loadUrl(String url) {
        HttpRequest request = new HttpRequest(url, 0);
        // A null error listener is passed, so this class gives no failure handling for URL or
        // content loads.
        NetworkClient.send(request, new UrlLoadCallback(this, url), null);
    }

    public void loadContent(String url) {
        HttpRequest request = new HttpRequest(url, 0);
        NetworkClient.send(request, new ContentLoadCallback(this), null);
    }



}
