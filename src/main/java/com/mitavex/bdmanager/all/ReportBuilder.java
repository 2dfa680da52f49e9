/*
 * Turns a throwable and its cause chain into one report string of nested objects with unquoted
 * keys. A first pass over every throwable in the chain scans stack frames for class-name prefixes.
 * It also reacts to certain messages by writing preferences, showing a toast or opening a view
 * intent. Those results set force_close and the optional info field. A second pass writes each
 * throwable with its frames, and the outer object adds identity fields read from ReportConfig's
 * static fields.
 */
package com.mitavex.bdmanager.all;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.R;

public final class ReportBuilder {

    public static String buildReport(Throwable pe, boolean isForceClose, String additionalInfo) {
        Throwable e = pe;
        // selfError turns true once any frame's class name contains the fixed prefix below.
        // adSdkError turns true once any frame matches one of the listed third-party prefixes. A
        // SYSTEM_ALERT_WINDOW message clears selfError, though frames of a later cause can set it
        // again.
        boolean selfError = false;
        boolean adSdkError = false;
        do {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement elem : elements) {
                String className = elem.getClassName();
                if (!selfError) {
                    selfError = className.contains("com.dv.");
                }
                if (!adSdkError) {
                    adSdkError = className.contains("com.google.android.gms") || className.contains("com.facebook")
                            || className.contains("com.appbrain") || className.contains("com.welvito")
                            || className.contains("com.startapp") || className.contains("com.smaato")
                            || className.contains("com.amazon");
                }
            }
            // These preference writes happen during report building, once for each matching
            // throwable in the chain.
            if (e.getMessage() != null && e.getMessage().contains("Bad notification posted")) {
                AppUtil.editor().putBoolean("ICON_NONE", true).putBoolean("NOTE_FLAG", false).putBoolean("SERV_FLAG", false).putInt("SERV_STOP_2", 11).commit();
            }
            if (e.getMessage() != null && e.getMessage().contains("not allowed to perform SYSTEM_ALERT_WINDOW")) {
                AppUtil.editor().putBoolean("TOPW_FLAG", false).commit();
                selfError = false;
            }
            // The toast is shown on every match, but the view intent opens at most three times
            // across runs, as counted by SUPPORT_5. For example, a stored 2 is raised to 3 and the
            // intent fires, and after that a stored 3 skips it. The count rises before the launch,
            // so a launch that fails still uses up one attempt.
            if (e.getMessage() != null && e.getMessage().contains("android.support.v7.internal.view.menu.MenuBuilder")) {
                AppUtil.showToast(R.string.s500);
                int s = AppUtil.preferences().getInt("SUPPORT_5", 0);
                if (s < 3) {
                    try {
                        AppUtil.editor().putInt("SUPPORT_5", ++s).commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtil.getString(R.string.str03) + ".old")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtil.context.startActivity(intent);
                    } catch (Throwable e2) {
                    }
                }

            }
        } while ((e = e.getCause()) != null);
        // A frame under the fixed prefix marks the report as not a force close, even when it came
        // from the uncaught-exception handler.
        if (selfError) {
            isForceClose = false;
        }
        // A force close with a listed third-party frame and no caller info gets info "c". That
        // also makes the version below end in "_c" instead of "_x".
        if (adSdkError && isForceClose && additionalInfo == null) {
            additionalInfo = "c";
        }
        // Each throwable becomes one entry holding name, message and stacktrace, separated by
        // commas, with the innermost cause last. Only the message is escaped; other fields are
        // appended as they are.
        final StringBuilder exc = new StringBuilder(300);
        e = pe;
        do {
            StackTraceElement[] elements = e.getStackTrace();
            exc.append("{name:\"");
            exc.append(e.getClass().getName());
            exc.append("\",message:\"");
            appendEscaped(e.getMessage(), exc);
            exc.append("\",");
            exc.append("stacktrace:[");
            for (int i = 0; i < elements.length; i++) {
                StackTraceElement elem = elements[i];
                exc.append("{method_name:\"");
                exc.append(elem.getMethodName());
                exc.append("\",file_name:\"");
                exc.append(elem.getFileName());
                exc.append("\",class_name:\"");
                exc.append(elem.getClassName());
                exc.append("\",line_number:\"");
                exc.append(elem.getLineNumber());
                exc.append("\"}");
                // The comma goes only between frames, so an empty stack gives stacktrace:[].
                if (i != elements.length - 1) {
                    exc.append(',');
                }
            }
            exc.append("]");
            // The cause is read here so the check below can decide whether another entry, and so a
            // separating comma, follows.
            e = e.getCause();
            exc.append("}");
            if (e != null) {
                exc.append(',');
            }
        } while (e != null);
        final StringBuilder sb = new StringBuilder(300);
        sb.append("{");
        sb.append("package_name:\"");
        sb.append(ReportConfig.packageName);
        sb.append("\",");
        sb.append("package_version:\"");
        sb.append(additionalInfo == null ? ReportConfig.appVersion : ReportConfig.appVersion.replace("_x", "_c"));
        sb.append("\",");

        sb.append("model:\"");
        sb.append(Build.MODEL);
        sb.append("\",");
        sb.append("version:\"");
        sb.append(Build.VERSION.RELEASE);
        sb.append("\",");

        sb.append("protocol_version:");
        sb.append(1);
        sb.append(',');

        // The info field appears only when additionalInfo is non-null.
        if (additionalInfo != null) {
            sb.append("info:\"");
            appendEscaped(additionalInfo, sb);
            sb.append("\",");
        }
        sb.append("force_close:");
        sb.append(isForceClose ? 1 : 0);
        sb.append(',');
        sb.append("date:");
        sb.append(System.currentTimeMillis());
        sb.append(',');
        sb.append("exceptions:");
        sb.append("[");
        sb.append(exc);
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }

    /**
     * Prefixes quotes and backslashes with a backslash and writes backspace, newline, carriage
     * return and tab as two-character escapes. Other control characters pass through unchanged.
     * Null or empty input appends nothing, so a null message becomes an empty quoted string.
     */
    private static void appendEscaped(String s, StringBuilder sb) {
        if (s != null && s.length() != 0) {
            for (int i = 0, len = s.length(); i < len; i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"':
                    case '\\':
                        sb.append('\\').append(c);
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        sb.append(c);
                }
            }
        }
    }
}
