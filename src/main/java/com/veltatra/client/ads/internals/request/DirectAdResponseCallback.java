/*
 * Handles the ad response when a stored IP let requestAd send at once. It parses the body as a
 * protobuf ad response and posts DeliverDirectAdResponse to the main-looper handler.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseListener;
import com.google.protobuf.InvalidProtocolBufferException;

class DirectAdResponseCallback implements ResponseListener {
    final AdRequester requester;
    DirectAdResponseCallback(AdRequester requester){
        this.requester=requester;
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            MobileAdProto530.MobadsResponse adResponse = MobileAdProto530.MobadsResponse.parseFrom(response.getData());
            requester.handler.post(new DeliverDirectAdResponse(this, adResponse));
        } catch (InvalidProtocolBufferException e) {
            // Parse failures are logged and shown on the view from the calling thread without the
            // handler, so the ad is not delivered.
            Logger.e("parse response to Mobile ads response InvalidProtocolBufferException:" + e.getMessage());
            if (requester.getView() != null) {
                requester.getView().showError("" + e.getMessage());
            }
        }
    }
}
