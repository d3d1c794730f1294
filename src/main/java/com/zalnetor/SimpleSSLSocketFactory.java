/*
 * Adapts a JSSE socket factory to the Apache HttpClient SSLSocketFactory type. The constructor
 * builds a TLS context whose trust managers come from the given key store and keeps its socket
 * factory, falling back to the default HTTPS factory when that setup throws. The layered
 * createSocket wraps an existing socket and checks the host name with the base class's verifier
 * before returning it.
 */
package com.zalnetor;

import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SimpleSSLSocketFactory extends SSLSocketFactory {

    private javax.net.ssl.SSLSocketFactory sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public SimpleSSLSocketFactory(KeyStore truststore) {
        // The base class gets no factory; both createSocket overrides use sslFactory instead.
        super((javax.net.ssl.SSLSocketFactory) null);
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // Validate server certificates against the given trust store (system default when null)
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            sslFactory = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String property, int autoClose, boolean autoCloseable) {
        try {
            SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, property, autoClose, autoCloseable);
            // A host name mismatch throws here, so the socket is not returned to the caller.
            getHostnameVerifier().verify(property, sslSocket);
            return sslSocket;
        } catch (Throwable e) {
            throwsAsUnchecked(e);
        }
        return null;
    }

    public Socket createSocket() {
        try {
            return sslFactory.createSocket();
        } catch (Throwable e) {
            throwsAsUnchecked(e);
        }
        return null;
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring them, since the cast to T
     * is erased; the return null after each call is therefore not reached.
     */
    private static <T extends Throwable> void throwsAsUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
