/*
 * Singleton that runs one exchange at a time with a server over a plain socket, an SSL socket or
 * an HTTP POST. dataCommu takes the transport from the CommuParams set earlier, or from commu.xml
 * when none were set. It then starts a worker thread that connects, sends, receives and
 * disconnects, reporting progress to the CommuListener as numbered statuses 0 to 4 and problems
 * through OnError. The listener, transport objects and worker thread are shared fields, so a new
 * dataCommu call is refused while the previous worker is alive; ContinueRecv and ForceStopThread
 * act on that running worker.
 */
package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.define.DataProcessListener;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.log.LogUtil;

/**
 * if you need to contact with your host application server by Socket/SSL Socket or Http/Https Post ,
 * you need connect attach server by send some byte data, receive some byte data from server ,
 * then we can make some process with the data(transform to some business data,save ,...).so this Modular 
 * provide some apis for your connect server conveniently.
 * 
 */
public class Commu {

	private static Commu instance;

	private CommuListener listener = null;
	private Connection socket = null;
	private SSLConnection SSLsocket = null;
	private HttpPostCommu httpPostCommu = null;
	private Thread threadComm = null;
	/**
	 * Starting value 999 matches no case in dataCommu's switch, so if the very first type lookup
	 * fails the call ends with error 10.
	 */
	private int commuType = 999;
	private byte[] resp = null;
	private CommuParams commuparams = null;
	private DataProcessListener processListener = null;
	private boolean ifSSL = false;
	/**
	 * Set by ContinueRecv from any thread; Recv and RecvSSL clear it after each receive to decide
	 * whether to read one more message.
	 */
	private boolean ifContinueRecv = false;

	public static Commu getInstence() {
		if (instance == null) {
			instance = new Commu();
		}
		return instance;
	}

	/**
	 * socket commu
	 */
	private void dataCommuSocket(final byte[] senddata) {
		// On this thread the listener sees status 1 before connect, 2 after connect, 3 after send,
		// then 4 with each message received; disconnect runs in finally whether or not a step
		// threw.
		threadComm = new Thread(new Runnable() {
			public void run() {
				try {
					notifyStatus(1, null);
					socket.connect();
					notifyStatus(2, null);
					socket.send(senddata);
					notifyStatus(3, null);
					Recv();
				} catch (ConnectException e) {

					notifyErrorCode(e.getErrorCode(), e.getMessage());
				} finally {
					try {
						socket.disconnect();
					} catch (ConnectException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		threadComm.start();
	}

	private void Recv() throws ConnectException {

		// After each message a pending ContinueRecv request is cleared and one more receive
		// follows, so a listener can call ContinueRecv inside OnStatus(4) to keep reading;
		// otherwise the worker returns and disconnects.
		resp = socket.receive();
		notifyStatus(4, resp);
		if (ifContinueRecv) {
			ifContinueRecv = false;
			Recv();
		}
	}

	/**
	 * SSL Socket commu
	 */
	private void dataCommuSocketSSL(final byte[] senddata) {
		threadComm = new Thread(new Runnable() {
			public void run() {
				try {
					notifyStatus(1, null);
					SSLsocket.connect();
					notifyStatus(2, null);
					SSLsocket.send(senddata);
					notifyStatus(3, null);
					RecvSSL();
				} catch (ConnectException e) {

					notifyErrorCode(e.getErrorCode(), e.getMessage());
				} finally {
					try {
						SSLsocket.disconnect();
					} catch (ConnectException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		threadComm.start();
	}

	private void RecvSSL() throws ConnectException {
		resp = SSLsocket.receive();
		notifyStatus(4, resp);
		if (ifContinueRecv) {
			ifContinueRecv = false;
			RecvSSL();
		}
	}

	/**
	 * Http Post commu
	 */
	private void dataCommuHttpPost() {
		threadComm = new Thread(new Runnable() {
			public void run() {
				// HttpPostCommu reports results and errors straight to the listener, not through
				// notifyStatus.
				httpPostCommu.dataCommu(commuparams, listener);
			}
		});
		threadComm.start();
	}

	/**
	 * Locks the same monitor as dataCommu, so callbacks from a worker wait while a dataCommu call
	 * holds the lock.
	 */
	private synchronized void notifyStatus(int status, byte[] data) {
		if (listener != null) {
			listener.OnStatus(status, data);
		}
	}

	private synchronized void notifyErrorCode(int errorCode, String message) {
		if (listener != null) {
			listener.OnError(errorCode, message);
		}
	}

	public void setCommuParams(CommuParams command) {
		// default communiaction param
		this.commuparams = command;
		if (commuparams != null) {
			String msg = "setCommuParams : type = " + commuparams.getType()
					+ " ip = " + commuparams.getIp() + " port = "
					+ commuparams.getPort() + " timeout = "
					+ commuparams.getTimeout();
			LogUtil.si(Commu.class, msg);
		}
	}

	public void setDataProcessListener(DataProcessListener listener) {

		processListener = listener;
	}

	public DataProcessListener getDataProcessListener() {
		return this.processListener;
	}

	/**
	 * @param context
	 *            you application context
	 * @param data
	 *            send data
	 * @param listener
	 *            callback to notify recv status and datas
	 */
	public synchronized void dataCommu(Context context, final byte[] data,
			CommuListener listener) {
		// Goes on only with a listener and either preset params or a context for reading
		// commu.xml.
		if (listener == null
				|| (this.commuparams == null && context == null)
				) {
			LogUtil.se(Commu.class,
					"未设置回调监听或者没有办法获取到通讯参数，无法继续");
			LogUtil.se(Commu.class,
					"not set the callback listener or there is no way to get the communication parameters,can't continue.");
			return;
		}
		// A live worker is still using the shared socket, listener and response fields. The
		// refusal goes directly to the new listener because this.listener still belongs to the
		// running exchange.
		if (threadComm != null) {
			if (threadComm.isAlive()) {
				LogUtil.se(Commu.class,
						"a communication is still running, can't continue.");
				listener.OnError(ConnectException.CONNECT_FAIL, "a communication is still running");
				return;
			}
		}
		this.listener = listener;
		if (commuparams == null) {
			LogUtil.si(Commu.class, "参数为空，读取xml文件");
			LogUtil.si(Commu.class,
					"The parameter is empty, and program is reading the XML file.");
			try {
				// read xml file to get params
				String typeStr = new XMLmanager().getNodeString(context,
						"commu.xml", "type");
				commuType = new XMLmanager().getCommuType(typeStr);
				LogUtil.si(Commu.class, "commuType = " + commuType);

				// Any positive ifSSL node value selects SSL; 0 or less selects a plain socket.
				ifSSL = new XMLmanager().getNodeInt(context, "commu.xml",
						"ifSSL") > 0 ? true : false;
				LogUtil.si(Commu.class, "ifSSL = " + ifSSL);
			} catch (Exception e) {
				// The method does not return here, so the switch below runs with whatever
				// commuType and ifSSL held before.
				notifyErrorCode(10, e.getMessage());
			}
		} else {
			LogUtil.si(Commu.class, "参数不为空，直接使用");
			LogUtil.si(Commu.class, "the parameter not null");
			// if set the params . then use the params
			commuType = commuparams.getType();
			ifSSL = commuparams.getIfSSL();
			LogUtil.si(Commu.class, "commuType = " + commuType);
			LogUtil.si(Commu.class, "ifSSL = " + ifSSL);
		}

		// do a communiaction whit the params
		switch (commuType) {
		case 0: // socket commu and ssl socket commu
			if (!ifSSL) // socket
			{
				LogUtil.si(Commu.class, "socket通讯");
				LogUtil.si(Commu.class, "The socket communication");
				socket = new SocketConnection();
				try {
					// Status 0 is sent on the calling thread before init; later statuses come from
					// the worker.
					notifyStatus(0, null);
					// When the settings came from commu.xml, commuparams is null here and init has
					// only the context to work from.
					socket.init(context, commuparams);
				} catch (InitException e) {
					notifyErrorCode(e.getErrorCode(), e.getMessage());
				}
				dataCommuSocket(data);
			} else
			// ssl socket
			{
				LogUtil.si(Commu.class, "SSL socket通讯");
				LogUtil.si(Commu.class, "SSL socket communication");
				SSLsocket = new SSLSocketConnection();
				try {
					notifyStatus(0, null);
					SSLsocket.init(context, commuparams);
				} catch (InitException e) {
					notifyErrorCode(e.getErrorCode(), e.getMessage());
				}
				dataCommuSocketSSL(data);
			}
			break;
		case 1: // http post commu
			httpPostCommu = new HttpPostCommu();
			if (commuparams == null
					|| commuparams.getURL() == null
					|| commuparams.getHttpParams() == null
					|| commuparams.getHttpCommuParams() == null) {
				// Error code 2 covers a missing URL or missing HTTP form data.
				notifyErrorCode(2, "The URL or http parameter hasn't been set. ");
			}
			dataCommuHttpPost();

			break;
		default:
			notifyErrorCode(10, "Communication types are not supported.");
			break;
		}
	}

	public void ForceStopThread() {
		if (threadComm != null) {
			if (threadComm.isAlive()) {

				// Interrupts the worker; blocking I/O may not react to the interrupt.
				threadComm.interrupt();
				// Clearing the reference lets the next dataCommu pass the still-running check even
				// if the old worker has not ended yet.
				threadComm = null;

			}
		}

	}

	public void ContinueRecv() {
		// Each call allows one extra receive, and only if the worker checks the flag after the
		// call.
		ifContinueRecv = true;
	}

}
