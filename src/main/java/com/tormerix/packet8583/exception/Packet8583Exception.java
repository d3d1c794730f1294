/*
 * Unchecked exception for failures in building or reading ISO 8583 packets, for example a
 * configuration field without an id or type.
 */
package com.tormerix.packet8583.exception;

import com.tormerix.base.exception.BwBaseException;

public class Packet8583Exception extends BwBaseException {
	private static final long serialVersionUID = 1L;

	public Packet8583Exception() {
		
	}

	public Packet8583Exception(String message) {
		super(message);
	}

	public Packet8583Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public Packet8583Exception(Throwable cause) {
		super(cause);
	}

}
