/*
 * Sends verification requests to the native library bw_verify when it could be loaded, and
 * otherwise skips them with only a log line. The static initializer tries the load once, when the
 * class initializes, and stores the outcome in Property. init() then copies that outcome into the
 * singleton's isLibExist flag. The no-argument verify methods and verifyPrint(int) each pass a
 * fixed label to the native VerifyData call.
 */
package com.tormerix.verify;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;

public class DataVerify {


	static {
		try {
			LogUtil.si(DataVerify.class, "System.loadLibrary");
			// Catching Throwable also covers UnsatisfiedLinkError, so a missing library still
			// leaves the class usable, with the flag stored as false.
			System.loadLibrary("bw_verify");
			LogUtil.si(DataVerify.class, "System.loadLibrary success");
			Property.getInstance().setIsLibExist(true);
		}catch (Throwable e){
			LogUtil.si(DataVerify.class, "No verify library");
			Property.getInstance().setIsLibExist(false);
		}
	}
	private static final String scan = "scan";
	private static final String search = "search";
	private static final String mag = "mag";
	private static final String icc = "icc";
	private static final String picc = "picc";
	private static final String print = "print";
	private static DataVerify instance = null;
	/**
	 * Starts as true, so calls made before init() reach the native methods whether or not loading
	 * succeeded.
	 */
	private boolean isLibExist = true;
	
	private DataVerify() {
	}

	/**
	 * Creates one shared instance on the first call and returns that same instance afterwards.
	 */
	public static DataVerify getInstance() {
        if (instance == null) {
            instance = new DataVerify();
        }
        return instance;
    }

	public void init() {
		LogUtil.si(DataVerify.class, "init");
		isLibExist = Property.getInstance().getIsLibExist();
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
	}

	/**
	 * Implemented in the loaded native library. Calling it when the library is not loaded throws
	 * UnsatisfiedLinkError, and the isLibExist checks prevent such calls.
	 */
	private native void VerifyData(String string);
	
	private native void VerifyPrint(String string);
	
	private native void VerifySelf(String string);
	
	
	public void verifyData(String data) {
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			VerifyData(data);
		}
	}

	public void verifyPrint(String data) {
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			VerifyPrint(data);
		}
	}
	
	public void verifySelf(String data) {
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			VerifySelf(data);
		}
	}

	public void verifyScan() {
		LogUtil.si(DataVerify.class, "verifyScan>>>");
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			// verifyData checks the flag again, so both checks must pass before the native call is
			// made.
			verifyData(scan);
		}
	}

	public void verifySearch() {
		LogUtil.si(DataVerify.class, "verifySearch>>>");
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			verifyData(search);
		}
	}
	
	public void verifyMag() {
		LogUtil.si(DataVerify.class, "verifyMag>>>");
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			verifyData(mag);
		}
	}
	
	public void verifyIcc() {
		LogUtil.si(DataVerify.class, "verifyIcc>>>");
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			verifyData(icc);
		}
	}
	
	public void verifyPicc() {
		LogUtil.si(DataVerify.class, "verifyPicc>>>");
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			verifyData(picc);
		}
	}

	public void verifyPrint(int type) {
		LogUtil.si(DataVerify.class, "verifyPrint>>>" + type);
		LogUtil.si(DataVerify.class, "isLibExist:" + isLibExist);
		if(isLibExist){
			// Goes through VerifyData rather than VerifyPrint, with the type appended after a
			// space, so type 2 sends "print 2".
			verifyData(print + " " + type);
		}
	}

}
