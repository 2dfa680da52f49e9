/*
 * Resets the app's static state before each Robolectric test and adds small helpers the tests
 * share. A preference helper writes a value and reloads Pref, a list helper builds an item dated a
 * given number of hours back, and a wait helper polls a condition while letting main-looper tasks
 * run.
 */
package com.mitavex.bdmanager;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mitavex.bdmanager.downloads.BookIndex;
import com.mitavex.bdmanager.downloads.BookList;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostDatabase;
import com.mitavex.bdmanager.downloads.HostRegistry;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.downloads.LinkDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/** A fresh start for each test: statics outlive a test. */
public final class ListSupport {

    /**
     * Points AppUtil's contexts at this test's application before anything else, clears the
     * SQLiteOpenHelper statics of the three database classes so no helper from an earlier test's
     * application is kept, empties the item, host and both book lists, resets Main's start flag
     * and filters, and reloads Pref last so it reads this application's preferences.
     */
    public static Context fresh() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppUtil.context = c;
        AppUtil.appContext = c;
        for (Class<?> k : new Class<?>[] {LinkDatabase.class, HostDatabase.class, BookIndex.class}) {
            for (Field f : k.getDeclaredFields()) {
                // Only static fields whose declared type is SQLiteOpenHelper or a subclass are
                // cleared. Other statics of these classes are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && SQLiteOpenHelper.class.isAssignableFrom(f.getType())) {
                    // The fields may be private, so access is opened before they are written.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ItemList.clear();
        HostRegistry.clear();
        BookList.clear(0);
        BookList.clear(1);
        Main.started = false;
        Main.filterMode = 0;
        Main.finishedFilterMode = 0;
        Main.ageFilter = 0;
        Pref.reload();
        return c;
    }

    public static void setInt(String key, int value) {
        // commit writes synchronously, and the reload that follows makes Pref's values show the
        // new key at once.
        AppUtil.editPreferences().putInt(key, value).commit();
        Pref.reload();
    }

    /** An item in the list (not stored); age in hours. */
    public static DownloadItem item(String name, int state, int category, long hours) {
        // Uses a loopback address. The item is added to ItemList only, with no database write.
        DownloadItem d = new DownloadItem().setSource("http://127.0.0.1:9/" + name, name);
        d.state = state;
        d.category = category;
        // Hours become milliseconds at 3600000 each, so 48 hours gives a createdTime two days
        // before now.
        d.createdTime = System.currentTimeMillis() - hours * 3600000L;
        ItemList.add(d);
        return d;
    }

    /** Waits up to 20 s, running the main looper's tasks between checks. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms each make 20 s. The main looper is idled every round so tasks posted
        // from background threads run before the condition is checked.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        // One last check after the timeout, so a condition that became true during the final sleep
        // still counts.
        return condition.call();
    }
}
