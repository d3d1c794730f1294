/*
 * A connection is used in order: init, connect, any number of send and receive calls, then
 * disconnect. init keeps the host, port and timeout. connect makes the socket through
 * createSocket, which subclasses override, and applies the timeout to both connecting and reading.
 * Every failure surfaces as a ConnectException whose code tells which step failed.
 */
package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Plain TCP connection. The bytes given to send go out unchanged (any length header is part of
 * the caller's data); receive waits up to the timeout for the reply and returns what has arrived.
 */
public class SocketConnection implements Connection {

	/**
	 * Host name or address text, also passed by SSLSocketConnection to the host-name verifier.
	 */
	protected String ip;
	protected int port;
	/** seconds */
	protected int timeout;
	protected Socket socket = null;

	/**
	 * Takes host, port and timeout from params, or from commu.xml (tags ip, port, timeout) when
	 * params is null.
	 */
	@Override
	public void init(Context context, CommuParams params) throws InitException {
		if (params != null) {
			ip = params.getIp();
			port = params.getPort();
			timeout = params.getTimeout();
		} else {
			XMLmanager xml = new XMLmanager();
			ip = xml.getNodeString(context, "commu.xml", "ip").trim();
			port = xml.getNodeInt(context, "commu.xml", "port");
			timeout = xml.getNodeInt(context, "commu.xml", "timeout");
		}
		// Rejects an empty host, ports outside 1..65535 and negative timeouts. A timeout of 0
		// passes, and for both socket calls below it means no limit.
		if (ip == null || ip.length() == 0 || port <= 0 || port > 65535 || timeout < 0) {
			throw new InitException(InitException.PARAMS_ERROR, "Bad communication parameters: " + ip + ":" + port + " timeout " + timeout);
		}
		LogUtil.si(SocketConnection.class, "init " + ip + ":" + port + " timeout = " + timeout);
	}

	protected Socket createSocket() throws IOException {
		return new Socket();
	}

	@Override
	public void connect() throws ConnectException {
		try {
			socket = createSocket();
			// Seconds become milliseconds, e.g. a timeout of 30 gives 30000 ms for the connect and
			// for each read.
			socket.connect(new InetSocketAddress(ip, port), timeout * 1000);
			socket.setSoTimeout(timeout * 1000);
		} catch (Exception e) {
			throw new ConnectException(ConnectException.CONNECT_FAIL, "connect " + ip + ":" + port + " failed: " + e.getMessage());
		}
	}

	@Override
	public void send(byte[] buffer) throws ConnectException {
		try {
			// Needs a prior successful connect; if socket is still null, the NullPointerException
			// is caught and reported as SEND_FAIL.
			OutputStream out = socket.getOutputStream();
			out.write(buffer);
			out.flush();
		} catch (Exception e) {
			throw new ConnectException(ConnectException.SEND_FAIL, "send failed: " + e.getMessage());
		}
	}

	@Override
	public byte[] receive() throws ConnectException {
		try {
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// The first read blocks until data arrives, the stream ends or the read timeout
			// passes; a result of -1 means the host closed the connection.
			int n = in.read(buf);
			if (n < 0) {
				throw new ConnectException(ConnectException.RECEIVE_FAIL, "connection closed by the host");
			}
			data.write(buf, 0, n);
			// Then drains only bytes already buffered, without waiting; bytes that arrive after
			// this loop stops are left for the next receive.
			while (in.available() > 0 && (n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			return data.toByteArray();
		} catch (SocketTimeoutException e) {
			throw new ConnectException(ConnectException.RECEIVE_TIMEOUT, "receive timeout");
		} catch (ConnectException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectException(ConnectException.RECEIVE_FAIL, "receive failed: " + e.getMessage());
		}
	}

	@Override
	public void disconnect() throws ConnectException {
		try {
			// A call before connect, or a second call, does nothing because socket is null.
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			throw new ConnectException(ConnectException.DISCONNECT_FAIL, "disconnect failed: " + e.getMessage());
		}
	}
}
