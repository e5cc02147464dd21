/*
 * Sends a single GET or form POST over HttpURLConnection and turns every outcome into a
 * QtsHttpResponse. An answer gives its status and UTF-8 body. A caught exception gives one of
 * QtsHttpResponse's failure codes with an empty body and the requested URL. HTTPS connections take
 * their certificate handling from HttpRequestSSLUtil, built from the ConnectData's context, server
 * id and keep-certificate flag. The connection is handed to the cancel controller before any data
 * is sent and is disconnected in the finally block on every path.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;

import com.zendavel.util.HttpRequestSSLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Plain HTTP(S) requests that need no session. Failures come back as QtsHttpResponse codes, not
 * exceptions, so callers map them to their own exceptions.
 */
public class QtsHttpConnectionUnAuth {

    /**
     * Address of the NAS and how to reach it.
     */
    public static class ConnectData {
        private String hostName;
        private int port;
        private boolean ssl;
        /**
         * Milliseconds, used for both the connect and the read timeout. Zero or below leaves the
         * connection's defaults.
         */
        private int timeout;
        private Context context;
        /**
         * Stays empty when the five-argument constructor is used, and is passed to
         * HttpRequestSSLUtil for HTTPS requests.
         */
        private String serverId = "";
        private boolean keepCertificate = false;
        /**
         * An empty or null value sends no X-Forwarded-For header.
         */
        private String forwardFor = "";

        public ConnectData(String hostName, int port, boolean ssl, int timeout, Context context) {
            this.hostName = hostName;
            this.port = port;
            this.ssl = ssl;
            this.timeout = timeout;
            this.context = context;
        }

        public ConnectData(String hostName, int port, boolean ssl, int timeout, Context context, String serverId, boolean keepCertificate) {
            this(hostName, port, ssl, timeout, context);
            this.serverId = serverId;
            this.keepCertificate = keepCertificate;
        }

        /**
         * The client address a relay connects for, sent as X-Forwarded-For.
         */
        public void setForwardFor(String forwardFor) {
            this.forwardFor = forwardFor;
        }

        public String getHostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        public boolean isSSL() {
            return ssl;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    public static QtsHttpResponse setRequest(ConnectData connectData, String url, QtsHttpCancelController cancelController) {
        // A null body makes request send a GET.
        return request(connectData, url, null, cancelController);
    }

    public static QtsHttpResponse setPostRequest(ConnectData connectData, String url, String postParams, QtsHttpCancelController cancelController) {
        return request(connectData, url, postParams, cancelController);
    }

    private static QtsHttpResponse request(ConnectData connectData, String url, String postParams, QtsHttpCancelController cancelController) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The URL's scheme decides whether SSL handling is applied. The ssl flag in
            // ConnectData is not read here.
            if (connection instanceof HttpsURLConnection) {
                new HttpRequestSSLUtil(connectData.context, connectData.serverId, connectData.keepCertificate)
                        .setConnectionInfo((HttpsURLConnection) connection);
            }
            if (connectData.forwardFor != null && !connectData.forwardFor.isEmpty()) {
                connection.setRequestProperty("X-Forwarded-For", connectData.forwardFor);
            }
            if (connectData.timeout > 0) {
                connection.setConnectTimeout(connectData.timeout);
                connection.setReadTimeout(connectData.timeout);
            }
            if (cancelController != null) {
                // Registering the connection first covers a cancel that came earlier: setObject
                // disconnects it at once, and the check below then returns FAILED without sending
                // anything.
                cancelController.setObject(connection);
                if (cancelController.isCancelled()) {
                    return new QtsHttpResponse(QtsHttpResponse.RESPONSE_CODE_FAILED, "", url);
                }
            }
            // A non-null body, even an empty one, turns the request into a form POST written as
            // UTF-8.
            if (postParams != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postParams.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // This call sends the request. HttpURLConnection follows same-protocol redirects by
            // default, which is why getURL is reported below.
            int code = connection.getResponseCode();
            // For status 400 and up getInputStream throws, so the error stream is read instead.
            // That stream can be null, hence the check.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new QtsHttpResponse(code, body.toString("UTF-8"), connection.getURL().toString());
        } catch (SSLException e) {
            return new QtsHttpResponse(QtsHttpResponse.RESPONSE_CODE_SSL_CERTIFICATE, "", url);
        } catch (SocketTimeoutException e) {
            return new QtsHttpResponse(QtsHttpResponse.RESPONSE_CODE_TIMEOUT, "", url);
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            // These failures are all reported as SERVER_NOT_EXIST, so callers cannot tell an
            // unknown host from a refused connection.
            return new QtsHttpResponse(QtsHttpResponse.RESPONSE_CODE_SERVER_NOT_EXIST, "", url);
        } catch (Exception e) {
            return new QtsHttpResponse(QtsHttpResponse.RESPONSE_CODE_FAILED, "", url);
        } finally {
            // Runs on success, on failure and after a cancel, and releases the connection in every
            // case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
