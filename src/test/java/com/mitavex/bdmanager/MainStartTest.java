/*
 * Starts the Main activity under Robolectric and checks that it loads stored items, hosts and
 * bookmarks, installs its crash handler, shows download rows, reacts to taps, and tracks pause and
 * stop. setUp resets statics and Back.running. tearDown stops every listed item so no download
 * keeps working into the next test, and it restores the default uncaught-exception handler, which
 * Main replaces.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.view.ViewGroup;

import com.mitavex.bdmanager.all.CrashHandler;
import com.mitavex.bdmanager.downloads.Book;
import com.mitavex.bdmanager.downloads.BookList;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostDatabase;
import com.mitavex.bdmanager.downloads.HostEntry;
import com.mitavex.bdmanager.downloads.HostRegistry;
import com.mitavex.bdmanager.downloads.ItemList;

import java.net.InetAddress;
import java.time.Duration;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * Captured when the test instance is built, before any test swaps it, so tearDown can put it
     * back.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        Back.running = false;
    }

    @After
    public void tearDown() {
        for (DownloadItem d : ItemList.snapshot()) d.stop();
        Back.running = false;
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The first download row of Main's list (under the browser row), as shown a second later. */
    private static String row(ActivityController<Main> main) {
        // Advances the main looper by a second of simulated time so the row texts are refreshed.
        // The adapter's items are strings, so the row text is compared directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (String) list(main).getAdapter().getItem(1);
    }

    private static ListView list(ActivityController<Main> main) {
        // Main's list is the first child of the content view.
        return (ListView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void mainStartsAndJoinsTheAppsParts() throws Exception {
        // left by an earlier run
        AppUtil.editPreferences().putInt("DOWN_MAXA", 5).commit();
        // Each of these objects is stored in the background. The await below waits until all three
        // have row ids, which shows they were written.
        final DownloadItem stored = new DownloadItem("http://127.0.0.1:9/kept.zip", "kept.zip");
        final Book book = new Book(0, "http://b.org/", "B");
        HostEntry rule = new HostEntry();
        rule.hostName = "*.b.org";
        HostRegistry.add(rule);
        HostDatabase.insertOne(rule);
        assertTrue(ListSupport.await(() -> stored.rowId > 0 && book.rowId > 0 && rule.rowId > 0));
        // Empties the in-memory lists, so the only way their contents come back is Main loading
        // them from the database at start.
        ItemList.clear();
        HostRegistry.clear();
        BookList.clear(0);
        // A do-nothing handler, so the check below shows that Main installed its own.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });

        // setup drives create, start and resume.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // The limit written to preferences before start is the one in force.
        assertEquals(5, Pref.maxActiveDownloads());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(Back.running);
        assertEquals("kept.zip", ItemList.get(0).fileName);
        assertNotNull(HostRegistry.findHost("x.b.org"));
        assertNotNull(BookList.findBook("B", "http://b.org/"));
        // An item loaded from storage is shown as stopped.
        assertEquals("kept.zip  stopped", row(main));
        // Position 0 is the browser row, and a click on it starts Web.
        list(main).performItemClick(null, 0, 0);
        assertEquals(Web.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Pausing sets only the paused flag, stop sets hidden, and start followed by resume clears
        // both.
        main.pause();
        assertTrue(Main.paused);
        assertFalse(Main.hidden);
        main.stop();
        assertTrue(Main.hidden);
        main.start().resume();
        assertFalse(Main.paused || Main.hidden);
    }

    @Test
    public void aTapStartsAStoppedItemAndStopsARunningOne() throws Exception {
        // a server that never answers keeps the download running
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
            // The server accepts the connection but never replies, so the started item stays
            // running until it is tapped again. The socket is closed when the try block ends.
            DownloadItem item = new DownloadItem("http://127.0.0.1:" + silent.getLocalPort() + "/f.zip", "f.zip");
            assertEquals("f.zip  stopped", row(main));
            // Tapping a stopped item starts it, which sets state 1.
            list(main).performItemClick(null, 1, 0);
            assertEquals(1, item.state);
            assertEquals("f.zip  running", row(main));
            // Tapping the running item stops it again, which sets state 0.
            list(main).performItemClick(null, 1, 0);
            assertEquals(0, item.state);
        }
    }
}
