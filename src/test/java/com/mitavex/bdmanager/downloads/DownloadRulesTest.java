package com.mitavex.bdmanager.downloads;

import android.app.Application;
import android.content.Intent;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;
import com.mitavex.bdmanager.Web;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mitavex.bdmanager.ListSupport.await;
import static com.mitavex.bdmanager.ListSupport.setInt;
import static com.mitavex.bdmanager.downloads.DownloadServer.read;
import static com.mitavex.bdmanager.downloads.DownloadServer.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the download jobs rest on: header parsing, part splitting, saved parts, error paths. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @Rule
    public final DownloadServer server = new DownloadServer();

    /** The size probe, as AEditor asks for it. */
    private DownloadItem probe(String path, String name) throws Exception {
        // probe mirrors the editor's probe: begin starts only the size and name check, and probing
        // turns false when it ends.
        DownloadItem item = new DownloadItem().setSource(server.url(path), name);
        new DownloadThread(item).begin();
        assertTrue(await(() -> !item.probing));
        return item;
    }

    @Test
    public void sizeAndNameComeFromTheHeaders() throws Exception {
        String[][] cases = {
            // path, response head, size, file name afterwards
            {"/cr", "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes 0-255/3000\r\nContent-Length: 256\r\n\r\n", "3000", "cr.bin"},
            {"/cl", "HTTP/1.0 200 OK\r\nContent-Length: 4321\r\n\r\n", "4321", "cl.bin"},
            {"/lf", "HTTP/1.1 206 Partial\nContent-Range: bytes 0-255/777\n\n", "777", "lf.bin"},
            {"/any", "HTTP/1.1 206 Partial\r\nContent-Range: bytes 0-99/*\r\n\r\n", "100", "any.bin"},
            {"/plain", "HTTP/1.1 200 OK\r\nContent-Disposition: attachment; filename=data.zip; size=10\r\nContent-Length: 10\r\n\r\n", "10", "data.zip"},
            {"/star", "HTTP/1.1 200 OK\r\nContent-Disposition: attachment; filename*=UTF-8''na%C3%AFve%20plan.zip\r\nContent-Length: 10\r\n\r\n", "10", "naïve plan.zip"},
        };
        for (String[] c : cases) {
            server.canned.put(c[0], c[1]);
            // Cases expecting a .bin name pass that name in; the others pass get, so only a header
            // can produce the expected name. The ?id=1 query does not affect which canned reply is
            // served.
            DownloadItem item = probe(c[0] + "?id=1", c[3].endsWith(".bin") ? c[3] : "get");
            // Content-Range's total wins over Content-Length, so /cr is 3000. A * total falls back
            // to end plus one, so bytes 0-99 gives 100.
            assertEquals(c[0], Long.parseLong(c[2]), item.sizeBytes);
            // Lines ending in a bare LF are also read. An unquoted filename stops at its
            // semicolon. filename* is percent-decoded as UTF-8.
            assertEquals(c[0], c[3], item.fileName);
        }
        // the name stays as given when renaming by header is off
        AppUtil.editPreferences().putBoolean("DOWN_MIME", false).commit();
        // Pref has to be reloaded to see the DOWN_MIME change.
        Pref.reload();
        assertEquals("get", probe("/plain", "get").fileName);
    }

    @Test
    public void splitsIntoPartsNoSmallerThanTheMinimum() throws Exception {
        // 2.5 MiB in 8 parts of at least 1 MiB: 3 parts, from 0, 1 MiB and 2 MiB
        byte[] data = DownloadServer.bytes(2621440);
        server.files.put("/b.bin", data);
        // 2621440 bytes over 8 parts would give 327680 each, below the 1 MiB minimum, so parts of
        // 1048576 are used and the last takes the remaining 524288.
        setInt("DOWN_PART", 8);
        setInt("DOWN_CHNK", 1024);
        DownloadItem item = run(new DownloadItem(server.url("/b.bin"), "b.bin"));
        assertEquals(2, item.state);
        assertArrayEquals(data, read(item.path));
        // Each finished part shows state 2, with its position equal to its end.
        assertEquals("2<i>0<i>0<i>1048575<i>1048575<t>2<i>1<i>1048576<i>2097151<i>2097151<t>2<i>2<i>2097152<i>2621439<i>2621439",
                item.chunks.serialize());
        assertTrue(server.ranges("/b.bin").contains("bytes=1048576-2097151"));
    }

    @Test
    public void connectionModeOneSplitsTheLargestRemainingPart() throws Exception {
        byte[] data = DownloadServer.bytes(3 * 1024 * 1024);
        server.files.put("/c.bin", data);
        // Mode 1 may split a running part further, so the test checks the tiling instead of a
        // fixed part count.
        server.delay = 10;
        setInt("DOWN_MODE", 1);
        setInt("DOWN_PART", 3);
        DownloadItem item = run(new DownloadItem(server.url("/c.bin"), "c.bin"));
        assertEquals(2, item.state);
        assertArrayEquals(data, read(item.path));
        assertTrue(item.chunks.size() >= 3);
        // the parts tile the file
        long covered = 0;
        for (String part : item.chunks.serialize().split("<t>")) {
            String[] v = part.split("<i>");
            assertEquals("2", v[0]);
            // Each part covers end minus start plus one bytes, and the sum must match the file
            // length exactly with no overlap or gap.
            covered += Long.parseLong(v[3]) - Long.parseLong(v[2]) + 1;
        }
        assertEquals(data.length, covered);
    }

    @Test
    public void savedPartsAreReadBackByParseRecord() throws Exception {
        DownloadItem item = new DownloadItem().setSource("http://127.0.0.1:9/p.bin", "p.bin");
        int[] states = {2, 1, 4};
        // States 2, 1 and 4 are set on parts 0 to 2, which start at 0, 100 and 200 and stand 40
        // bytes in.
        for (int i = 0; i < 3; i++) {
            Chunk part = new Chunk();
            part.state = states[i];
            part.index = i;
            part.start = i * 100;
            part.position = part.start + 40;
            item.chunks.add(part);
        }
        // each part added cut the open range of the one before it
        assertEquals("2<i>0<i>0<i>99<i>40<t>1<i>1<i>100<i>199<i>140<t>4<i>2<i>200<i>-1<i>240", item.chunks.serialize());
        item.sizeBytes = 300;
        item.pauseOffWifi = true;

        DownloadItem loaded = new DownloadItem();
        assertTrue(loaded.parseRecord(item.toRecord()));
        // a part saved while running loads as stopped
        assertEquals("2<i>0<i>0<i>99<i>40<t>0<i>1<i>100<i>199<i>140<t>4<i>2<i>200<i>-1<i>240", loaded.chunks.serialize());
        // 180 is the whole 100-byte range of the state-2 part plus 40 bytes of progress for each
        // of the other two.
        assertEquals(100 + 40 + 40, loaded.chunks.totalDownloaded());
        assertTrue(loaded.pauseOffWifi);
        // An item with no parts serializes to an empty string.
        assertEquals(0, new DownloadItem().chunks.serialize().length());
    }

    @Test
    public void errorPathsEndInStateFourWithTheirMessage() throws Exception {
        DownloadItem scheme = run(new DownloadItem("ftp://127.0.0.1/x.bin", "x.bin"));
        assertEquals(4, scheme.state);
        assertEquals(AppUtil.getString(R.string.s051) + " (ftp://)", scheme.comment);

        DownloadItem host = run(new DownloadItem("http://bad_host!/x.bin", "x.bin"));
        assertEquals(4, host.state);
        assertEquals(AppUtil.getString(R.string.s078), host.comment);

        // A 1 second timeout and 3 attempts keep the refused case short.
        setInt("DOWN_TIME", 1);
        setInt("DOWN_ATTE", 3);
        String closed = server.url("/x.bin");
        // The URL is taken before closing, so the job targets a port that now refuses connections.
        server.close();
        DownloadItem refused = run(new DownloadItem(closed, "x.bin"));
        assertEquals(4, refused.state);
        assertEquals(AppUtil.getString(R.string.s062) + " (2)" + AppUtil.getString(R.string.s046), refused.comment);
    }

    @Test
    public void aWebPageIsOpenedInTheBrowserInsteadOfSaved() throws Exception {
        // A text/html reply is treated as a page, not a file.
        server.canned.put("/page", "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 5\r\n\r\nhello");
        DownloadItem item = run(new DownloadItem(server.url("/page"), "page.bin"));
        assertEquals(4, item.state);
        assertEquals(AppUtil.getString(R.string.s055), item.comment);
        // The job ends with an error and instead starts the Web activity with the original link.
        Intent web = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("/page"), web.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCompleteFileOnDiskIsNotFetchedAgain() throws Exception {
        byte[] data = DownloadServer.bytes(100000);
        server.files.put("/d.bin", data);
        try (FileOutputStream out = new FileOutputStream(new File(AppUtil.defaultFolder(), "d.bin"))) {
            out.write(data);
        }
        DownloadItem item = run(new DownloadItem(server.url("/d.bin"), "d.bin"));
        assertEquals(2, item.state);
        assertEquals(AppUtil.getString(R.string.s065), item.comment);
        // The probe reads bytes 0-255, then the job asks from 100000, the size already on disk.
        // The comment s065 and the unchanged file show nothing more was fetched.
        assertEquals("[bytes=0-255, bytes=100000-]", server.ranges("/d.bin").toString());
        assertArrayEquals(data, read(item.path));
    }
}
