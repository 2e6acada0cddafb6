/*
 * Runs HTTP requests off the caller's thread. send queues a task on one shared cached pool, and
 * the task calls perform to open an HttpURLConnection, write any POST body, check the status and
 * read the whole body. The response then goes to one listener, or the HttpError to the other.
 * execute hands the same pool to other background work, so requests and that work share its
 * threads.
 */
package com.veltatra.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests and other background work on its own worker threads. Requests go through
 * HttpURLConnection, so the JVM's proxy settings apply. Listeners are called on the worker.
 */
public class NetworkClient {

    /**
     * A cached pool reuses idle threads and creates new ones on demand with no upper bound; daemon
     * threads do not keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "veltatra-net");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * A 2xx reply goes to listener; anything else to errorListener, which may be null.
     */
    public static void send(final HttpRequest request, final ResponseListener listener, final ErrorListener errorListener) {
        execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                // Only HttpError is caught here, so a RuntimeException from perform or from a
                // listener ends this task on the worker and reaches neither listener.
                try {
                    response = perform(request);
                } catch (HttpError e) {
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                    // Returning here keeps a failed request from also reaching listener with no
                    // response.
                    return;
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
    }

    private static HttpResponse perform(HttpRequest request) throws HttpError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(request.getTimeout());
            conn.setReadTimeout(request.getTimeout());
            // Only method 1 sends a body; any other value leaves the connection's default GET with
            // no output.
            if (request.getMethod() == 1) {
                byte[] body = request.toBytes();
                // A null body is sent as zero bytes, so the fixed length below is 0 instead of a
                // NullPointerException.
                if (body == null) {
                    body = new byte[0];
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Fixed-length mode sets Content-Length to body.length and streams without
                // buffering; writing a different number of bytes fails.
                conn.setFixedLengthStreamingMode(body.length);
                if (request.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", request.getContentType());
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it is not sent yet and reads the status line.
            int code = conn.getResponseCode();
            // For example 204 passes while 301 or 404 throws; this HttpError is not an
            // IOException, so the catch below lets it through and finally still disconnects.
            if (code < 200 || code >= 300) {
                throw new HttpError("HTTP " + code + " for " + request.getUrl());
            }
            return new HttpResponse(readAll(conn.getInputStream()));
        } catch (IOException e) {
            // Every I/O failure, including timeouts and a malformed URL, becomes an HttpError that
            // keeps the cause.
            throw new HttpError(e.toString(), e);
        } finally {
            if (conn != null) {
                // Runs on success and failure alike; on success readAll has already copied the
                // whole body.
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8192 bytes at a time until read returns -1; the finally closes the stream even
            // when a read throws.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
