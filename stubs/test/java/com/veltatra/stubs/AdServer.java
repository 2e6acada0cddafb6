// Stand-in for the SDK's servers (ad-server.example, ip-lookup.example, ads-api.example, track.example and the
// creative/apk hosts): one HTTP server on loopback, reached through the JVM proxy properties so that the code's
// fixed URLs stay as they are; https:// ones come through a CONNECT tunnel to the same handler over TLS, with a
// certificate made by keytool at start that the JVM is told to trust. Ads come from a data file (system property
// "stub.ads", default stub-server/ads.json on the class path); every request is recorded.
package com.veltatra.stubs;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdServer {
    /** System property naming the ads data file; unset means stub-server/ads.json on the class path. */
    public static final String ADS_PROPERTY = "stub.ads";

    private static final List<Hit> HITS = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean FAIL_NEXT_AD = new AtomicBoolean();
    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static ServerSocket tunnel;

    /** One recorded request. */
    public static final class Hit {
        public final String method;
        public final String url;
        public final byte[] body;

        Hit(String method, String url, byte[] body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + url + (body.length > 0 ? " (" + body.length + " bytes)" : "");
        }
    }

    private AdServer() {
    }

    /** Starts the server once and points the JVM's http and https proxies at it; returns its http port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-ad-server");
                t.setDaemon(true);
                return t;
            });
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", AdServer::handle);
            server.setExecutor(executor);
            server.start();
            SSLContext tls = tlsContext();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            tlsServer.createContext("/", AdServer::handle);
            tlsServer.setExecutor(executor);
            tlsServer.start();
            ServerSocket proxy = tunnel = new ServerSocket(0, 50, loopback);
            executor.execute(() -> {
                while (!proxy.isClosed()) {
                    try {
                        Socket client = proxy.accept();
                        executor.execute(() -> connect(client));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        }
        // Unlike the real hosts, which the SDK reaches by name, here every proxied HTTP request in
        // the JVM lands on this loopback server, and HTTPS goes through the CONNECT tunnel to the
        // TLS server, whatever host the URL names.
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.clearProperty("http.nonProxyHosts");
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            server = null;
            for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(property);
            }
        }
    }

    /** A key pair and self-signed certificate for the https hosts, made by the JDK's keytool, trusted by itself. */
    private static SSLContext tlsContext() throws IOException {
        // The certificate is self-signed and lists only ad-server.example and ads-api.example. It
        // passes only because the same key store also serves as the trust store of the JVM-wide
        // default HTTPS socket factory set in start. As a result, HTTPS connections with their own
        // socket factory, or to other hosts, are not covered by it.
        try {
            Path store = Files.createTempDirectory("stub-tls").resolve("server.p12");
            char[] password = "stub-pass".toCharArray();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "stub-pass",
                    "-alias", "stub", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=ad-server.example",
                    "-ext", "SAN=dns:ad-server.example,dns:ads-api.example").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One proxy connection: reads the CONNECT request, then relays bytes both ways to the TLS server. */
    private static void connect(Socket client) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream request = in.getInputStream();
            // the request ends with an empty line: \r\n\r\n
            for (int matched = 0; matched < 4; ) {
                int b = request.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> relay(out, in), "stub-tunnel");
            back.setDaemon(true);
            back.start();
            relay(in, out);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    public static List<Hit> hits() {
        return new ArrayList<>(HITS);
    }

    /** The recorded requests whose full URL contains the given text. */
    public static List<Hit> hitsMatching(String part) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : HITS) {
            if (hit.url.contains(part)) {
                found.add(hit);
            }
        }
        return found;
    }

    public static void clear() {
        HITS.clear();
    }

    /** The next ad request (api/def) is answered with HTTP 500. */
    public static void failNextAdRequest() {
        FAIL_NEXT_AD.set(true);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            String url = uri.toString();
            if (host == null) {
                String hostHeader = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                host = hostHeader.replaceFirst(":\\d+$", "");
                url = (ex instanceof HttpsExchange ? "https://" : "http://") + hostHeader + url;
            }
            String path = uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            HITS.add(new Hit(ex.getRequestMethod(), url, body));

            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] file = name.isEmpty() || name.startsWith(".") ? null : resource("files/" + name);
            if ("ip-lookup.example".equals(host) && path.startsWith("/ip")) {
                // The caller's address as this server sees it is always the loopback address,
                // since the server listens only on loopback, so the answer is never a public
                // address.
                send(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
            } else if ("ad-server.example".equals(host) && "/api/def".equals(path)) {
                if (FAIL_NEXT_AD.getAndSet(false)) {
                    send(ex, 500, null, new byte[0]);
                } else {
                    send(ex, 200, "application/x-protobuf", answerAds(MobileAdProto530.MobadsRequest.parseFrom(body)));
                }
            } else if ("ads-api.example".equals(host) && "/video_ad".equals(path)) {
                byte[] json = resource("video_ad.json");
                send(ex, json == null ? 404 : 200, "application/json", json == null ? new byte[0] : json);
            } else if (file != null) {
                sendFile(ex, name, file);
            } else {
                // Any other host or path with no matching file gets an empty 200, so every
                // tracking or unknown call succeeds here.
                send(ex, 200, null, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The data file is a JSON array of slots {"ad_type": n, "ad_id": "...", "response": {...}}: the response of the
     * first slot whose ad_id (and ad_type, when given) matches the request, written as the MobadsResponse with the
     * .proto's field names and enum names; error_code is 0 unless it sets one.
     */
    private static byte[] answerAds(MobileAdProto530.MobadsRequest request) throws IOException, JSONException {
        String path = System.getProperty(ADS_PROPERTY);
        byte[] data = path != null ? Files.readAllBytes(Paths.get(path)) : resource("ads.json");
        JSONArray slots = new JSONArray(new String(data, StandardCharsets.UTF_8));
        MobileAdProto530.MobadsResponse.Builder response = MobileAdProto530.MobadsResponse.newBuilder().setErrorCode(0);
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            if (slot.getString("ad_id").equals(request.getAdId())
                    && (!slot.has("ad_type") || slot.getInt("ad_type") == request.getAdType())) {
                fill(response, slot.getJSONObject("response"));
                return response.build().toByteArray();
            }
        }
        // When no slot matches, the answer is still a response with error_code 0 and nothing else
        // set, not an HTTP error.
        System.err.println("stub ad server: no slot for ad_type " + request.getAdType() + ", ad_id " + request.getAdId());
        return response.build().toByteArray();
    }

    /** Sets each proto field named by a JSON key (enums by name, messages as objects, repeated as arrays). */
    private static void fill(Message.Builder builder, JSONObject json) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            FieldDescriptor field = builder.getDescriptorForType().findFieldByName(key);
            if (field == null) {
                throw new JSONException("no field " + key + " in " + builder.getDescriptorForType().getName());
            }
            if (field.isRepeated()) {
                JSONArray values = json.getJSONArray(key);
                for (int i = 0; i < values.length(); i++) {
                    builder.addRepeatedField(field, value(builder, field, values.get(i)));
                }
            } else {
                builder.setField(field, value(builder, field, json.get(key)));
            }
        }
    }

    private static Object value(Message.Builder builder, FieldDescriptor field, Object v) throws JSONException {
        switch (field.getJavaType()) {
            case MESSAGE:
                Message.Builder child = builder.newBuilderForField(field);
                fill(child, (JSONObject) v);
                return child.build();
            case ENUM:
                return field.getEnumType().findValueByName((String) v);
            case INT:
                return ((Number) v).intValue();
            case LONG:
                return ((Number) v).longValue();
            case BOOLEAN:
                return v;
            default:
                return String.valueOf(v);
        }
    }

    /** The whole file, or with a Range header "bytes=from-[to]" that part with 206. */
    private static void sendFile(HttpExchange ex, String name, byte[] file) throws IOException {
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, file);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds[1].trim().isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(bounds[1].trim()));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(ex, 206, type, Arrays.copyOfRange(file, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = AdServer.class.getResourceAsStream("/stub-server/" + name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
