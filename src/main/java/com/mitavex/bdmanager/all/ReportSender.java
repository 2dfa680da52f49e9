/*
 * Uploads saved .report files from ReportConfig.reportDir to ReportConfig.reportUrl as URL-encoded
 * form posts. sendInBackground starts a new thread on every call. The shared static lock makes
 * concurrent sendReports runs wait for each other, so a waiting run lists the directory only after
 * the earlier run has deleted the files it sent.
 */
package com.mitavex.bdmanager.all;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ReportSender {
    
    private static Object lock = new Object();

    public static void sendInBackground() {
        try {
            // A failure to create or start the thread is only printed, so the caller is never
            // interrupted.
            new Thread() {

                @Override
                public final void run() {
                    sendReports();
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static FilenameFilter reportFilter = new FilenameFilter() {

        @Override
        public final boolean accept(File dir, String filename) {
            return filename.endsWith(".report");
        }
        
    };

    /**
     * Uploads each .report file in reportDir as one POST. A file is deleted only after execute
     * returns a 2xx status, so an unsent file stays for the next call. The first exception
     * ends the loop for all remaining files.
     */
    public static void sendReports() {
        synchronized (lock) {
            try {
                ReportConfig.reportDir.mkdirs();
                File[] reportFiles = ReportConfig.reportDir.listFiles(reportFilter);
                if (reportFiles != null && reportFiles.length != 0) {
                    for (File file : reportFiles) {
                        InputStream io = new FileInputStream(file);
                        long size = file.length();
                        // The buffer is sized from file.length(). The loop repeats reads because
                        // one read may return fewer bytes than asked, and it stops early if the
                        // stream ends.
                        byte[] bytes = new byte[(int) size];
                        int position = 0;
                        while (position < size) {
                            int len = io.read(bytes, position, bytes.length - position);
                            if (len < 0) {
                                break;
                            }
                            position += len;
                        }
                        io.close();
                        String report = new String(bytes, ReportConfig.charset);
                        Log.d("Sender", "Sending report " + file.getName());
                        DefaultHttpClient httpclient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(ReportConfig.reportUrl);
                        List<NameValuePair> data = new ArrayList<NameValuePair>();
                        // The report text goes in the data field and the configured id in
                        // project_id.
                        data.add(new BasicNameValuePair("data", report));
                        data.add(new BasicNameValuePair("project_id", Long.toString(ReportConfig.projectId)));
                        httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
                        // Integer division maps every status from 200 to 299 to 2. For example,
                        // 204 deletes the file, while 302 or 500 leaves it in place.
                        if (httpclient.execute(httpPost).getStatusLine().getStatusCode() / 100 == 2) {
                            file.delete();
                            Log.d("Sender", "Report sent " + file.getName());
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
