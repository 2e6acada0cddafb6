/*
 * Runnable run on the main looper that gives a parsed ad response to the requester's view, reached
 * through the IP-lookup callback chain.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.view.base.BaseView;

class DeliverAdResponse implements Runnable{
    final AdResponseCallback callback;
    final MobileAdProto530.MobadsResponse response;

    DeliverAdResponse(AdResponseCallback callback,MobileAdProto530.MobadsResponse response){
        this.callback=callback;
        this.response=response;
    }

    @Override
    public void run(){
        // The view is read when this runs, not when it was posted; a null view drops the response.
        BaseView view =callback.ipCallback.requester.getView();
        if (view != null) {
            view.setData(response);
            view.onShow();
            view.onHide();
        }
    }
}
