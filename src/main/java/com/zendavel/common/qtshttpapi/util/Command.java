/*
 * Sends one HTTP request per call and reports the outcome as a numeric code on a
 * CommandResultController. execute returns the text answer, getBitmapExecute a decoded image,
 * getFileExecute writes the body to a file, and getFileSize reads only the Content-Length. Every
 * call builds a fresh connection through open, with the same timeouts and headers, and hands it to
 * the controller. The body calls stream through copy, which checks the controller's cancel flag
 * and feeds the PercentageListener. Set the listener before the call whose progress it should see.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendavel.common.qtshttpapi.CommandResultController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Plain HTTP twin of Command_SSL: the command is "://host:port/path?query" and goes out over
 * http. Results and error codes follow Command_SSL: 81 success, 84 timeout, 85 offline, 88 other
 * failure, 89 empty answer, 94 cancelled, 97 not found, 103 refused.
 */
public class Command {
    private Context context;
    private String requestURL;
    /**
     * Form body that execute sends for "POST". It is written byte for byte in UTF-8, so the caller
     * must URL-encode it already.
     */
    private String postData = "";
    /**
     * In milliseconds, used for both the connect and the read timeout. Both constructors replace
     * this 30-second default.
     */
    private int timeout = 1000 * 30;
    private PercentageListener percentageListener = null;

    public Command(Context context, String command, int timeout) {
        this.context = context;
        this.requestURL = "http" + command;
        this.timeout = timeout;
    }

    public Command(Context context, String command, String postData, int timeout) {
        this(context, command, timeout);
        this.postData = postData;
    }

    public String getCommand() {
        return requestURL;
    }

    public void setPercentageListener(PercentageListener percentageListener) {
        this.percentageListener = percentageListener;
    }

    /**
     * Returns a one-element array with the answer, or null; the outcome goes to the controller.
     */
    public String[] execute(String method, CommandResultController controller) {
        // When offline, this fails fast with code 85 before any connection is made.
        if (!NetworkCheck.isNetworkAvailable(context)) {
            setError(controller, 85);
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(controller);
            // Only the exact string "POST" sends a body. Any other value, including "post", keeps
            // the connection's default GET.
            if (method.equals("POST")) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (copy(connection.getInputStream(), body, controller) < 0) {
                setError(controller, 94);
                return null;
            }
            String output = body.toString("UTF-8");
            // An empty body counts as failure: it gives code 89 and null, not an array holding an
            // empty string.
            setError(controller, output.isEmpty() ? 89 : 81);
            return output.isEmpty() ? null : new String[]{output};
        } catch (Exception e) {
            // The exception is mapped to a code, and the finally block still disconnects.
            setError(controller, errorCode(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unlike execute, this sets no result code and lets exceptions through. It returns null when
     * cancelled, and BitmapFactory also returns null when the bytes are not an image.
     */
    public Bitmap getBitmapExecute(String albumKey, CommandResultController controller) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpURLConnection connection = open(controller);
        try {
            if (copy(connection.getInputStream(), body, controller) < 0) {
                return null;
            }
        } finally {
            connection.disconnect();
        }
        byte[] data = body.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public int getFileExecute(File downloadPath) {
        return getFileExecute(downloadPath, true, null);
    }

    /**
     * Downloads the answer into downloadPath; returns its length in bytes, 0 when it failed.
     */
    public int getFileExecute(File downloadPath, boolean isOverwrite, CommandResultController controller) {
        if (!NetworkCheck.isNetworkAvailable(context)) {
            setError(controller, 85);
            return 0;
        }
        // This check runs after the network check, so offline returns 0 even when the file exists.
        // A kept file's length comes back without any request.
        if (downloadPath.exists() && !isOverwrite) {
            return (int) downloadPath.length();
        }
        HttpURLConnection connection = null;
        try {
            connection = open(controller);
            // Opening the stream truncates any existing content. On cancel or error, the bytes
            // written so far stay in the file.
            OutputStream out = new FileOutputStream(downloadPath);
            int length;
            try {
                length = copy(connection.getInputStream(), out, controller);
            } finally {
                out.close();
            }
            setError(controller, length >= 0 ? 81 : 94);
            // A cancel (-1) becomes 0, so callers see the same value as for a failed download.
            return Math.max(length, 0);
        } catch (Exception e) {
            setError(controller, errorCode(e));
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Size of the answer in bytes from its Content-Length, or -1.
     */
    public int getFileSize(CommandResultController controller) {
        HttpURLConnection connection = null;
        try {
            connection = open(controller);
            // Only the response headers are needed, and HttpURLConnection gives -1 when the length
            // is unknown. No result code is set on success.
            return connection.getContentLength();
        } catch (Exception e) {
            setError(controller, errorCode(e));
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(CommandResultController controller) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        // Asks the server to close after this reply, so no connection is kept for reuse.
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("User-Agent", CommandHelper.getAPPUserAgentName(context));
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // The controller gets the connection before any request goes out, so it can reach it while
        // the call runs.
        if (controller != null) {
            controller.setHttpUrlConnection(connection);
        }
        return connection;
    }

    /**
     * Copies in to out, reporting progress; returns the bytes copied, -1 when the controller
     * cancelled.
     */
    private int copy(InputStream in, OutputStream out, CommandResultController controller) throws Exception {
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        long start = System.currentTimeMillis();
        try {
            while ((n = in.read(buffer)) > 0) {
                // Checked after each read and before the write, so the chunk read when cancelling
                // is dropped; the finally block still closes in.
                if (controller != null && controller.isCancelled()) {
                    return -1;
                }
                out.write(buffer, 0, n);
                total += n;
                if (percentageListener != null) {
                    percentageListener.notifyInfo(total);
                    // A floor of 1 ms keeps the division defined. For example, 65536 bytes after
                    // 500 ms gives 131072 bytes per second.
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    percentageListener.notifyAverageSpeed(total * 1000f / elapsed);
                }
            }
        } finally {
            in.close();
        }
        return total;
    }

    /**
     * The three exception types are unrelated, so their order does not change the result.
     * HttpURLConnection throws FileNotFoundException for a 404 answer.
     */
    private static int errorCode(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return 84;
        } else if (e instanceof FileNotFoundException) {
            return 97;
        } else if (e instanceof ConnectException) {
            return 103;
        }
        return 88;
    }

    /**
     * With a null controller the code is dropped, which is what the one-argument getFileExecute
     * uses.
     */
    private static void setError(CommandResultController controller, int code) {
        if (controller != null) {
            controller.setErrorCode(code);
        }
    }
}
