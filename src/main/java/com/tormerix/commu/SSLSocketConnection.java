/*
 * Adds TLS to the plain connection. init builds the socket factory once, createSocket gives
 * SocketConnection an unconnected socket from it, and connect adds the handshake after the TCP
 * connect. init must run before connect, and super.init must succeed first because it sets ip and
 * port.
 */
package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS connection. The host certificate is trusted from the asset named by CommuParams.getCer()
 * (or the cer tag of commu.xml); without one the system trust store is used.
 */
public class SSLSocketConnection extends SocketConnection implements SSLConnection {

	private SSLSocketFactory factory = null;
	private boolean verifyHost = false;

	@Override
	public void init(Context context, CommuParams params) throws InitException {
		super.init(context, params);
		// With params, cer comes from them; with null params it is read from commu.xml, and an
		// InitException there leaves cer null.
		String cer = params != null ? params.getCer() : null;
		if (params == null) {
			try {
				cer = new XMLmanager().getNodeString(context, "commu.xml", "cer").trim();
			} catch (InitException e) {
				cer = null;
			}
		}
		try {
			if (cer == null || cer.length() == 0) {
				// The default factory checks the chain against the system store; verifyHost also
				// makes connect check the name after the handshake.
				factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				verifyHost = true;
				return;
			}
			InputStream in = context.getAssets().open(cer);
			Certificate ca;
			try {
				ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
			} finally {
				in.close();
			}
			// An empty in-memory key store holding only the asset certificate, so the trust
			// manager accepts only chains that lead to it.
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setCertificateEntry("host", ca);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			factory = ssl.getSocketFactory();
		} catch (Exception e) {
			// Any failure here, such as a missing asset, an unreadable certificate or an
			// unavailable algorithm, becomes one InitException with PARAMS_ERROR naming the file.
			throw new InitException(InitException.PARAMS_ERROR, "Certificate " + cer + " can't be used: " + e.getMessage());
		}
	}

	@Override
	protected Socket createSocket() throws IOException {
		// With no arguments this returns an unconnected socket, so super.connect still does the
		// TCP connect with its timeout.
		return factory.createSocket();
	}

	@Override
	public void connect() throws ConnectException {
		super.connect();
		try {
			javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) socket;
			// The handshake runs here, so certificate errors surface from connect rather than from
			// the first send.
			s.startHandshake();
			// ip is the host text given to the verifier. ConnectException is not an IOException,
			// so this throw passes the catch below unchanged.
			if (verifyHost && !HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, s.getSession())) {
				s.close();
				throw new ConnectException(ConnectException.CONNECT_FAIL, "SSL host name does not match certificate");
			}
		} catch (IOException e) {
			throw new ConnectException(ConnectException.CONNECT_FAIL, "SSL handshake failed: " + e.getMessage());
		}
	}
}
