package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;

/**
 * socket connection
 * 
 */
public interface Connection {

	/**
	 * init declares no exception, although Commu catches InitException, so any failure must
	 * surface as an unchecked exception.
	 */
	public void init(Context context, CommuParams params);

	public void connect() throws ConnectException;

	public void send(byte[] buffer) throws ConnectException;

	public byte[] receive() throws ConnectException;

	public void disconnect() throws ConnectException;

}
