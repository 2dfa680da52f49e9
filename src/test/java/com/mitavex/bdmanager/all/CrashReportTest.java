/*
 * Checks the crash-report path under Robolectric. CrashHandler catches an uncaught exception and
 * saves a .report file. ReportSender keeps that file while the report URL refuses connections and
 * posts it once Main starts with a ReportServer listening. ReportBuilder's text form and its side
 * effect on stored settings are checked last. The tests share the report.url system property and
 * the server field, and tearDown resets both so one test's URL or listening port does not carry
 * into the next.
 */
package com.mitavex.bdmanager.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitavex.bdmanager.Main;
import com.mitavex.bdmanager.Pref;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the delivery test assigns this, so it stays null elsewhere and tearDown checks it
     * before stopping.
     */
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        com.mitavex.bdmanager.ListSupport.fresh();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("report.url");
    }

    /** A port that nothing listens on, and that the stand-in server can take later. */
    private int freePort() throws Exception {
        // Port 0 lets the system choose a free loopback port. The try closes the socket at once,
        // so the port is free but nothing answers on it until a ReportServer binds it.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return probe.getLocalPort();
        }
    }

    private File[] reports() {
        // listFiles returns null when the directory does not exist yet, so that case becomes an
        // empty array and callers can use length directly.
        File[] files = ReportConfig.reportDir.listFiles((dir, name) -> name.endsWith(".report"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void uncaughtExceptionOnBackgroundThreadIsSavedAndPreviousHandlerRuns() throws Exception {
        // A port nobody listens on makes the send fail, so the saved report stays on disk to be
        // read below.
        System.setProperty("report.url", "http://127.0.0.1:" + freePort() + "/report");
        List<Throwable> seen = new ArrayList<Throwable>();
        // This is installed before Main starts so that CrashHandler takes it as the previous
        // handler. The single entry in seen later shows it was still called after the report was
        // saved.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("outer", new java.io.IOException("inner cause"));
        });
        thread.start();
        thread.join();
        assertEquals(1, seen.size());
        assertEquals(new File(context.getFilesDir(), "crash_reports"), ReportConfig.reportDir);
        // This runs against the dead URL, so the report file has to survive it.
        ReportSender.sendReports();
        File[] files = reports();
        assertEquals(1, files.length);
        String report = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The thrown exception and its cause are both written as name and message pairs, and an
        // uncaught exception is marked as a force close.
        assertTrue(report.contains("name:\"java.lang.IllegalStateException\",message:\"outer\""));
        assertTrue(report.contains("name:\"java.io.IOException\",message:\"inner cause\""));
        assertTrue(report.contains("force_close:1,"));
    }

    @Test
    public void reportStaysWhileServerIsDownAndGoesOutWhenTheAppStarts() throws Exception {
        int port = freePort();
        System.setProperty("report.url", "http://127.0.0.1:" + port + "/report");
        ReportConfig.init(context);
        // The report is saved directly rather than through a dying thread, and false marks it as
        // not a force close.
        CrashHandler.saveReport(new RuntimeException("sent later"), false, null);
        ReportSender.sendReports();
        File[] files = reports();
        assertEquals(1, files.length);
        String report = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");

        // The receiver binds the same port the failed send used, so only the start of Main stands
        // between the saved file and its delivery.
        server = new ReportServer(port, Files.createTempDirectory("received").toFile());
        server.start();
        Robolectric.buildActivity(Main.class).setup();
        // Delivery happens in the background, so the test polls until the server holds one request
        // and the local file has been removed.
        assertTrue(com.mitavex.bdmanager.ListSupport.await(() -> server.received().length == 1 && reports().length == 0));
        String form = new String(Files.readAllBytes(server.received()[0].toPath()), "UTF-8");
        assertTrue(form.contains("project_id=54"));
        assertTrue(form.contains("data=" + java.net.URLEncoder.encode(report, "UTF-8")));
        // The regex keeps only the data field's value. Decoding it must give back the exact file
        // text, which shows the report is sent URL-encoded and otherwise unchanged.
        assertEquals(report, URLDecoder.decode(form.replaceAll(".*data=([^&]*).*", "$1"), "UTF-8"));
    }

    @Test
    public void badNotificationMessageChangesTheSettings() {
        com.mitavex.bdmanager.AppUtil.context = com.mitavex.bdmanager.AppUtil.appContext = context;
        Pref.init();
        assertTrue(Pref.notificationsEnabled);
        // The returned text is ignored; only the change this message causes in stored settings is
        // checked.
        ReportBuilder.buildReport(new IllegalStateException("Bad notification posted from package"), true, null);
        // Pref holds its values in fields, so it is reloaded to see what buildReport wrote.
        Pref.reload();
        assertFalse(Pref.notificationsEnabled);
        assertFalse(com.mitavex.bdmanager.AppUtil.preferences().getBoolean("SERV_FLAG", true));
        assertEquals(11, com.mitavex.bdmanager.AppUtil.preferences().getInt("SERV_STOP_2", 0));
    }

    private static RuntimeException thrownAt(String message, String className) {
        RuntimeException e = new RuntimeException(message);
        e.setStackTrace(new StackTraceElement[] {new StackTraceElement(className, "run", "X.java", 7)});
        return e;
    }

    @Test
    public void reportBuilderEscapesAndFlagsFrames() {
        ReportConfig.init(context);
        assertEquals("08999964040_x", ReportConfig.appVersion);
        String report = ReportBuilder.buildReport(thrownAt("a\"b\\c\nd\te", "org.example.Plain"), true, null);
        // The quote, backslash, newline and tab in the message each come out as a backslash
        // escape.
        assertTrue(report.contains("message:\"a\\\"b\\\\c\\nd\\te\""));
        assertTrue(report.contains("package_version:\"08999964040_x\""));
        assertTrue(report.contains("line_number:\"7\""));
        assertFalse(report.contains("info:"));
        // A system frame in a force close sets info "c" and the _c suffix.
        report = ReportBuilder.buildReport(thrownAt("ad", "com.facebook.ads.Loader"), true, null);
        assertTrue(report.contains("package_version:\"08999964040_c\""));
        assertTrue(report.contains("info:\"c\",force_close:1,"));
        // Not in a force close, or with info given, the system flag changes nothing.
        assertTrue(ReportBuilder.buildReport(thrownAt("ad", "com.facebook.ads.Loader"), false, null).contains("_x\""));
        assertTrue(ReportBuilder.buildReport(thrownAt("ad", "com.facebook.ads.Loader"), true, "mine").contains("info:\"mine\""));
        // A self frame is never a force close.
        assertTrue(ReportBuilder.buildReport(thrownAt("own", "com.dv.Task"), true, null).contains("force_close:0,"));
    }
}
