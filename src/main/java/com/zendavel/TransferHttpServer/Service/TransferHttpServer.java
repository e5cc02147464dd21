/*
 * Runs a small HTTP/1.1 server on a free port. getTransferUrl stores each URL under a random token
 * in mUrls, a map shared by the caller's thread and the one thread started for each accepted
 * connection. serve reads the request line and headers, looks up the token, and either streams a
 * local file through sendFile or relays the remote URL through relay, passing the client's Range
 * on. startHttpServer must run before getTransferUrl returns anything, and stopHttpServer forgets
 * every token.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;
import android.net.Uri;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.util.HttpRequestSSLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * A plain-HTTP server on this device that hands a player or cast receiver what it can't fetch itself:
 * a NAS URL over HTTPS with the NAS's own certificate (checked as the app checks that server's), one
 * through this device's loopback tunnel, or a file on this device. getTransferUrl gives each such URL
 * a path on this server; a GET or HEAD of that path is answered from the original, Range requests
 * included.
 */
public class TransferHttpServer {
    /**
     * Every transfer path begins with this prefix, followed by the token and an optional file
     * name.
     */
    private static final String PATH = "/transfer/";

    private final Context mContext;
    /**
     * Maps each token to its original URL. It is a concurrent map because client threads read it
     * while getTransferUrl and stopHttpServer change it.
     */
    private final Map<String, String> mUrls = new ConcurrentHashMap<>();
    private ServerSocket mServerSocket = null;
    /**
     * Passed to HttpRequestSSLUtil on every HTTPS relay.
     */
    private String mServerId = "";

    public TransferHttpServer(Context context) {
        mContext = context;
    }

    public boolean isHttpServerListening() {
        // A closed socket counts as not listening, so startHttpServer can open a new one after a
        // close.
        return mServerSocket != null && !mServerSocket.isClosed();
    }

    /** Starts listening on a free port, once; serverId names the NAS whose certificate is trusted. */
    public synchronized boolean startHttpServer(String serverId) {
        // Set before the listening check, so calling start again with another server id changes
        // the certificate used for later relays without restarting the server.
        mServerId = serverId == null ? "" : serverId;
        if (isHttpServerListening())
            return true;
        try {
            // Port 0 lets the system pick a free port, and getTransferUrl reads it back from the
            // socket.
            mServerSocket = new ServerSocket(0);
        } catch (IOException e) {
            DebugLog.log(e);
            return false;
        }
        // The accept loop keeps its own reference, so it watches this socket and not whatever
        // mServerSocket holds later.
        final ServerSocket serverSocket = mServerSocket;
        new Thread("TransferHttpServer") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread("TransferHttpServer-client") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        // accept throws once stopHttpServer closes the socket, which ends this
                        // loop and its thread.
                        break;
                    }
                }
            }
        }.start();
        return true;
    }

    public synchronized void stopHttpServer() {
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException e) {
            DebugLog.log(e);
        }
        mServerSocket = null;
        // Tokens handed out before stopping are forgotten and answer 404 even after the server
        // starts again.
        mUrls.clear();
    }

    /** @return this server's URL for url, or null when the server is not listening. */
    public String getTransferUrl(String url) {
        if (url == null || !isHttpServerListening())
            return null;
        // A new UUID on every call, so the same URL given twice gets two tokens. Each token stays
        // in the map until stopHttpServer.
        String token = UUID.randomUUID().toString();
        mUrls.put(token, url);
        // The file name is only a convenience for the client, since serve ignores everything after
        // the token. For a URL ending in "b%20c.mp4", getLastPathSegment decodes it to "b c.mp4"
        // and encode turns it back into "b%20c.mp4".
        String name = Uri.parse(url).getLastPathSegment();
        return "http://" + getLocalAddress() + ":" + mServerSocket.getLocalPort() + PATH + token
                + (name == null ? "" : "/" + Uri.encode(name));
    }

    /** The address other devices on the LAN reach this one at (loopback when it has none). */
    private static String getLocalAddress() {
        try {
            // The first interface that is up, not loopback, and has a site-local IPv4 address is
            // used; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress())
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // A loopback address is reachable only from this device, so URLs built with it work only
        // for local players.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private void serve(Socket socket) {
        // try-with-resources closes the socket after one request, which matches the Connection:
        // close header sent with every response.
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // Only the method and path are used: "GET /transfer/abc/x.mp4 HTTP/1.1" splits into
            // three parts.
            String[] request = readLine(in).split(" ");
            String range = null;
            // Headers end at the first empty line. readLine also returns an empty string at end of
            // stream, so a cut-off request ends the loop too. Only Range is kept.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("range:"))
                    range = line.substring(6).trim();
            }
            boolean head = request[0].equals("HEAD");
            String url = null;
            if (request.length > 1 && request[1].startsWith(PATH)) {
                String token = request[1].substring(PATH.length());
                // The token is the path up to the next slash, so "/transfer/abc/x.mp4" looks up
                // "abc".
                url = mUrls.get(token.contains("/") ? token.substring(0, token.indexOf('/')) : token);
            }
            // An unknown token answers 404, and any method other than GET or HEAD answers 405,
            // both with an empty body.
            if (url == null || !(head || request[0].equals("GET"))) {
                writeHead(out, url == null ? "404 Not Found" : "405 Method Not Allowed", null, 0, null);
            } else if (url.startsWith("/") || url.startsWith("file:")) {
                sendFile(out, new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url), range, head);
            } else {
                relay(out, url, range, head);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Answers a GET or HEAD for a local file and honours one byte range: "bytes=100-" serves from
     * byte 100 to the end, and "bytes=100-199" serves 100 bytes.
     */
    private void sendFile(OutputStream out, File file, String range, boolean head) throws IOException {
        if (!file.isFile()) {
            writeHead(out, "404 Not Found", null, 0, null);
            return;
        }
        long length = file.length();
        long start = 0;
        // end is inclusive, so an empty file has end -1 and a rangeless request answers 200 with
        // length 0.
        long end = length - 1;
        String contentRange = null;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            if (bounds[0].isEmpty()) {
                // A suffix range counts back from the end: on a 1000-byte file "bytes=-300" starts
                // at 700, and a suffix longer than the file starts at 0.
                start = Math.max(0, length - Long.parseLong(bounds[1]));
            } else {
                start = Long.parseLong(bounds[0]);
                if (!bounds[1].isEmpty())
                    end = Math.min(end, Long.parseLong(bounds[1]));
            }
            // A start beyond the file triggers this, e.g. "bytes=1000-" on 1000 bytes gives start
            // 1000, which is greater than end 999. The header then tells the client the full size.
            if (start > end) {
                writeHead(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                return;
            }
            contentRange = "bytes " + start + "-" + end + "/" + length;
        }
        // Content-Length is the inclusive span, so bytes 100 to 199 give 100.
        writeHead(out, contentRange == null ? "200 OK" : "206 Partial Content",
                URLConnection.guessContentTypeFromName(file.getName()), end - start + 1, contentRange);
        if (head)
            return;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            for (long left = end - start + 1; left > 0; ) {
                // Each read asks for at most what the range still needs, so the last chunk stops
                // exactly at end.
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                // If the file has shrunk since length() was read, the body simply ends early.
                if (n < 0)
                    break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /**
     * Forwards a GET or HEAD to the original URL and copies the status, content type, length,
     * Content-Range and body back to the client.
     */
    private void relay(OutputStream out, String url, String range, boolean head) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HTTPS connections get the app's certificate handling for mServerId. This has to happen
        // before getResponseCode opens the connection.
        if (connection instanceof HttpsURLConnection)
            new HttpRequestSSLUtil(mContext, mServerId).setConnectionInfo((HttpsURLConnection) connection);
        connection.setRequestMethod(head ? "HEAD" : "GET");
        // Passing Range on lets the remote server answer 206 with just that part, and that answer
        // is relayed as is.
        if (range != null)
            connection.setRequestProperty("Range", range);
        try {
            int code = connection.getResponseCode();
            // The remote status is reused, e.g. "206 Partial Content". An unknown length (-1)
            // leaves out Content-Length, and the body then ends when the socket closes.
            writeHead(out, code + " " + connection.getResponseMessage(), connection.getContentType(),
                    connection.getContentLengthLong(), connection.getHeaderField("Content-Range"));
            if (head)
                return;
            // For error codes the body comes from the error stream, which can be null; in that
            // case the loop writes nothing.
            try (InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] buf = new byte[64 * 1024];
                for (int n; body != null && (n = body.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
        } finally {
            // Each relay uses its own connection and disconnects it afterwards, including after
            // HEAD and after errors.
            connection.disconnect();
        }
    }

    /**
     * Writes the status line and headers. Accept-Ranges invites range requests, Connection: close
     * tells the client not to reuse the socket, and a negative length leaves out Content-Length.
     */
    private static void writeHead(OutputStream out, String status, String contentType, long length, String contentRange) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (contentType != null)
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        if (length >= 0)
            sb.append("Content-Length: ").append(length).append("\r\n");
        if (contentRange != null)
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        // ISO-8859-1 maps each char to one byte, which is what header text needs here.
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // Flushed so the head reaches the client at once, even for HEAD or errors where nothing
        // follows.
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one byte at a time so nothing past the line is consumed. CR is dropped, so both
        // CRLF and a bare LF end a line, and each byte becomes one char.
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r')
                sb.append((char) c);
        }
        return sb.toString();
    }
}
