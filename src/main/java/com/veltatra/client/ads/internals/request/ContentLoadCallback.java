/*
 * Takes the response text for loadContent and posts a DeliverContentTask to the requester's
 * main-looper handler, which hands the text to the view.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseListener;

class ContentLoadCallback implements ResponseListener{
    final AdRequester requester;

    ContentLoadCallback(AdRequester requester){
        this.requester=requester;
    }

    @Override
    public void onResponse(HttpResponse response) {
        String content = response.getText();
        requester.handler.post(new DeliverContentTask(this,content));
    }
}
