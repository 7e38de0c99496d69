/*
 * A local HTTP server bound to the host and port of app_host, so the app under test reaches it
 * without any changes. Tests fill replies by path before launching, then read requests afterwards.
 * Both collections are concurrent because the server thread writes to them while the test thread
 * reads.
 */
package com.wx.jbk;

import com.sun.net.httpserver.HttpServer;
import com.wx.jbk.net.AppUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A backend for the tests, on the app's host setting: each path answers the reply set for it, else HTTP 500. */
public class FakeBackend implements AutoCloseable {
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Each request as "path?query body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FakeBackend() throws IOException {
        URI host = URI.create(AppUrl.getHOST());
        // app_host has to carry an explicit port: URI.getPort returns -1 otherwise, and
        // InetSocketAddress rejects that.
        server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash so that the keys match the AppUrl constants; for example,
            // /app/login becomes app/login.
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = replies.get(path);
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body. An unset path answers 500 with nothing, and a path set
            // to an empty reply answers 200 with no body.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
