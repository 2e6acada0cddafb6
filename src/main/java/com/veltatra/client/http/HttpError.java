package com.veltatra.client.http;

/**
 * A request that failed: no connection, an I/O error or a status outside 2xx.
 */
public class HttpError extends Exception {

    public HttpError(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying exception, whose toString NetworkClient also uses as the
     * message.
     */
    public HttpError(String message, Throwable cause) {
        super(message, cause);
    }
}
