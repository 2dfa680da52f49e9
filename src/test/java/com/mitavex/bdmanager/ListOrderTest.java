/*
 * Checks ItemList's nine sort orders, that a sorted order persists through LinkDatabase, and how
 * selected items move within a filtered tab. order reads the list as a string of first letters,
 * and pick selects items by those letters, so each expectation is a short string.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.downloads.LinkDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListOrderTest {

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
    }

    private static DownloadItem make(String name, long size, long hours, int category, int state) {
        // Port 9 only forms the URL; these tests never start a download.
        DownloadItem d = new DownloadItem().setSource("http://127.0.0.1:9/" + name, name);
        d.sizeBytes = size;
        d.createdTime = System.currentTimeMillis() - hours * 3600000L;
        d.category = category;
        d.state = state;
        return d;
    }

    private static String order() {
        StringBuilder sb = new StringBuilder();
        for (DownloadItem d : ItemList.snapshot()) sb.append(d.fileName.charAt(0));
        return sb.toString();
    }

    private static ArrayList<DownloadItem> pick(String names) {
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        for (DownloadItem d : ItemList.snapshot()) if (names.indexOf(d.fileName.charAt(0)) != -1) list.add(d);
        return list;
    }

    @Test
    public void nineSortOrdersAndTheOrderSurvivesARestart() throws Exception {
        // x biggest, oldest, category 4; y smallest, newest, 1
        ItemList.addAll(new ArrayList<DownloadItem>(Arrays.asList(
                make("x.zip", 30, 3, 4, 0), make("y.mp4", 10, 1, 1, 0), make("Z.mp3", 20, 2, 2, 0))));
        // Size and age run in step in these fixtures, so some codes give the same string: 5
        // repeats 1, 6 and 9 repeat 2, and 7 and 8 repeat 3.
        String[] expected = {"Zyx", "xZy", "yZx", "xyZ", "Zyx", "xZy", "yZx", "yZx", "xZy"};
        for (int cs = 1; cs <= 9; cs++) {
            ItemList.sort(cs);
            assertEquals("order " + cs, expected[cs - 1], order());
        }
        final ArrayList<DownloadItem> stored = ItemList.snapshot();
        LinkDatabase.insertAsync(stored);
        // Waits for the asynchronous insert to assign row ids before updating and reloading.
        ListSupport.await(() -> stored.get(0).rowId > 0 && stored.get(2).rowId > 0);
        ItemList.sort(5);
        LinkDatabase.updateIfNotEmpty(ItemList.snapshot());
        ItemList.clear();
        LinkDatabase.loadAll();
        // The reload comes back in the order saved after sort 5.
        assertEquals("Zyx", order());
    }

    @Test
    public void selectionsMoveWithinTheFilteredListOnly() {
        // b is finished, so tab 0 shows a, c, d, e
        ItemList.addAll(new ArrayList<DownloadItem>(Arrays.asList(make("a", 0, 0, 0, 0), make("b", 0, 0, 0, 2),
                make("c", 0, 0, 0, 0), make("d", 0, 0, 0, 0), make("e", 0, 0, 0, 0))));
        ItemList.moveSelectedDown(0, 7, pick("a"), false);
        // Moving down one step skips the hidden b: a trades places with the next visible item, c.
        assertEquals("cbade", order());
        ItemList.moveSelectedUp(0, 7, pick("e"), false);
        assertEquals("cbaed", order());
        ItemList.moveSelectedDown(0, 7, pick("ca"), true);
        // With true, the selection goes after the last visible item and keeps its order: cbaed
        // without c and a is bed, then ca follows.
        assertEquals("bedca", order());
        ItemList.moveSelectedUp(0, 7, pick("da"), true);
        // Moving up with true puts the selection before the first visible item, e: bec becomes b,
        // d, a, e, c.
        assertEquals("bdaec", order());
        ItemList.moveSelectedDown(0, 7, pick("da"), false);
        // The block d, a moves down past the next visible item, e.
        assertEquals("bedac", order());
    }
}
