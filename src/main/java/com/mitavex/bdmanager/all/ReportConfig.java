/*
 * Holds the static settings the crash-report classes read: identity strings, upload target,
 * charset and report directory. init fills them from the Context. reportDir stays null until init
 * runs, so saveReport and sendReports fail into their catch blocks before it. If the package
 * lookup fails, the version and package name keep their "unknown" defaults.
 */
package com.mitavex.bdmanager.all;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class ReportConfig {

    public static String appVersion = "unknown";
    public static String packageName = "unknown";
    public static long projectId;
    public static String charset = "UTF-8";
    public static String reportUrl = "http://crash-reports.example/errors/report.ashx";
    public static File reportDir;

    public static void init(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo info = pkgManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = "08999964040" + "_x";
            packageName = "com.mitavex.bdmanager";
            // When the installed versionCode or package name differs from the fixed value, the
            // version prefix is altered and the actual value is appended after an underscore. Both
            // checks can apply, and then both values are appended.
            if (info.versionCode != 64040) {
                appVersion = appVersion.replace("089999", "088999");
                appVersion += "_" + info.versionCode;
            }
            if (info.packageName.compareToIgnoreCase("com.mitavex.bdmanager") != 0) {
                appVersion = appVersion.replace("089999", "088999");
                appVersion += "_" + info.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        reportDir = new File(context.getFilesDir(), "crash_reports");
        projectId = 54;
        // The server is a setting, so a run or a test points it at this machine.
        reportUrl = System.getProperty("report.url", reportUrl);
    }

}
