/*
 * executeRequest starts a named daemon thread, which runs request. request opens the connection,
 * writes a form body when one is given, reads the status and body, and calls exactly one handler
 * method. The connection is disconnected whichever way it ends.
 */
package co.welvito.requests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request run on its own thread, off the main thread; its handler hears the answer on
 * that thread. Status codes from 400 up, and failures to connect (status 0), go to onError.
 */
public final class AsyncHttpRequest {

    /**
     * Connect and read each wait up to 15000 ms before the request fails with a timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface ResponseHandler {
        void onSuccess(int statusCode, String response);

        void onError(int statusCode, String errorMessage, String response);
    }

    /**
     * With no body this sends a GET.
     */
    public static void executeRequest(String url, ResponseHandler handler) {
        executeRequest(url, null, handler);
    }

    /**
     * A POST of the form-encoded body, or a GET when the body is null.
     */
    public static void executeRequest(final String url, final String body, final ResponseHandler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, body, handler);
            }
        }, "WelviTo-http");
        // As a daemon, a pending request does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static void request(String url, String body, ResponseHandler handler) {
        HttpURLConnection connection = null;
        // The status stays 0 if the failure comes before a response code, e.g. on a timeout while
        // connecting. A failure after that, while reading, reports the real code.
        int statusCode = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            // Codes below 400 count as success, so a 3xx that was not followed still goes to
            // onSuccess.
            boolean success = statusCode < 400;
            // On an error status the error stream may be null; read then returns null as the
            // response.
            String response = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (success) {
                handler.onSuccess(statusCode, response);
            } else {
                handler.onError(statusCode, connection.getResponseMessage(), response);
            }
        } catch (IOException | RuntimeException e) {
            handler.onError(statusCode, String.valueOf(e), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; the 4096-byte buffer is
        // never empty, so it never returns 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
