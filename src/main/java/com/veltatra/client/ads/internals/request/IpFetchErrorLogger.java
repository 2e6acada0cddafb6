/*
 * Error listener for the IP lookup itself: it logs the failure and shows its message on the view,
 * and on this path the ad request is never sent.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;

class IpFetchErrorLogger implements ErrorListener{
    final AdRequester requester;

    IpFetchErrorLogger(AdRequester requester){
        this.requester=requester;
    }

    @Override
    public void onError(HttpError error) {
        // A null error becomes an empty message, so logging and display still run.
        String message = error == null ? "" : error.getMessage();
        Logger.e("get ip fail, error:" + message);
        if (requester.getView() != null) {
            requester.getView().showError("" + message);
        }
    }
}
