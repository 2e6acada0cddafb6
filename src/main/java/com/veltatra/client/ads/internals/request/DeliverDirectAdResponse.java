/*
 * Main-looper runnable for the direct ad path: it takes the same steps as DeliverAdResponse but
 * reaches the requester straight from DirectAdResponseCallback.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.view.base.BaseView;

class DeliverDirectAdResponse implements Runnable{
    final DirectAdResponseCallback callback;
    final MobileAdProto530.MobadsResponse response;
    DeliverDirectAdResponse(DirectAdResponseCallback callback, MobileAdProto530.MobadsResponse response){
        this.callback=callback;
        this.response=response;
    }

    @Override
    public void run(){
        // Read when run; a null view means the response is dropped.
        BaseView view = callback.requester.getView();
        if (view != null) {
            view.setData(response);
            view.onShow();
            view.onHide();
        }
    }

}
