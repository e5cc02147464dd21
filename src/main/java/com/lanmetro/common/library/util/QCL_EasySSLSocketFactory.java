/*
 * Makes TLS sockets for the legacy Apache HttpClient. getSSLContext builds, once per factory, an
 * SSLContext whose trust manager wraps the platform default: a server chain of exactly one
 * certificate passes when today lies within its validity dates, and any other chain goes to the
 * platform check. Both createSocket forms draw on that context, and connectSocket adds binding,
 * connecting and the HttpParams timeouts.
 */
package com.lanmetro.common.library.util;

import android.content.Context;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https sockets for the legacy HttpClient that also accept a NAS's self-signed certificate: a
 * chain the system trusts passes, and so does a single certificate that is valid today. The
 * server's unique id names whose certificate is being checked.
 */
public class QCL_EasySSLSocketFactory implements LayeredSocketFactory {
    /**
     * Serves only to name the server in the IOException message.
     */
    private final String mServerUniqueId;
    /**
     * Null until the first socket is needed; synchronized getSSLContext builds it once and reuses
     * it.
     */
    private SSLContext mSslContext = null;

    public QCL_EasySSLSocketFactory(Context context, String serverUniqueId) {
        mServerUniqueId = serverUniqueId;
    }

    private synchronized SSLContext getSSLContext() throws IOException {
        if (mSslContext == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore loads the system's installed CA certificates.
                factory.init((KeyStore) null);
                final X509TrustManager standard = (X509TrustManager) factory.getTrustManagers()[0];
                TrustManager easy = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        standard.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // A single certificate skips the issuer check; checkValidity throws when
                        // it has expired or is not yet valid.
                        if (chain != null && chain.length == 1) {
                            chain[0].checkValidity();
                        } else {
                            standard.checkServerTrusted(chain, authType);
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return standard.getAcceptedIssuers();
                    }
                };
                mSslContext = SSLContext.getInstance("TLS");
                mSslContext.init(null, new TrustManager[]{easy}, null);
            } catch (Exception e) {
                // Build failures surface as IOException, leaving the context null so the next call
                // tries again.
                throw new IOException("SSL context for " + mServerUniqueId + ": " + e.getMessage());
            }
        }
        return mSslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        // A passed socket is reused; else an unconnected one comes from the context.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            // Binds only with a local address or port; Math.max turns a negative port into 0, any
            // free port.
            sslsock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // A connection timeout of 0 waits without limit.
        sslsock.connect(new InetSocketAddress(host, port), connTimeout);
        sslsock.setSoTimeout(soTimeout);
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose closes that socket with the TLS
        // one.
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
