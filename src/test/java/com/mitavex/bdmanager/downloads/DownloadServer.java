package com.mitavex.bdmanager.downloads;

import com.mitavex.bdmanager.AEditor;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.ListSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;

import static com.mitavex.bdmanager.ListSupport.await;

/**
 * The download tests' HTTP server on 127.0.0.1: files answered with Range support (206 and
 * Content-Range) and optional extra headers, canned responses sent as they are, 404 otherwise;
 * the query is ignored. It records each request's path and Range, and the most connections open
 * at once. As a test's rule it gives the test a fresh app state first and stops the downloads after.
 */
final class DownloadServer extends ExternalResource implements Runnable {
    ServerSocket socket;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String> extra = new ConcurrentHashMap<>();
    final Map<String, String> canned = new ConcurrentHashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean ranges = true;
    // milliseconds slept after each 16 KiB of body
    volatile int delay = 0;
    // milliseconds slept before answering
    volatile int headDelay = 0;
    volatile int open, maxOpen;
    // when set, a canned answer's connection stays open until the client closes it (counted)
    volatile boolean hold;
    final AtomicInteger closedByClient = new AtomicInteger();

    /** This test's application, settings and empty lists; downloads may run (statics outlive a test). */
    @Override
    protected void before() throws Exception {
        ListSupport.fresh();
        AppUtil.notificationManager = null;
        AppUtil.contentIntent = null;
        AppUtil.setActivity(null);
        AEditor.editorItem = null;
        AEditor.editorAction = null;
        Back.running = true;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    /** Stops what the test left running and the server, and lets the next test's context in. */
    @Override
    protected void after() {
        Back.running = false;
        close();
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        AppUtil.context = null;
        AppUtil.appContext = null;
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** The Range values asked for one path, in order ("" for none). */
    List<String> ranges(String path) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) if (r.startsWith(path + " ")) out.add(r.substring(path.length() + 1));
        }
        return out;
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                new Thread(() -> serve(s)).start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private synchronized void count(int d) {
        open += d;
        maxOpen = Math.max(maxOpen, open);
    }

    private void serve(Socket s) {
        count(1);
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b == -1) return;
                head.write(b);
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            String path = lines[0].split(" ")[1].replaceAll("\\?.*", "");
            String range = "";
            for (String l : lines) if (l.toLowerCase().startsWith("range:")) range = l.substring(6).trim();
            requests.add(path + " " + range);
            OutputStream out = c.getOutputStream();
            Thread.sleep(headDelay);
            byte[] body = files.get(path);
            if (canned.containsKey(path) || body == null) {
                out.write(canned.getOrDefault(path, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                if (hold) {
                    c.setSoTimeout(3000);
                    if (in.read() == -1) closedByClient.incrementAndGet();
                }
                return;
            }
            int from = 0, to = body.length - 1;
            String status = "200 OK", headers = extra.getOrDefault(path, "");
            if (ranges && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", -1);
                from = Integer.parseInt(p[0]);
                if (p[1].length() != 0) to = Math.min(to, Integer.parseInt(p[1]));
                status = from > to ? "416 Range Not Satisfiable" : "206 Partial Content";
                headers += "Content-Range: bytes " + (from > to ? "*" : from + "-" + to) + "/" + body.length + "\r\n";
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\n" + headers
                    + "Content-Length: " + Math.max(0, to - from + 1) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            for (int i = from; i <= to; i += 16384) {
                out.write(body, i, Math.min(16384, to + 1 - i));
                if (delay != 0) Thread.sleep(delay);
            }
        } catch (Exception ignored) {
        } finally {
            count(-1);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    // ---- test setup ----

    static byte[] bytes(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    /** Starts the item as the list does and waits for its DownloadThread to end. */
    static DownloadItem run(DownloadItem item) throws Exception {
        item.finishedTime = 0;
        if (!item.startDownload()) throw new AssertionError("not started: state " + item.state);
        if (!await(() -> item.finishedTime != 0)) throw new AssertionError("still running: " + item.comment);
        return item;
    }
}
