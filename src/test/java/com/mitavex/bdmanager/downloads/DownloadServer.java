package com.mitavex.bdmanager.downloads;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mitavex.bdmanager.AEditor;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.Pref;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The download tests' HTTP server on 127.0.0.1: files answered with Range support (206 and
 * Content-Range) and optional extra headers, canned responses sent as they are, 404 otherwise;
 * the query is ignored. It records each request's path and Range, and the most connections open
 * at once. Also the tests' setup and waiting helpers.
 */
final class DownloadServer implements Closeable, Runnable {
    final ServerSocket socket;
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

    DownloadServer() throws Exception {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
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

    @Override
    public void close() {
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

    /** This test's application, settings and empty lists; downloads may run (statics outlive a test). */
    static Context fresh() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppUtil.context = c;
        AppUtil.appContext = c;
        AppUtil.notificationManager = null;
        AppUtil.contentIntent = null;
        AppUtil.setActivity(null);
        Field helper = LinkDatabase.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, (SQLiteOpenHelper) null);
        ItemList.clear();
        HostRegistry.clear();
        AEditor.editorItem = null;
        AEditor.editorAction = null;
        Pref.reload();
        Back.running = true;
        return c;
    }

    static void set(String key, int value) {
        AppUtil.editPreferences().putInt(key, value).commit();
        Pref.reload();
    }

    /** Waits up to 20 s, running the main looper's tasks between checks. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** Starts the item as the list does and waits for its DownloadThread to end. */
    static DownloadItem run(DownloadItem item) throws Exception {
        item.finishedTime = 0;
        if (!item.startDownload()) throw new AssertionError("not started: state " + item.state);
        if (!await(() -> item.finishedTime != 0)) throw new AssertionError("still running: " + item.comment);
        return item;
    }

    /** Stops what a test left running and the server, and lets the next test's context in. */
    static void finish(DownloadServer server) throws Exception {
        Back.running = false;
        server.close();
        Thread.sleep(300);
        AppUtil.context = null;
        AppUtil.appContext = null;
    }
}
