/*
 * Drives the Web browser activity under Robolectric: opening and typing addresses, the drawer's
 * tabs and switches, the bookmark list and its selection mode, and dialogs for links, downloads,
 * logins and certificate errors. Page events are simulated by calling the WebView's own
 * WebViewClient and listeners from its shadow. Each step then idles the main looper for 700 ms of
 * simulated time so posted work runs. open keeps the controller so tearDown can destroy the
 * activity. restart imitates a new process by destroying it and reloading both book lists from the
 * database. In these tests, list 0 holds bookmarks and list 1 holds history.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mitavex.bdmanager.downloads.Book;
import com.mitavex.bdmanager.downloads.BookIndex;
import com.mitavex.bdmanager.downloads.BookList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

/** Web as a user drives it; page events come through the WebView's own clients. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Set by open and cleared by restart, so tearDown only destroys an activity that is still
     * alive.
     */
    private ActivityController<Web> controller;
    private Web web;

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        Main.started = true; // the lists here stand for those the start loaded
    }

    @After
    public void tearDown() {
        // Destroying the activity keeps its views and pages from reaching the next test. The idle
        // afterwards runs whatever the destroy posted.
        if (controller != null) controller.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        // Advances the looper's clock, so tasks posted with delays up to 700 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private Web open(String url) {
        // A null address opens Web with no page, which shows the bookmark list.
        Intent intent = url == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        controller = Robolectric.buildActivity(Web.class, intent).setup();
        idle();
        return web = controller.get();
    }

    private WebView page() {
        ViewGroup layout = web.findViewById(R.id.brow_page);
        // The page is the first child of brow_page. Null means no tab is open.
        return layout.getChildCount() == 0 ? null : (WebView) layout.getChildAt(0);
    }

    /** The current page starts and finishes loading its address. */
    private WebView load() {
        WebView view = page();
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Same order as a real load: start, then a history entry, then finish. This way code run
        // in onPageFinished already sees the address in the WebView's history.
        client.onPageStarted(view, url, null);
        shadowOf(view).pushEntryToHistory(url);
        client.onPageFinished(view, url);
        idle();
        return view;
    }

    private void type(String text) {
        TextView field = web.findViewById(R.id.linkEdit);
        field.setText(text);
        // Only the ACTION_DOWN of Enter is sent, and that is what the field acts on.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private ExpandableListAdapter drawer() {
        return ((ExpandableListView) web.findViewById(R.id.brow_drawer_list)).getExpandableListAdapter();
    }

    private View drawerRow(int group, int child) {
        // Passing no view to reuse makes each call build a fresh row from the adapter's current
        // state. The list itself is given as the parent.
        return drawer().getChildView(group, child, false, null, web.findViewById(R.id.brow_drawer_list));
    }

    private void menu(int id) {
        shadowOf(web).clickMenuItem(id);
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static ArrayList<String> urls(int list) {
        ArrayList<String> urls = new ArrayList<String>();
        for (Book book : BookList.getList(list)) urls.add(book.url);
        return urls;
    }

    /** The app starts again: lists from the database, as Main loads them. */
    private void restart() throws Exception {
        // After destroy, both lists are emptied in memory, so loadAll can only fill them from the
        // database, as at app start.
        controller.pause().stop().destroy();
        controller = null;
        idle();
        BookList.clear(0);
        BookList.clear(1);
        BookIndex.loadAll();
    }

    @Test
    public void opensPageAndTypedAddresses() {
        open("https://example.org/a.html");
        assertEquals("https://example.org/a.html", shadowOf(page()).getLastLoadedUrl());
        load();
        // With one page loaded, drawer group 0 has two rows, and row 1 is that page.
        assertEquals(2, drawer().getChildrenCount(0));
        assertTrue(((TextView) drawerRow(0, 1).findViewById(R.id.win_title)).getText().toString().contains("example.org"));
        // Text with spaces is sent to a search, with each space encoded as %20.
        type("cats and dogs");
        assertEquals("https://www.google.com/search?q=cats%20and%20dogs", shadowOf(page()).getLastLoadedUrl());
        type("example.com");
        assertEquals("http://example.com", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void historyAndBookmarkKeptOverRestart() throws Exception {
        open("https://example.org/b.html");
        load();
        // A finished load adds the page to history.
        assertEquals("[https://example.org/b.html]", urls(1).toString());
        // Bookmarks the current page.
        menu(R.id.menu_book);
        assertEquals("[https://example.org/b.html]", urls(0).toString());
        // Both lists come back after restart, so both were written to the database.
        restart();
        assertEquals("[https://example.org/b.html]", urls(0).toString());
        assertEquals("[https://example.org/b.html]", urls(1).toString());
    }

    private RecyclerView rows() throws Exception {
        final RecyclerView list = web.findViewById(R.id.brow_viewpager).findViewById(R.id.list);
        // Rows appear only after posted work runs, so the condition idles the looper itself. The
        // list is returned even if no row appeared within the wait.
        ListSupport.await(() -> { idle(); return list.getChildCount() > 0; });
        return list;
    }

    private void pressRow(RecyclerView list, int position) {
        // A long press on a row's selector starts selection mode or adds the row to it.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bookSelector).performLongClick();
        idle();
    }

    private void action(int id) {
        // Performs an item of the selection mode's menu directly, without a visible toolbar.
        Web.actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void bar(int id) {
        web.findViewById(id).performClick();
        idle();
    }

    private static String titles(ArrayList<Book> books) {
        StringBuilder text = new StringBuilder();
        // Titles are joined with no separator, so "bcd" means books b, c and d in that order.
        for (Book book : books) text.append(book.title);
        return text.toString();
    }

    @Test
    public void webOpenedFirstByALinkKeepsTheStoredBookmarks() throws Exception {
        Book stored = new Book(0, "https://example.org/a", "a");
        // Creating a book for list 0 stores it, and the await waits for its row id.
        assertTrue(ListSupport.await(() -> stored.rowId > 0));
        // With memory cleared and Main.started false, Web must load the stored bookmarks itself
        // when a link opens it first.
        BookList.clear(0);
        Main.started = false; // a new process
        open("https://three.example/c");
        assertEquals("[https://example.org/a]", urls(0).toString());
        restart();
        // After restart the bookmark appears once, not duplicated.
        assertEquals("[https://example.org/a]", urls(0).toString());
    }

    @Test
    public void selectionModeOnBookmarks() throws Exception {
        // Each new book goes to the front, so creating d, c, b, a leaves the order a, b, c, d, as
        // the moves below confirm.
        for (String name : new String[] {"d", "c", "b", "a"}) new Book(0, "https://example.org/" + name, name);
        open(null);
        RecyclerView list = rows();
        pressRow(list, 1);
        pressRow(list, 3);
        // The title reads as selected count over total.
        assertEquals("2/4", Web.actionMode.getTitle().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.brow_bottom).getVisibility());
        // Fills the selection between the first and last selected rows: rows 1 to 3 give b, c and
        // d.
        action(R.id.menu_interval);
        assertEquals("bcd", titles(Web.selectedBookmarks));
        // Inverting b, c and d leaves only a selected.
        action(R.id.menu_invert);
        assertEquals("1/4", Web.actionMode.getTitle().toString());
        // Moving a down one place gives bacd, then to the end gives bcda, up one gives bcad, and
        // to the start gives abcd again.
        bar(R.id.contex_down);
        assertEquals("bacd", titles(BookList.getList(0)));
        action(R.id.menu_theend);
        assertEquals("bcda", titles(BookList.getList(0)));
        bar(R.id.contex_up);
        assertEquals("bcad", titles(BookList.getList(0)));
        action(R.id.menu_begin);
        assertEquals("abcd", titles(BookList.getList(0)));
        action(R.id.menu_select);
        assertEquals("4/4", Web.actionMode.getTitle().toString());
        // Inverting a full selection leaves nothing selected, which ends selection mode.
        action(R.id.menu_invert);
        assertNull(Web.actionMode);

        // Row 2 is c. Its name dialog keeps the okay button disabled while the name is only
        // whitespace.
        pressRow(list, 2);
        bar(R.id.contex_edit);
        Dialog edit = dialog();
        TextView name = edit.findViewById(R.id.dialog_edit1);
        View okay = edit.findViewById(R.id.dialog_okay);
        name.setText(" ");
        assertFalse(okay.isEnabled());
        name.setText("C2");
        assertTrue(okay.isEnabled());
        okay.performClick();
        idle();
        // Rows 0 and 1 are a and b, and removing them leaves C2 and d.
        pressRow(list, 0);
        pressRow(list, 1);
        bar(R.id.contex_remove);
        assertEquals("C2d", titles(BookList.getList(0)));
        // After restart the order, the new name and the removal all come back, so each was stored.
        restart();
        assertEquals("C2d", titles(BookList.getList(0)));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void longPress(View view) {
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void longPressedLinkAndPageDownload() {
        open("https://example.org/a.html");
        WebView view = load();
        // The cookie set for the page address is what the download intents are expected to carry.
        CookieManager.getInstance().setCookie("https://example.org/a.html", "k=v");
        // Makes the next long press look like it landed on a link to f.zip.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/f.zip"));
        longPress(view);
        // Loading a link starts AEditor with the link as its text, the page address as "Backup"
        // and the page's cookie.
        click(dialog(), R.id.dialog_load);
        Intent intent = started();
        assertEquals(AEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/f.zip", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.org/a.html", intent.getStringExtra("Backup"));
        assertEquals("k=v", intent.getStringExtra("Cookie"));

        longPress(view);
        // Two okay presses in a row end with the link in the bookmark list.
        click(dialog(), R.id.dialog_okay);
        click(dialog(), R.id.dialog_okay);
        assertEquals("[https://example.org/f.zip]", urls(0).toString());

        longPress(view);
        // The cancel button opens the link in a new WebView rather than in the current one.
        click(dialog(), R.id.dialog_canc);
        assertTrue(page() != view);
        assertEquals("https://example.org/f.zip", shadowOf(page()).getLastLoadedUrl());

        // A download from the new page goes to AEditor as well, and the Backup and Cookie extras
        // still hold the first page's address and cookie.
        shadowOf(page()).getDownloadListener().onDownloadStart("https://example.org/g.zip", "", "", "application/zip", 10);
        intent = started();
        assertEquals(AEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/g.zip", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.org/a.html", intent.getStringExtra("Backup"));
        assertEquals("k=v", intent.getStringExtra("Cookie"));
    }

    @Test
    public void httpLoginIsStoredForTheHost() {
        open("https://example.org/a.html");
        WebView view = load();
        final ArrayList<String> sent = new ArrayList<String>();
        // Records each proceed call so the test can see which logins were sent.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                sent.add(user + ":" + password);
            }
        };
        // The first request for a host shows the login dialog, and okay sends the typed user and
        // password.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "example.org", "realm");
        idle();
        Dialog login = dialog();
        ((TextView) login.findViewById(R.id.dialog_edit1)).setText("ann");
        ((TextView) login.findViewById(R.id.dialog_edit2)).setText("secret");
        click(login, R.id.dialog_okay);
        // A second request for the same host is answered with the saved login at once, so two
        // entries are sent and the latest dialog is still the first one.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "example.org", "realm");
        idle();
        assertEquals("[ann:secret, ann:secret]", sent.toString());
        assertTrue(dialog() == login);
        // A different host name gets no saved login and shows a new dialog.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "example", "realm");
        idle();
        assertEquals(2, sent.size()); // another host gets the dialog, not the saved login
        assertTrue(dialog() != login);
    }

    @Test
    public void sameLinkKeepsThePageAndThemeChangeRestarts() {
        open("https://example.org/a.html");
        WebView view = load();
        // A new intent with the address already shown keeps the same WebView.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a.html")));
        idle();
        assertTrue(page() == view);
        // The theme value is set to the one not in use, so it always differs from the current
        // theme.
        AppUtil.editPreferences().putInt("MAIN_THEM", Pref.theme == 0 ? 1 : 0).commit();
        // On resume, Web sees the changed theme, finishes, and starts a new Web.
        controller.pause().resume();
        assertTrue(web.isFinishing());
        assertEquals(Web.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void sslErrorDialog() {
        open("https://example.org/a.html");
        WebView view = load();
        final ArrayList<String> calls = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // An expired-certificate error with no certificate attached.
        SslError error = new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://example.org/");
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        idle();
        TextView message = dialog().findViewById(R.id.dialog_mess);
        // The dialog's message begins with resource text s722.
        assertTrue(message.getText().toString().startsWith(web.getString(R.string.s722)));
        // Okay calls proceed. A second error shows a new dialog, and its cancel button calls
        // cancel, so the calls come in that order.
        click(dialog(), R.id.dialog_okay);
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        idle();
        click(dialog(), R.id.dialog_canc);
        assertEquals("[proceed, cancel]", calls.toString());
    }

    @Test
    public void drawerSwitchesChangeAndKeepSettings() {
        open("https://example.org/a.html");
        // Both switches sit in row 0 of drawer group 1. A new address is loaded after the clicks,
        // so the new page's settings must reflect them.
        drawerRow(1, 0).findViewById(R.id.check_select_w2).performClick();
        drawerRow(1, 0).findViewById(R.id.check_select_w5).performClick();
        type("example.com");
        WebSettings settings = page().getSettings();
        assertFalse(settings.getLoadsImagesAutomatically());
        assertEquals(AppUtil.getUserAgents()[2], settings.getUserAgentString());
        // Re-reading from stored preferences shows the switches were saved, not only applied to
        // the page.
        Pref.reload();
        assertFalse(Pref.loadImages);
        assertTrue(Pref.desktopMode);
        // drawerRow builds a fresh row, so the switch state shown comes from the current setting.
        assertFalse(((CompoundButton) drawerRow(1, 0).findViewById(R.id.check_switch_w2)).isChecked());
    }

    @Test
    public void mediaFinderOffersTheLargestFile() throws Exception {
        // Port 0 picks a free port. Paths containing "big" get 5000 bytes and all others 1000,
        // each with its exact length sent in the header.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[exchange.getRequestURI().getPath().contains("big") ? 5000 : 1000];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Set for this test and put back in finally, so later tests start with it false.
            Back.running = true;
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            open("https://example.org/a.html");
            // Set after open and before the load, so the resources reported below are checked for
            // media.
            Pref.findVideos = true;
            WebView view = load();
            shadowOf(view).getWebViewClient().onLoadResource(view, base + "small.mp4");
            shadowOf(view).getWebViewClient().onLoadResource(view, base + "big.mp4");
            idle();
            Toolbar toolbar = web.findViewById(R.id.brow_toolbar);
            // Once media has been seen, the automatic download item appears in the toolbar.
            assertTrue(toolbar.getMenu().findItem(R.id.menu_auto).isVisible());
            final String big = base + "big.mp4";
            // File sizes arrive from the server in the background, so the menu item is retried
            // until the started intent names the 5000-byte file and goes to AEditor.
            assertTrue(ListSupport.await(() -> {
                menu(R.id.menu_auto);
                Intent intent = started();
                return intent != null && big.equals(intent.getStringExtra(Intent.EXTRA_TEXT))
                        && AEditor.class.getName().equals(intent.getComponent().getClassName());
            }));
        } finally {
            Back.running = false;
            // Stops the server with no wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void backAndCloseButtonCloseTabs() throws Exception {
        new Book(0, "https://example.org/a", "a");
        open(null);
        View pager = web.findViewById(R.id.brow_viewpager);
        RecyclerView list = rows();
        // A tap on a bookmark opens it in a tab, which hides the bookmark pager and adds a second
        // drawer row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookSelector).performClick();
        load();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(2, drawer().getChildrenCount(0));
        // Back closes the open tab, shows the pager again and leaves one drawer row.
        web.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, drawer().getChildrenCount(0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookSelector).performClick();
        load();
        // Closing the tab with its close button has the same effect and leaves the activity
        // running.
        drawerRow(0, 1).findViewById(R.id.win_close).performClick();
        idle();
        assertEquals(1, drawer().getChildrenCount(0));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertFalse(web.isFinishing());
    }

    @Test
    public void listCapAndSameAddressReplaced() {
        ArrayList<Book> books = new ArrayList<Book>();
        // Fills the bookmark list with 512 entries, 0 to 511, in order.
        for (int i = 0; i < 512; i++) books.add(new Book().set("https://example.org/" + i, "" + i));
        BookList.addAll(books);
        open("https://example.org/new");
        load();
        // Bookmarking one more at the front keeps the size at 512 by dropping the entry at the
        // end, 511, so 510 is now last.
        menu(R.id.menu_book);
        ArrayList<String> urls = urls(0);
        assertEquals(512, urls.size());
        assertEquals("https://example.org/new", urls.get(0));
        assertEquals("https://example.org/510", urls.get(511));
        // Bookmarking the same address again keeps a single copy: its first and last index are
        // equal and the size stays 512.
        menu(R.id.menu_book);
        urls = urls(0);
        assertEquals(512, urls.size());
        assertEquals(urls.lastIndexOf("https://example.org/new"), urls.indexOf("https://example.org/new"));
    }
}
