/*
 * Error listener for the ad request that requestAd sends at once. It passes the HTTP error message
 * to the requester's view when a view is attached, and the empty-string concatenation turns a null
 * message into the text "null".
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;

class AdFetchErrorHandler implements ErrorListener{
    final AdRequester requester;

    AdFetchErrorHandler(AdRequester requester){
        this.requester=requester;
    }

    @Override
    public void onError(HttpError error) {
        if (requester.getView() != null) {
            requester.getView().showError("" + error.getMessage());
        }
    }

}
