/*
 * Checks the running limit: downloads beyond it wait in state 3, a finished download lets a
 * waiting one start, and raising or lowering the limit starts or requeues items. A local socket
 * server answers each request with a ten-byte file, but only once the test releases that path's
 * latch, so the test decides when each download can finish.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListLimitTest {

    private ServerSocket server;
    // each path is answered once released
    private final ConcurrentHashMap<String, CountDownLatch> gates = new ConcurrentHashMap<String, CountDownLatch>();

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Accepts connections until server.close in tearDown makes accept throw, answering each on
        // its own thread so that one held request does not block the others.
        new Thread(() -> {
            try {
                while (true) {
                    final Socket s = server.accept();
                    new Thread(() -> answer(s)).start();
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    private void answer(Socket s) {
        try {
            // The second word of the request line is the path, such as /a.zip.
            String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ")[1];
            // The wait is capped at 20 s, so even a request that is never released still gets an
            // answer.
            gate(path).await(20, TimeUnit.SECONDS);
            s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: 10\r\n\r\n0123456789".getBytes("US-ASCII"));
            s.close();
        } catch (Exception ignored) {
        }
    }

    @After
    public void tearDown() throws Exception {
        for (DownloadItem d : ItemList.snapshot()) d.stop();
        // Releases every latch so no answering thread is left waiting.
        for (CountDownLatch gate : gates.values()) gate.countDown();
        server.close();
        Back.running = false;
    }

    private DownloadItem add(String name) {
        return new DownloadItem("http://127.0.0.1:" + server.getLocalPort() + "/" + name, name);
    }

    private CountDownLatch gate(String path) {
        // Whichever of the test and the answering thread asks first creates the latch, and both
        // get the same one.
        return gates.computeIfAbsent(path, p -> new CountDownLatch(1));
    }

    @Test
    public void runningLimitQueuesStartsAndRequeuesItems() throws Exception {
        ListSupport.setInt("DOWN_MAXA", 2);
        ItemList.onRunningLimitChanged();
        final DownloadItem a = add("a.zip"), b = add("b.zip"), c = add("c.zip");
        assertTrue(a.startDownload());
        assertTrue(b.startDownload());
        // Third over a limit of 2, so it is left waiting in state 3 and startDownload reports
        // false.
        assertFalse(c.startDownload());
        assertEquals(3, c.state);
        // a ends: the waiting one starts
        gate("/a.zip").countDown();
        assertTrue(ListSupport.await(() -> a.state == 2 && c.state == 1));
        assertEquals(2, ItemList.countType(1));
        final DownloadItem d = add("d.zip");
        assertFalse(d.startDownload());
        ListSupport.setInt("DOWN_MAXA", 3);
        ItemList.onRunningLimitChanged();
        // Raising the limit starts d right away, within onRunningLimitChanged.
        assertEquals(1, d.state);
        // lowering it sends the later items (b, c) back to waiting
        ListSupport.setInt("DOWN_MAXA", 1);
        ItemList.onRunningLimitChanged();
        assertEquals(1, d.state);
        assertEquals(3, b.state);
        assertEquals(3, c.state);
        // After a pause the two requeued items are still waiting, so nothing restarts them under
        // the limit of 1.
        Thread.sleep(1500);
        assertEquals(2, ItemList.countType(3));
    }
}
