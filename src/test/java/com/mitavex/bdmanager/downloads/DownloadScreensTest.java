/*
 * Checks what surrounds a download: the editor's start button, the notes shown through ANote, and
 * the Back service. Each test uses its own DownloadServer rule serving a 600000-byte file at
 * /e.bin. The editor tests drive AEditor with intents and views. The others run items directly and
 * then read the activities started on the shadowed application or the server's count of open
 * connections.
 */
package com.mitavex.bdmanager.downloads;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavex.bdmanager.AEditor;
import com.mitavex.bdmanager.ANote;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static com.mitavex.bdmanager.ListSupport.await;
import static com.mitavex.bdmanager.downloads.DownloadServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the downloads show around them: the editor's start button, the notes, the service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    @Rule
    public final DownloadServer server = new DownloadServer();
    private final byte[] data = DownloadServer.bytes(600000);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.files.put("/e.bin", data);
    }

    @Test
    public void emptyLinkOrNameKeepsStartOff() throws Exception {
        AEditor editor = Robolectric.buildActivity(AEditor.class, new Intent(app, AEditor.class)).setup().get();
        EditText url = editor.findViewById(R.id.editor_url), name = editor.findViewById(R.id.editor_name);
        // Start is enabled only while both the link and the name are non-blank, so a single space
        // turns it off again.
        assertFalse(editor.findViewById(R.id.editor_start).isEnabled());
        url.setText(server.url("/e.bin"));
        assertFalse(editor.findViewById(R.id.editor_start).isEnabled());
        name.setText("e.bin");
        assertTrue(editor.findViewById(R.id.editor_start).isEnabled());
        url.setText(" ");
        assertFalse(editor.findViewById(R.id.editor_start).isEnabled());
    }

    @Test
    public void startWhileTheSizeIsAskedGoesOnOnceItIsKnown() throws Exception {
        // The size reply is held back 1.5 s so that Start is pressed while the probe is still
        // running.
        server.headDelay = 1500;
        Intent intent = new Intent(app, AEditor.class).putExtra(Intent.EXTRA_TEXT, server.url("/e.bin"))
                .putExtra("com.android.extra.filename", "given.bin").putExtra("Backup", "http://127.0.0.1/page");
        AEditor editor = Robolectric.buildActivity(AEditor.class, intent).setup().get();
        editor.findViewById(R.id.editor_start).performClick();
        // The press is recorded as a pending start instead of making an item: the list stays empty
        // and the button is disabled.
        assertEquals("start", AEditor.editorAction);
        assertEquals(0, ItemList.count());
        assertFalse(editor.findViewById(R.id.editor_start).isEnabled());

        // Once the probe answers, the pending start creates the item and closes the editor.
        assertTrue(await(() -> ItemList.count() == 1));
        assertTrue(editor.isFinishing());
        DownloadItem item = ItemList.get(0);
        // The filename extra and the Backup page come through to the item, and the pending action
        // is cleared when done.
        assertEquals("given.bin", item.fileName);
        assertEquals("http://127.0.0.1/page", item.pageUrl);
        assertTrue(await(() -> item.finishedTime != 0));
        assertEquals(2, item.state);
        assertNull(AEditor.editorAction);
    }

    @Test
    public void linksThatGiveNoNameAreCheckedToo() throws Exception {
        AEditor words = Robolectric.buildActivity(AEditor.class, new Intent(app, AEditor.class).putExtra(Intent.EXTRA_TEXT, "just some words")).setup().get();
        TextView wordsSize = words.findViewById(R.id.editor_size);
        // Text that is not a link ends with s078 in the size line instead of leaving the probe
        // waiting.
        assertTrue(await(() -> wordsSize.getText().toString().equals(AppUtil.getString(R.string.s078))));

        server.files.put("/files/", data);
        // The path ends in a slash, so only the header can supply listing.zip.
        server.extra.put("/files/", "Content-Disposition: attachment; filename=\"listing.zip\"\r\n");
        AEditor files = Robolectric.buildActivity(AEditor.class, new Intent(app, AEditor.class).putExtra(Intent.EXTRA_TEXT, server.url("/files/"))).setup().get();
        TextView filesSize = files.findViewById(R.id.editor_size);
        assertTrue(await(() -> filesSize.getText().toString().equals(AppUtil.formatSize(data.length))));
        assertEquals("listing.zip", ((EditText) files.findViewById(R.id.editor_name)).getText().toString());
    }

    @Test
    public void aKeysNoteShowsOnlyTheFirstTimeAndAFinishedItemItsNote() throws Exception {
        // a server without Range support: the download runs as one part and says so once
        server.ranges = false;
        AppUtil.editPreferences().putBoolean("OPTS_NOTE", true).commit();
        Pref.reload();
        ShadowApplication shadow = shadowOf(app);
        run(new DownloadItem(server.url("/e.bin"), "e.bin"));
        String keys = "";
        // Every started activity is drained and each ANote intent is recorded as key plus index. A
        // note without a key shows as null, and one without an index shows as -1.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (ANote.class.getName().equals(i.getComponent().getClassName())) keys += i.getStringExtra("key") + i.getIntExtra("index", -1);
        }
        // the key's note, and the finished item's note (at list index 0)
        assertTrue(keys, keys.contains("NOTE_SMARTDL-1") && keys.contains("null0"));

        DownloadItem again = run(new DownloadItem(server.url("/e.bin"), "f.bin"));
        assertEquals(2, again.state);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            // The second run must not show the key's note again.
            assertFalse("NOTE_SMARTDL".equals(i.getStringExtra("key")));
        }
    }

    @Test
    public void stoppingTheServiceStopsEveryDownload() throws Exception {
        ServiceController<Back> service = Robolectric.buildService(Back.class).create();
        server.delay = 100;
        DownloadItem item = new DownloadItem(server.url("/e.bin"), "e.bin");
        assertTrue(item.startDownload());
        // The test waits until parts exist and a connection is actually open before stopping the
        // service.
        assertTrue(await(() -> item.chunks.size() > 0 && server.open > 0));
        service.destroy();
        assertFalse(Back.running);
        assertTrue(await(() -> server.open == 0));
        // Destroying Back stops the service flag and lets every server connection close before the
        // file has fully arrived.
        assertTrue(item.chunks.totalDownloaded() < data.length);
    }
}
