package am.gm.tv.gm_tv;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * A local HTTP server for playlists, guides and logos. The app's URLs keep their host names
 * (http://lists.test/a.m3u): the JVM's HTTP proxy points them all at this server, which serves
 * each by host and path and answers 404 for anything it does not hold.
 */
public final class Server implements AutoCloseable {

    private final HttpServer http;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Long> modified = new ConcurrentHashMap<>();
    /** Every URL asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** While set, each answer waits until it counts down, at most 30 s (a slow server). */
    public volatile CountDownLatch hold;

    public Server() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below for http.proxyPort.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // hold is read once, so a latch set or cleared during the wait does not change this
            // request; with no executor set, HttpServer runs handlers on its own single thread, so
            // a held request also delays those queued behind it.
            CountDownLatch gate = hold;
            if (gate != null) {
                try {
                    gate.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the flag is set again and the request is
                    // still answered.
                    Thread.currentThread().interrupt();
                }
            }
            // Through a proxy the request line carries the absolute URL, so its host is used; the
            // Host header covers a request sent directly.
            String host = exchange.getRequestURI().getHost() != null
                    ? exchange.getRequestURI().getHost()
                    : exchange.getRequestHeaders().getFirst("Host");
            String key = "http://" + host + exchange.getRequestURI().getRawPath();
            // Recorded before the lookup, so misses answered with 404 are listed too.
            requests.add(key);
            byte[] body = bodies.get(key);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                Long time = modified.get(key);
                if (time != null) {
                    // A new formatter per request gives the HTTP date form: English day and month
                    // names, time in GMT.
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(time)));
                }
                boolean head = exchange.getRequestMethod().equals("HEAD");
                // For HEAD the length -1 sends headers only; otherwise the exact byte count is
                // declared before the body is written.
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        // Emptied so that no host, loopback included, bypasses the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Serves body at url (http://host/path) with the given Last-Modified time, or none if 0. */
    public Server put(String url, byte[] body, long lastModified) {
        bodies.put(url, body);
        // A 0 removes a time set earlier for the same URL, so putting a URL again can drop its
        // header.
        if (lastModified != 0) {
            modified.put(url, lastModified);
        } else {
            modified.remove(url);
        }
        return this;
    }

    public Server put(String url, String body, long lastModified) {
        return put(url, body.getBytes(StandardCharsets.UTF_8), lastModified);
    }

    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are taken only after this block, since closing the GZIP stream writes its
        // trailer; read earlier they would be a cut-off gzip stream.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        http.stop(0);
        // The properties are cleared, not restored to any values they had before.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }
}
