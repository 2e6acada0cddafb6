/*
 * Receives the HttpError of a failed NetworkClient.send, on its worker thread.
 */
package com.veltatra.client.http;

public interface ErrorListener {

    void onError(HttpError error);
}
