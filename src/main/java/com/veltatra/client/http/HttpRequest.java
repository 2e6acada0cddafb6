package com.veltatra.client.http;

/**
 * One HTTP request: method 0 is GET, 1 is POST. The body sent is what toBytes returns, so a
 * subclass may build it from its own fields.
 */
public class HttpRequest {

    /**
     * 15 s, applied separately to connecting and to each read.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private final String url;
    private final int method;
    private final int timeout;
    private String contentType;
    private byte[] body;

    public HttpRequest(String url) {
        // Defaults to method 0, GET.
        this(url, 0);
    }

    public HttpRequest(String url, int method) {
        this(url, method, DEFAULT_TIMEOUT);
    }

    public HttpRequest(String url, int method, int timeout) {
        this.url = url;
        this.method = method;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public int getTimeout() {
        return timeout;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * May return null; NetworkClient then posts an empty body. A GET never sends it.
     */
    public byte[] toBytes() {
        return body;
    }
}
