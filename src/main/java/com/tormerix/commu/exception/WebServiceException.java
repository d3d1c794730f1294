/*
 * Checked exception for web-service calls, carrying one of four int codes (null namespace, method
 * name, endpoint or SOAP action) that callers read with getErrorCode.
 */
package com.tormerix.commu.exception;

public class WebServiceException extends Exception{
	private static final long serialVersionUID = -1112453318568424595L;
	
	public static final int NAMESPACE_NULL = 0;
	public static final int METHODNAME_NULL = 1;
	public static final int ENDPOINT_NULL = 2;
	public static final int SOAPACTION_NULL = 3;
	
	/**
	 * Each constructor replaces this default with its argument.
	 */
	private int errorCode = NAMESPACE_NULL;
	
	public WebServiceException(int errorCode)
	{
		super();
		this.errorCode = errorCode;
	}
	
	public WebServiceException(int errorCode, String detailMessage)
	{
		super(detailMessage);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return this.errorCode;
	}

}
