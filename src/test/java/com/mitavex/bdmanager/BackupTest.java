package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.mitavex.bdmanager.downloads.Book;
import com.mitavex.bdmanager.downloads.BookList;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostEntry;
import com.mitavex.bdmanager.downloads.HostRegistry;
import com.mitavex.bdmanager.downloads.ItemList;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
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
        Preference action = screen.getPreference(i);
        action.getOnPreferenceClickListener().onPreferenceClick(action);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String file(String ext) {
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
        rule.ipAddress = "/sdcard/h";
        HostRegistry.add(rule);
        new Book(0, "http://bm.org/", "Bm");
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
        assertEquals(77, ItemList.findByName("http://h.org/a.zip").sizeBytes);
        assertEquals("/sdcard/h", HostRegistry.findHost("x.h.org").ipAddress);
        assertNotNull(BookList.findBook("Bm", "http://bm.org/"));

        ItemList.clear();
        assertEquals("Import links text: done", tap(1));
        assertEquals(2, ItemList.count());
        assertNotNull(ItemList.findByName("http://h.org/b.mp3"));
    }

    @Test
    public void importsWithoutABackupSayItAndChangeNothing() throws Exception {
        new DownloadItem("http://h.org/a.zip", "a.zip");
        ListSupport.setInt("DOWN_MAXA", 6);
        assertEquals("Import links text: failed", tap(1));
        assertEquals("Import database: failed", tap(3));
        assertEquals("Import settings: failed", tap(5));
        assertEquals(1, ItemList.count());
        assertEquals(6, Pref.maxActiveDownloads());

        // a settings file holding another class is refused
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DOWN_MAXA", 1);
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
            out.write("http://h.org/y.zip\r\n\r\nhttp://h.org/x.zip\nhttp://h.org/X.ZIP\n".getBytes("UTF-8"));
        }
        assertEquals("Import links text: done", tap(1));
        assertNotNull(ItemList.findByAddress("y.zip"));
        assertNotNull(ItemList.findByAddress("2_x.zip"));
        assertNotNull(ItemList.findByAddress("3_X.ZIP"));
        assertNull(ItemList.findByAddress("1_y.zip"));
        assertEquals(4, ItemList.count());
    }
}
