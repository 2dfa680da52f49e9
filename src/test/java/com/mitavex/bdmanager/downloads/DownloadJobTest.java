package com.mitavex.bdmanager.downloads;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavex.bdmanager.AEditor;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.ListSupport;
import com.mitavex.bdmanager.R;
import com.mitavex.bdmanager.all.ReceiverOpen;
import com.mitavex.bdmanager.all.ReceiverStop;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mitavex.bdmanager.ListSupport.await;
import static com.mitavex.bdmanager.downloads.DownloadServer.read;
import static com.mitavex.bdmanager.downloads.DownloadServer.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download jobs, each as a user would do it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    @Rule
    public final DownloadServer server = new DownloadServer();
    private final byte[] data = DownloadServer.bytes(3 * 1024 * 1024);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.files.put("/a.bin", data);
    }

    @Test
    public void editorShowsNameAndSizeThenDownloadsWithNotification() throws Exception {
        // The Backup and Cookie extras go in with the link, and the cookie has to reach the
        // created item.
        Intent intent = new Intent(context, AEditor.class).putExtra(Intent.EXTRA_TEXT, server.url("/a.bin"))
                .putExtra("Backup", "http://127.0.0.1/page").putExtra("Cookie", "k=v");
        AEditor editor = Robolectric.buildActivity(AEditor.class, intent).setup().get();
        TextView size = editor.findViewById(R.id.editor_size);
        // The size line is filled by a background probe, so the test polls until it shows the
        // formatted byte count.
        assertTrue(await(() -> size.getText().toString().equals(AppUtil.formatSize(data.length))));
        assertEquals("a.bin", ((EditText) editor.findViewById(R.id.editor_name)).getText().toString());

        editor.findViewById(R.id.editor_start).performClick();
        // Start closes the editor at once and queues the item instead of waiting for the download.
        assertTrue(editor.isFinishing());
        DownloadItem item = ItemList.get(0);
        assertEquals("k=v", item.cookie);
        assertTrue(await(() -> item.finishedTime != 0));
        assertEquals(2, item.state);
        assertEquals(AppUtil.getString(R.string.s058), item.comment);
        assertEquals(AppUtil.defaultFolder(), new File(item.path).getParent());
        assertArrayEquals(data, read(item.path));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getNotification(item.notificationId);
        assertNotNull(done);
        // The notification's tap intent is a broadcast to ReceiverOpen carrying the file name, and
        // that is the path the next test follows.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ReceiverOpen.class.getName(), open.getComponent().getClassName());
        assertEquals("a.bin", open.getStringExtra("name"));
    }

    @Test
    public void tapOnTheFinishedNoteOpensTheFileThroughAContentLink() throws Exception {
        run(new DownloadItem(server.url("/a.bin"), "a.bin"));
        context.sendBroadcast(new Intent(context, ReceiverOpen.class).putExtra("name", "a.bin"));
        // The broadcast is delivered on the main looper, so it has to be idled before the
        // receiver's started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the link leads back to the downloaded file
        try (Cursor file = context.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("a.bin", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(data.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void partsRunTogetherAndJoinIntoTheFile() throws Exception {
        ListSupport.setInt("DOWN_PART", 3);
        // A small per-response delay keeps parts alive long enough to overlap, so maxOpen can
        // reach 2.
        server.delay = 5;
        DownloadItem item = run(new DownloadItem(server.url("/a.bin"), "a.bin"));
        assertEquals(2, item.state);
        assertArrayEquals(data, read(item.path));
        // 3 MiB split into the configured 3 parts gives exactly 3 chunks.
        assertEquals(3, item.chunks.size());
        assertTrue(server.maxOpen >= 2);
        assertEquals(data.length, item.downloaded);
    }

    @Test
    public void followsRelativeRedirectAndTakesNameFromHeader() throws Exception {
        // The Location is relative, so it has to be resolved against the first URL's host and
        // port.
        server.canned.put("/moved", "HTTP/1.1 302 Found\r\nLocation: /a.bin\r\nContent-Length: 0\r\n\r\n");
        DownloadItem moved = run(new DownloadItem(server.url("/moved"), "moved.bin"));
        assertEquals(2, moved.state);
        assertArrayEquals(data, read(moved.path));

        byte[] pdf = DownloadServer.bytes(70000);
        server.files.put("/get", pdf);
        server.extra.put("/get", "Content-Disposition: attachment; filename=\"report.pdf\"\r\n");
        String url = server.url("/get?id=7");
        // The name from the URL is only a first guess; the Content-Disposition name replaces it,
        // and no file under the guessed name may be left behind.
        DownloadItem item = run(new DownloadItem(url, AppUtil.fileNameFromUrl(url)));
        assertEquals(2, item.state);
        assertEquals("report.pdf", item.fileName);
        assertEquals(new File(AppUtil.defaultFolder(), "report.pdf").getPath(), item.path);
        assertArrayEquals(pdf, read(item.path));
        assertFalse(new File(AppUtil.defaultFolder(), "get").exists());
    }

    @Test
    public void notFoundAndServerErrorFailWithoutLeavingAFile() throws Exception {
        server.canned.put("/broken", "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n");
        DownloadItem missing = run(new DownloadItem(server.url("/missing.bin"), "missing.bin"));
        assertEquals(4, missing.state);
        // The comment is one message followed by a second one in parentheses, and 404 and 500 each
        // give their own pair.
        assertEquals(AppUtil.getString(R.string.s038) + " (" + AppUtil.getString(R.string.s044) + ")", missing.comment);
        assertFalse(new File(AppUtil.defaultFolder(), "missing.bin").exists());

        DownloadItem broken = run(new DownloadItem(server.url("/broken"), "broken.bin"));
        assertEquals(4, broken.state);
        assertEquals(AppUtil.getString(R.string.s039) + " (" + AppUtil.getString(R.string.s046) + ")", broken.comment);
        assertFalse(new File(AppUtil.defaultFolder(), "broken.bin").exists());
    }

    @Test
    public void eachAttemptClosesItsConnectionInConnectionModeOne() throws Exception {
        ListSupport.setInt("DOWN_MODE", 1);
        // With hold the server keeps its side open, so a close it sees can only come from the
        // client.
        server.hold = true;
        server.canned.put("/moved", "HTTP/1.1 302 Found\r\nLocation: /gone\r\nContent-Length: 0\r\n\r\n");
        DownloadItem item = run(new DownloadItem(server.url("/moved"), "gone.bin"));
        assertEquals(4, item.state);
        // the size probe and the download each follow the redirect: every connection is closed
        assertTrue(await(() -> server.closedByClient.get() == server.requests.size()));
    }

    @Test
    public void resumesAHalfDownloadedFile() throws Exception {
        // Half the file is written under the target name before the job starts.
        try (FileOutputStream out = new FileOutputStream(new File(AppUtil.defaultFolder(), "a.bin"))) {
            out.write(data, 0, data.length / 2);
        }
        DownloadItem item = run(new DownloadItem(server.url("/a.bin"), "a.bin"));
        assertEquals(2, item.state);
        assertArrayEquals(data, read(item.path));
        // The job must continue from the first missing byte, 1572864 here, and never ask for the
        // file from 0 again.
        assertTrue(server.ranges("/a.bin").contains("bytes=" + data.length / 2 + "-"));
        assertFalse(server.ranges("/a.bin").contains("bytes=0-"));
    }

    @Test
    public void checksTheMd5() throws Exception {
        DownloadItem wrong = new DownloadItem(server.url("/a.bin"), "wrong.bin");
        wrong.expectedMd5 = "0123456789abcdef0123456789abcdef";
        run(wrong);
        assertEquals(4, wrong.state);
        assertEquals(AppUtil.getString(R.string.s713), wrong.comment);

        DownloadItem right = new DownloadItem(server.url("/a.bin"), "right.bin");
        // The hex string is padded to 32 characters, so a digest with leading zero bytes still
        // compares equal. Signum 1 keeps BigInteger from reading the digest as negative.
        right.expectedMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        run(right);
        assertEquals(2, right.state);
    }

    @Test
    public void finishedItemIsListedAgainAfterRestart() throws Exception {
        DownloadItem item = run(new DownloadItem(server.url("/a.bin"), "a.bin"));
        // Emptying the in-memory list and reloading from LinkDatabase stands for an app restart.
        ItemList.clear();
        LinkDatabase.loadAll();
        assertEquals(1, ItemList.count());
        DownloadItem loaded = ItemList.get(0);
        assertEquals("a.bin", loaded.fileName);
        assertEquals(item.path, loaded.path);
        assertEquals(data.length, loaded.sizeBytes);
        assertEquals(2, loaded.state);
    }

    @Test
    public void stopBroadcastKeepsPartsAndStartContinues() throws Exception {
        // An 80 ms delay slows the transfer enough to stop it partway with several parts started.
        server.delay = 80;
        DownloadItem item = new DownloadItem(server.url("/a.bin"), "a.bin");
        item.finishedTime = 0;
        assertTrue(item.startDownload());
        assertTrue(await(() -> item.downloaded > 0 && item.chunks.size() > 1));
        context.sendBroadcast(new Intent(context, ReceiverStop.class));
        assertTrue(await(() -> item.finishedTime != 0));
        assertEquals(0, item.state);

        // the stored row holds the parts as they stopped
        DownloadItem stored = new DownloadItem();
        // Writing the item to a record and parsing it back must give the same part list.
        assertTrue(stored.parseRecord(item.toRecord()));
        assertEquals(item.chunks.serialize(), stored.chunks.serialize());
        String[] parts = item.chunks.serialize().split("<t>");
        for (String part : parts) {
            String[] v = part.split("<i>");
            // After the stop, each part is either stopped (state 0) or already complete (2).
            assertTrue(v[0].equals("0") || v[0].equals("2"));
        }
        String[] first = parts[0].split("<i>");
        // Part fields are state, index, start, end and position, so index 4 is where part 0
        // stopped.
        long resumeAt = Long.parseLong(first[4]);
        assertTrue(resumeAt > 0 && resumeAt < data.length);

        server.delay = 0;
        server.requests.clear();
        run(item);
        assertEquals(2, item.state);
        assertArrayEquals(data, read(item.path));
        List<String> asked = server.ranges("/a.bin");
        // Part 0 is asked for again from where it stopped unless it had already finished.
        assertTrue(asked.toString(), asked.contains("bytes=" + resumeAt + "-" + first[3]) || first[0].equals("2"));
        assertFalse(asked.toString(), asked.contains("bytes=0-"));
    }
}
