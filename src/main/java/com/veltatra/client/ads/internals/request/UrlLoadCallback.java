/*
 * Response listener for loadUrl: it ignores the response body and shows the requested URL as a
 * message on the view, on the invoking thread rather than through the handler.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseListener;

class UrlLoadCallback  implements ResponseListener{
    final AdRequester requester;
    final String url;

    UrlLoadCallback(AdRequester requester, String url){
        this.requester=requester;
        this.url=url;
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (requester.getView() != null) {
            requester.getView().showMessage(url);
        }
    }
}
