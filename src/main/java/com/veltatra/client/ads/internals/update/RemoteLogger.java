/*
 * Sends one text message per sendLog call to a remote log endpoint without waiting for it. The
 * same object serves as both listeners, and either outcome is only written to the local log.
 * Nothing is retried or queued.
 */
package com.veltatra.client.ads.internals.update;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.NetworkClient;
import com.veltatra.client.http.ResponseListener;

import java.nio.charset.StandardCharsets;

/**
 * 把错误信息发送到远程日志
 */
public class RemoteLogger implements ResponseListener, ErrorListener {

    static final String LOG_URL = "http://ads-api.example/log";

    public void sendLog(String message) {
        HttpRequest request = new HttpRequest(LOG_URL, 1);
        request.setContentType("text/plain; charset=utf-8");
        // String.valueOf turns a null message into the text "null" instead of throwing, and the
        // body is always UTF-8 to match the content type.
        request.setBody(String.valueOf(message).getBytes(StandardCharsets.UTF_8));
        NetworkClient.send(request, this, this);
    }

    /**
     * The server's reply is not read; a sent log needs no further handling.
     */
    @Override
    public void onResponse(HttpResponse response) {
        Logger.debug("remote log sent");
    }

    @Override
    public void onError(HttpError error) {
        Logger.debug("remote log failed: " + error.getMessage());
    }
}
