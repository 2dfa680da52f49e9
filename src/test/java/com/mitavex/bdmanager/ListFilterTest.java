/*
 * Checks ItemList.search and its counting helpers against six items made with chosen states,
 * categories and ages, under the static filter fields of Main. Tab 0 holds states 0, 1 and 3, and
 * tab 1 holds states 2 and 4; with category 7 no item is dropped for its category. tab sets all
 * three filter fields before searching, so each call fully decides the filters it runs under.
 */
package com.mitavex.bdmanager;

import static com.mitavex.bdmanager.ListSupport.item;
import static org.junit.Assert.assertEquals;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        // name, state, category, age in hours
        item("stopped.mp4", 0, 1, 1);
        item("running.mp3", 1, 2, 30);
        item("done.zip", 2, 4, 100);
        item("waiting.pdf", 3, 5, 24 * 20);
        item("failed.apk", 4, 6, 24 * 200);
        item("Old.Movie.mkv", 2, 1, 24 * 400);
    }

    private static String names(ArrayList<DownloadItem> list) {
        // Sorted names make the result independent of list order.
        TreeSet<String> set = new TreeSet<String>();
        for (DownloadItem d : list) set.add(d.fileName);
        return set.toString();
    }

    private static String tab(int n, int mode, int finishedMode, int category, int age, String text) {
        Main.filterMode = mode;
        Main.finishedFilterMode = finishedMode;
        Main.ageFilter = age;
        return names(ItemList.search(n, category, text));
    }

    @Test
    public void tabsFilterModesCategoriesAgesAndSearchPickTheRightItems() {
        assertEquals("[running.mp3, stopped.mp4, waiting.pdf]", tab(0, 0, 0, 7, 0, null));
        assertEquals("[Old.Movie.mkv, done.zip, failed.apk]", tab(1, 0, 0, 7, 0, null));
        // Mode 1 keeps state 0 only and mode 2 keeps states 1 and 3; in tab 1, finished mode 3
        // keeps state 4 and mode 4 keeps state 2.
        assertEquals("[stopped.mp4]", tab(0, 1, 0, 7, 0, null));
        assertEquals("[running.mp3, waiting.pdf]", tab(0, 2, 0, 7, 0, null));
        assertEquals("[failed.apk]", tab(1, 0, 3, 7, 0, null));
        assertEquals("[Old.Movie.mkv, done.zip]", tab(1, 0, 4, 7, 0, null));
        assertEquals("[Old.Movie.mkv]", tab(1, 0, 0, 1, 0, null));
        // Age 7 keeps done.zip at 100 hours and drops the two items aged 200 and 400 days.
        assertEquals("[done.zip]", tab(1, 0, 0, 7, 7, null));
        assertEquals("[Old.Movie.mkv, done.zip]", tab(1, 0, 0, 7, 0, "o"));
        // Search ignores case: movie finds Old.Movie.mkv.
        assertEquals("[Old.Movie.mkv]", tab(1, 0, 0, 7, 0, "movie"));
        // In tab 0 only stopped (1 h) and running (30 h) fall within this age; waiting is 20 days
        // old.
        assertEquals(2, ItemList.countFiltered(0, 7, 7));
        // excluding drops only the given items; excluding none keeps them all
        assertEquals("[running.mp3, waiting.pdf]", names(ItemList.excluding(0, 7, ItemList.search(0, 7, "stopped"))));
        assertEquals("[running.mp3, stopped.mp4, waiting.pdf]", names(ItemList.excluding(0, 7, new ArrayList<DownloadItem>())));
        // -1 compares each item with the category its name gives
        item("song.mp4", 0, 2, 0);
        // song.mp4 is stored as category 2, while its .mp4 name gives the category 1 that
        // stopped.mp4 carries, so only song drops out.
        assertEquals("[running.mp3, stopped.mp4, waiting.pdf]", tab(0, 0, 0, -1, 0, null));
    }

    @Test
    public void modesOutsideTheirTabMatchNothingUnlessOneFilterServesBoth() {
        assertEquals("[]", tab(0, 3, 0, 7, 0, null));
        assertEquals("[]", tab(1, 0, 1, 7, 0, null));
        assertEquals("[]", tab(2, 0, 0, 7, 0, null));
        // LIST_SING lets one list serve both tabs: tab 2 then returns all six items, and each mode
        // works in the other tab.
        AppUtil.editPreferences().putBoolean("LIST_SING", true).commit();
        Pref.reload();
        assertEquals(6, ItemList.search(2, 7, null).size());
        assertEquals("[failed.apk]", tab(0, 3, 0, 7, 0, null));
        assertEquals("[Old.Movie.mkv, done.zip]", tab(1, 4, 0, 7, 0, null));
    }

    @Test
    public void agesCountFromTheLastTimeWithDayBoundaries() {
        ItemList.clear();
        DownloadItem fresh = item("fresh", 0, 0, 23);
        DownloadItem yesterday = item("yesterday", 0, 0, 25);
        DownloadItem twoDays = item("two", 0, 0, 49);
        // Age 1 keeps items under a day old (23 h), age 2 the day before (25 h), and age 5 all
        // three up to 49 h.
        assertEquals("[fresh]", tab(0, 0, 0, 7, 1, null));
        assertEquals("[yesterday]", tab(0, 0, 0, 7, 2, null));
        assertEquals("[fresh, two, yesterday]", tab(0, 0, 0, 7, 5, null));
        // finished, then started time count over created
        twoDays.finishedTime = System.currentTimeMillis();
        yesterday.startedTime = System.currentTimeMillis() - 50 * 3600000L;
        // two now counts from its finish time, which is fresh, and yesterday counts from its start
        // 50 h ago, which is older than a day.
        assertEquals("[fresh, two]", tab(0, 0, 0, 7, 1, null));
        assertEquals(2, ItemList.countMatching(7, 0, 1));
    }
}
