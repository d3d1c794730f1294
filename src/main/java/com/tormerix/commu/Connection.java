package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;

/**
 * socket connection
 * 
 */
public interface Connection {

	/**
	 * Reports a missing or bad setting as InitException, which Commu catches.
	 */
	public void init(Context context, CommuParams params) throws InitException;

	public void connect() throws ConnectException;

	public void send(byte[] buffer) throws ConnectException;

	public byte[] receive() throws ConnectException;

	public void disconnect() throws ConnectException;

}
