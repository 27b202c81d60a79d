// Stand-in for the time server that the real-name check asks for the time
// (GET /returntime, answered with the epoch time in milliseconds as plain text).
// Tests and the example start it on 127.0.0.1 and route the library's URL to it with the
// JVM's http.proxyHost / http.proxyPort.
package cn.norrovia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TimeServer {

    private final HttpServer server;
    private volatile long offset;

    public TimeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/returntime", this::answer);
        server.start();
    }

    /** Sets the server's clock to the given time; it runs on from there. */
    public void setClock(long millis) {
        offset = millis - System.currentTimeMillis();
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = String.valueOf(System.currentTimeMillis() + offset).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
