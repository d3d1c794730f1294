/*
 * Status and error calls arrive on the worker thread, so a listener must post any UI change
 * itself.
 */
package com.tormerix.commu.define;

/**
 * Callbacks of one Commu exchange, called on the worker thread.
 */
public interface CommuListener {

	/**
	 * @param status 0 init, 1 connecting, 2 connected, 3 sent, 4 received
	 * @param data the received bytes for status 4, otherwise null
	 */
	void OnStatus(int status, byte[] data);

	void OnError(int code, String msg);
}
