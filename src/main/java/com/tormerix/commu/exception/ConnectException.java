/*
 * Carries a step code beside the message, so callers can act on which step failed without parsing
 * text.
 */
package com.tormerix.commu.exception;

/**
 * Failure of a socket or SSL socket step (connect, send, receive, disconnect).
 */
public class ConnectException extends Exception {
	private static final long serialVersionUID = 4203189312465470613L;

	/**
	 * Error codes returned by getErrorCode.
	 */
	public static final int CONNECT_FAIL = 3;
	public static final int SEND_FAIL = 4;
	public static final int RECEIVE_FAIL = 5;
	public static final int RECEIVE_TIMEOUT = 6;
	public static final int DISCONNECT_FAIL = 7;

	/**
	 * Both constructors replace this default, so it never survives construction.
	 */
	private int errorCode = CONNECT_FAIL;

	public ConnectException(int errorCode)
	{
		super();
		this.errorCode = errorCode;
	}

	public ConnectException(int errorCode, String detailMessage)
	{
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

}
