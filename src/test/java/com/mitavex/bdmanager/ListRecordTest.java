/*
 * Checks that a download item's record line survives being written and parsed back, and that a
 * short record fills the fields it lacks with defaults. Each test starts from ListSupport.fresh,
 * so no list or preference state is carried over from an earlier test.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitavex.bdmanager.downloads.Chunk;
import com.mitavex.bdmanager.downloads.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRecordTest {

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
    }

    @Test
    public void fullRecordReadsBackWithItsPartsAndOptions() {
        DownloadItem d = new DownloadItem().setSource("http://h.org/f.zip", "f.zip");
        d.state = 2;
        d.sizeBytes = 300;
        d.partCount = 4;
        d.treeUri = "content://tree";
        d.finishedTime = 1234;
        d.pauseOffWifi = true;
        d.headers = "H: v";
        d.scheduled = true;
        for (int i = 0; i < 2; i++) {
            Chunk c = new Chunk();
            c.state = 2 + i;
            c.index = i;
            c.start = i * 150;
            c.end = i * 150 + 149;
            c.position = i * 150 + 100;
            d.chunks.add(c);
        }
        DownloadItem back = new DownloadItem();
        // The two records are compared as strings, so any field that toRecord writes but
        // parseRecord drops makes them differ.
        assertTrue(back.parseRecord(d.toRecord()));
        assertEquals(d.toRecord(), back.toRecord());
    }

    @Test
    public void shortRecordKeepsDefaultsAndARunningItemLoadsStopped() {
        DownloadItem d = new DownloadItem();
        // Fields are separated by "<l>". The expected state of 0 is this test's check that an item
        // stored as running comes back stopped.
        assertTrue(d.parseRecord("http://h.org/a.mp3<l>a.mp3<l><l>1<l>5<l>10<l>0<l>0<l>0"));
        assertEquals(0, d.state);
        assertEquals(10, d.sizeBytes);
        // The record holds no category here, so it is expected to be derived from the file name.
        assertEquals(AppUtil.categoryOf("a.mp3"), d.category);
        long days = (System.currentTimeMillis() - d.getLastTime()) / 86400000L;
        // Integer division by 86400000 ms per day truncates, so 32 holds for any last time within
        // that whole day.
        assertEquals(32, days);
        // A record whose first field, the source address, is empty is rejected.
        assertFalse(new DownloadItem().parseRecord("<l>a.mp3<l><l>0<l>0<l>0<l>0<l>0<l>0"));
    }
}
