/*
 * Holds a 2xx reply's raw bytes; getText decodes them afresh as UTF-8 on every call.
 */
package com.veltatra.client.http;

import java.nio.charset.StandardCharsets;

/**
 * The body of a successful (2xx) reply.
 */
public class HttpResponse {

    private final byte[] data;

    public HttpResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
