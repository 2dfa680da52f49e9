/*
 * Stand-in for the crash-report server (ReportConfig.reportUrl) and the ad SDK's log endpoint,
 * which can't be had here. A small HTTP server on 127.0.0.1: every POST, whatever its path, is
 * stored as one file in the given folder and answered 200.
 *
 *   java -cp target/classes reportserver.ReportServer PORT [FOLDER]
 */
package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReportServer {

    private final HttpServer server;
    private final File folder;
    private final AtomicInteger counter = new AtomicInteger();

    public ReportServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                String name = exchange.getRequestURI().getPath().replaceAll("[^A-Za-z0-9.]+", "_");
                File file = new File(folder, counter.incrementAndGet() + name + ".post");
                try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                System.out.println("stored " + file);
                code = 200;
            }
            byte[] body = (code == 200 ? "OK" : "POST only").getBytes("UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The files stored so far, oldest first. */
    public File[] received() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".post"));
        java.util.Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
        return files;
    }

    private static int number(File file) {
        return Integer.parseInt(file.getName().replaceAll("^(\\d+).*", "$1"));
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "received"));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.port() + "/");
    }
}
