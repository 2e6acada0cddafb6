/*
 * Second step of requestAd when no IP is stored. It holds the prepared ad request, the config and
 * the application context until the IP lookup answers. It then stores the IP, fills the request
 * body and sends the request with its own response and error listeners.
 */
package com.veltatra.client.ads.internals.request;

import android.content.Context;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.proto.AdProtoParser;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.NetworkClient;
import com.veltatra.client.http.ResponseListener;

class IpFetchCallback implements ResponseListener {
    final AdRequester requester;
    final HttpRequest request;
    final AdViewConfig ad;
    final Context context;

    IpFetchCallback(AdRequester requester, HttpRequest request, AdViewConfig ad, Context ctx){
        this.requester=requester;
        this.request=request;
        this.ad=ad;
        this.context=ctx;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Trimmed so that whitespace or a trailing newline in the reply is not stored as part of
        // the IP.
        String ip = response.getText().trim();
        Logger.i("get ip success, ip [" + ip + "]");
        AdClickHandler.getInstance().setIp(ip);
        // Built only after setIp, matching the direct path, where the body is built only once an
        // IP is stored.
        request.setBody(AdProtoParser.getInstance().getRequestByte(ad, context));
        // Both listeners keep this callback and reach the requester through it.
        NetworkClient.send(request, new AdResponseCallback(this), new IpFetchErrorHandler(this));
    }
}
