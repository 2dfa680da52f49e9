/*
 * Saves each uncaught exception as a report file in ReportConfig.reportDir, named with the current
 * time in milliseconds and ending in .report, then passes the exception to the handler that was
 * the default when this object was built. saveReport builds the text with ReportBuilder, writes
 * it, and starts ReportSender's background upload. Any failure is printed and swallowed, so saving
 * never throws to its caller.
 */
package com.mitavex.bdmanager.all;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captured once here, so construct this before installing it as the default handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable eee) {
        saveReport(eee, true, null);
        defaultHandler.uncaughtException(thread, eee);
    }

    public static void saveReport(Throwable pe, boolean isForceClose, String additionalInfo) {
        try {
            String report = ReportBuilder.buildReport(pe, isForceClose, additionalInfo);
            ReportConfig.reportDir.mkdirs();
            final String filename = System.currentTimeMillis() + ".report";
            File reportFile = new File(ReportConfig.reportDir, filename);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), ReportConfig.charset));
            try {
                out.write(report);
                out.flush();
            } finally {
                out.close();
            }
            ReportSender.sendInBackground();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
