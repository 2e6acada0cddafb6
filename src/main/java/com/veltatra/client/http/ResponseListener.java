/*
 * Receives the HttpResponse of a 2xx request, on NetworkClient's worker thread.
 */
package com.veltatra.client.http;

public interface ResponseListener {

    void onResponse(HttpResponse response);
}
