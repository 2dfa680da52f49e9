package co.welvito;

import co.welvito.logger.LogApi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The log endpoint of the tests and the example: an HTTP server on 127.0.0.1 keeping each
 *  POST's body and each GET's path. LogApi.logUrl points at it while it runs. */
final class LogServer {

    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add("POST".equals(exchange.getRequestMethod())
                    ? new String(body, StandardCharsets.UTF_8) : exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        LogApi.logUrl = url("/log");
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The first request holding the text, waiting up to 5 s; requests before it are dropped. */
    String next(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (String r; (r = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (r.contains(text)) {
                return r;
            }
        }
        return null;
    }

    void stop() {
        LogApi.logUrl = null;
        server.stop(0);
    }
}
