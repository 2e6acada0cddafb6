/*
 * Response listener for the ad request sent after the IP lookup. It parses the body as a protobuf
 * ad response and posts DeliverAdResponse to the main-looper handler. It reaches the requester
 * only through the IpFetchCallback that created it.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseListener;
import com.google.protobuf.InvalidProtocolBufferException;

class AdResponseCallback implements ResponseListener {
    final IpFetchCallback ipCallback;

    AdResponseCallback(IpFetchCallback ipCallback){
        this.ipCallback=ipCallback;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
        try {
            MobileAdProto530.MobadsResponse response = MobileAdProto530.MobadsResponse.parseFrom(httpResponse.getData());
            ipCallback.requester.handler.post(new DeliverAdResponse(this,response));
        } catch (InvalidProtocolBufferException e) {
            // A body that is not a valid response is logged and shown on the view from the calling
            // thread, not through the handler, and no ad is delivered.
            Logger.e("parse response to Mobile ads response InvalidProtocolBufferException:" + e.getMessage());
            if (ipCallback.requester.getView() != null) {
                ipCallback.requester.getView().showError("" + e.getMessage());
            }
        }
    }
}
