/*
 * Checked exception for setup failures, carrying one of three int codes (asset XML missing, XML
 * parameter missing, bad parameters) that callers read with getErrorCode.
 */
package com.tormerix.commu.exception;

public class InitException extends Exception{
	private static final long serialVersionUID = -1112453318568424595L;
	
	public static final int ASSERTXML_MISS = 0;
	public static final int XMLPARAM_MISS = 1;
	public static final int PARAMS_ERROR = 2;
	
	/**
	 * Both constructors assign this field, so the initial value is always overwritten.
	 */
	private int errorCode = ASSERTXML_MISS;
	
	public InitException(int errorCode)
	{
		super();
		this.errorCode = errorCode;
	}
	
	public InitException(int errorCode, String detailMessage)
	{
		super(detailMessage);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return this.errorCode;
	}

}
