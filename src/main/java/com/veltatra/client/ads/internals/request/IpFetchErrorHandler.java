/*
 * Error listener for the ad request that IpFetchCallback sends after the IP lookup. It passes the
 * error message to the requester's view when a view is attached.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;

class IpFetchErrorHandler implements ErrorListener{
    final IpFetchCallback ipCallback;

    IpFetchErrorHandler(IpFetchCallback ipCallback){
        this.ipCallback=ipCallback;
    }

    @Override
    public void onError(HttpError error) {
        if (ipCallback.requester.getView() != null) {
            ipCallback.requester.getView().showError("" + error.getMessage());
        }
    }

}
