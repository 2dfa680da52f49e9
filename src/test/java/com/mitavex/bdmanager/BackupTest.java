/*
 * Drives the backup actions on the settings screen and checks that links, the download database,
 * host rules, bookmarks and settings survive an export, a wipe and an import. Each action is a
 * preference tapped by index: even indices export and odd indices import, covering text links, the
 * database and settings in that order. The outcome is read from the latest toast. Backups are
 * files under Pref.linksFolder named after the app string, except in the last test, which routes
 * the links export through the document tree served by Folder.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.mitavex.bdmanager.downloads.Book;
import com.mitavex.bdmanager.downloads.BookList;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostEntry;
import com.mitavex.bdmanager.downloads.HostRegistry;
import com.mitavex.bdmanager.downloads.ItemList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private PreferenceScreen screen;

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        screen = Robolectric.buildActivity(Pref.class).setup().get().getPreferenceScreen();
    }

    /** Taps backup action i; returns what it says. */
    private String tap(int i) {
        // Calls the click listener directly instead of simulating a touch; the toast text is the
        // only result checked.
        Preference action = screen.getPreference(i);
        action.getOnPreferenceClickListener().onPreferenceClick(action);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String file(String ext) {
        // The tests use .txt for the links text and .xml for the settings.
        return Pref.linksFolder + "/" + AppUtil.getString(R.string.app_main) + ext;
    }

    @Test
    public void exportedListsAndSettingsComeBackAfterAWipe() throws Exception {
        DownloadItem a = new DownloadItem("http://h.org/a.zip", "a.zip");
        a.state = 2;
        a.sizeBytes = 77;
        new DownloadItem("http://h.org/b.mp3", "b.mp3");
        HostEntry rule = new HostEntry();
        rule.hostName = "*.h.org";
        rule.folder = "/sdcard/h";
        HostRegistry.add(rule);
        new Book(0, "http://bm.org/", "Bm");
        // A non-default running limit, so the settings import can be told apart from the default
        // of 3 asserted after the wipe.
        ListSupport.setInt("DOWN_MAXA", 7);

        assertEquals("Export links text: done", tap(0));
        assertEquals("Export database: done", tap(2));
        assertEquals("Export settings: done", tap(4));
        ItemList.clear();
        HostRegistry.clear();
        BookList.clear(0);
        AppUtil.editPreferences().clear().commit();
        Pref.reload();
        assertEquals(3, Pref.maxActiveDownloads());
        assertEquals("Import database: done", tap(3));
        assertEquals("Import settings: done", tap(5));
        assertEquals(7, Pref.maxActiveDownloads());
        assertEquals(2, ItemList.count());
        // The database import brings back per-item fields such as size, not only the URLs.
        assertEquals(77, ItemList.findByUrl("http://h.org/a.zip").sizeBytes);
        // x.h.org is matched by the restored wildcard rule *.h.org.
        assertEquals("/sdcard/h", HostRegistry.findHost("x.h.org").folder);
        assertNotNull(BookList.findBook("Bm", "http://bm.org/"));

        ItemList.clear();
        // The text import alone restores both links, so the text export wrote b.mp3 as well as
        // a.zip.
        assertEquals("Import links text: done", tap(1));
        assertEquals(2, ItemList.count());
        assertNotNull(ItemList.findByUrl("http://h.org/b.mp3"));
    }

    @Test
    public void importsWithoutABackupSayItAndChangeNothing() throws Exception {
        new DownloadItem("http://h.org/a.zip", "a.zip");
        ListSupport.setInt("DOWN_MAXA", 6);
        // With no backup files, each import is expected to report failure and leave the single
        // item and the limit of 6 as they were.
        assertEquals("Import links text: failed", tap(1));
        assertEquals("Import database: failed", tap(3));
        assertEquals("Import settings: failed", tap(5));
        assertEquals(1, ItemList.count());
        assertEquals(6, Pref.maxActiveDownloads());

        // a settings file holding another class is refused
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DOWN_MAXA", 1);
        // A Date value puts a class other than the settings' values into the stream; the import is
        // expected to refuse it, leaving both the loaded and the stored limit at 6.
        map.put("when", new Date());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(".xml")))) {
            out.writeObject(map);
        }
        assertEquals("Import settings: failed", tap(5));
        assertEquals(6, Pref.maxActiveDownloads());
        assertEquals(6, AppUtil.getPreferences().getInt("DOWN_MAXA", 0));
    }

    @Test
    public void importedLinksWithTakenNamesGetTheLineCounter() throws Exception {
        new DownloadItem("http://old.org/x.zip", "x.zip");
        try (FileOutputStream out = new FileOutputStream(file(".txt"))) {
            // The non-empty lines are y.zip, x.zip and X.ZIP. y.zip keeps its name, x.zip clashes
            // with the existing item, and X.ZIP is expected to clash as well whatever its case.
            // The prefixes 2_ and 3_ show that the line count skips the blank line.
            out.write("http://h.org/y.zip\r\n\r\nhttp://h.org/x.zip\nhttp://h.org/X.ZIP\n".getBytes("UTF-8"));
        }
        assertEquals("Import links text: done", tap(1));
        assertNotNull(ItemList.findByFileName("y.zip"));
        assertNotNull(ItemList.findByFileName("2_x.zip"));
        assertNotNull(ItemList.findByFileName("3_X.ZIP"));
        assertNull(ItemList.findByFileName("1_y.zip"));
        // The existing x.zip plus the three imported items.
        assertEquals(4, ItemList.count());
    }

    @Test
    public void linksExportedIntoAFolderTreeReplaceALongerOldFile() throws Exception {
        File old = new File(file(".txt"));
        // The old file has three lines, more than the export will write.
        Files.write(old.toPath(), "http://old.org/1.zip\r\nhttp://old.org/2.zip\r\nhttp://old.org/3.zip\r\n".getBytes("UTF-8"));
        // Serves the old file's folder as the tree, so the export lands on that same file.
        Folder.dir = old.getParentFile();
        Robolectric.setupContentProvider(Folder.class, "tree.test");
        // A tree URI in BACK_LURI sends the links export through the provider, and Pref.reload
        // picks it up.
        AppUtil.editPreferences().putString("BACK_LURI", "content://tree.test/tree/root").commit();
        Pref.reload();
        new DownloadItem("http://h.org/a.zip", "a.zip");
        assertEquals("Export links text: done", tap(0));
        // Exactly one line remains, so the export truncates the longer old content instead of
        // overwriting only its start.
        assertEquals("http://h.org/a.zip\r\n", new String(Files.readAllBytes(old.toPath()), "UTF-8"));
    }

    /** A document tree over one folder, each file a document named by its file name. */
    public static class Folder extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; it must be set before
         * setupContentProvider.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every column of every row holds the file name, so any column the caller reads, id or
            // display name, yields the name. A children URI lists each file in dir, and any other
            // URI gives one row for its last segment.
            MatrixCursor c = new MatrixCursor(projection);
            for (String name : uri.getPath().endsWith("/children") ? dir.list() : new String[] {uri.getLastPathSegment()}) {
                Object[] row = new Object[projection.length];
                Arrays.fill(row, name);
                c.addRow(row);
            }
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last path segment is a file name within dir, matching the ids that query hands
            // out.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
