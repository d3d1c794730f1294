/*
 * Drives the terminal's contactless status LEDs and buzzer for each stage of a card read. Each
 * event method first reads the display type from Property. A type of 0 makes the event a no-op, 1
 * selects the Option1 pattern, and any other value selects Option2. The not-ready, idle and ready
 * events use one pattern for every nonzero type. All methods are static and reach the hardware
 * through one shared PosAccessoryManager.
 */
package com.bw.jni;

import android.content.Context;

import com.tormerix.define.Property;
import com.pos.sdk.accessory.PosAccessoryManager;

public class ContactlessLedDisplay {
	private static PosAccessoryManager mPosAccessoryManager= PosAccessoryManager.getDefault();
	public ContactlessLedDisplay(Context context){
		
	}
	/**
	 * Switches off the four LED ids used throughout this class. Most event patterns call it first,
	 * so each new pattern starts with all four off.
	 */
	public static void closeAll(){
		mPosAccessoryManager.setLed(16, false);
		mPosAccessoryManager.setLed(32, false);
		mPosAccessoryManager.setLed(128, false);
		mPosAccessoryManager.setLed(64, false);
	}
	public static void EventNameNoReady(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		closeAll();
	}
	public static void EventNameIdle(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		closeAll();
		mPosAccessoryManager.setLedFlash(16, 200, 5000);
	}

	public static void EventNameReadyRead(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		closeAll();
		mPosAccessoryManager.setLedFlash(16, 60000, 0);
	}
	
	public static void EventNameProcessing(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		if(Property.getInstance().getContatctlessLedDisplayType()==1){
			EventNameProcessing_Option1();
		}else{
			EventNameProcessing_Option2();
		}
	}
	public static void EventNameCardReadSuccessfully(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		if(Property.getInstance().getContatctlessLedDisplayType()==1){
			EventNameCardReadSuccessfully_Option1();
		}else{
			EventNameCardReadSuccessfully_Option2();
		}
	}
	public static void EventNameProcessingError(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		if(Property.getInstance().getContatctlessLedDisplayType()==1){
			EventNameProcessingError_Option1();
		}else{
			EventNameProcessingError_Option2();
		}
	}
	public static void EventNameCardnotremoved(){
		if(Property.getInstance().getContatctlessLedDisplayType()==0){
			return;
		}
		if(Property.getInstance().getContatctlessLedDisplayType()==1){
			EventNameCardnotremoved_Option1();
		}else{
			EventNameCardnotremoved_Option2();
		}
	}

	
	private static void EventNameProcessing_Option1(){
		closeAll();
	}
	private static void EventNameCardReadSuccessfully_Option1(){
		closeAll();
		// run is called directly rather than on a new thread, so the caller blocks through the
		// staggered sequence. The sleeps total 60 + 60 + 60 + 750 = 930 ms before the final
		// closeAll. Any exception, including an interrupt during a sleep, is swallowed, and the
		// LEDs already lit stay lit.
		new Runnable() {
			@Override
			public void run() {
				try {					
						closeAll();
						mPosAccessoryManager.setLedFlash(16, 60000, 0);
						Thread.sleep(60);
						mPosAccessoryManager.setLedFlash(64, 60000, 0);
						Thread.sleep(60);
						mPosAccessoryManager.setLedFlash(32, 60000, 0);
						Thread.sleep(60);
						mPosAccessoryManager.setLedFlash(128, 60000, 0);
						Thread.sleep(750);
						closeAll();
				} catch (Exception e) {
				}
			}
		}.run();
	}
	
	private static void EventNameProcessingError_Option1(){
		closeAll();
	}
	
	private static void EventNameCardnotremoved_Option1(){
		closeAll();
	}
	
	/**
	 * Unlike the other Option2 patterns, this one adds two flashing LEDs without calling closeAll
	 * first, so any LED already lit stays on.
	 */
	private static void EventNameProcessing_Option2(){
		mPosAccessoryManager.setLedFlash(16, 200, 5000);
		mPosAccessoryManager.setLedFlash(64, 200, 5000);
	}
	
	private static void EventNameCardReadSuccessfully_Option2(){
		// Runs synchronously like Option1 but lights three LEDs instead of four, so the caller
		// blocks for 60 + 60 + 750 = 870 ms.
		new Runnable() {
			@Override
			public void run() {
				try {					
						closeAll();
						mPosAccessoryManager.setLedFlash(16, 60000, 0);
						Thread.sleep(60);
						mPosAccessoryManager.setLedFlash(64, 60000, 0);
						Thread.sleep(60);
						mPosAccessoryManager.setLedFlash(32, 60000, 0);
						Thread.sleep(750);
						closeAll();
				} catch (Exception e) {
				}
			}
		}.run();
	}
	
	private static void EventNameProcessingError_Option2(){
		new Runnable() {
			@Override
			public void run() {
				try {	
						closeAll();
						mPosAccessoryManager.setLedFlash(128, 60000, 0);
						// beep starts its own thread, so the tones keep playing after this method
						// returns.
						beep(100, 250, 3, 1500);
				} catch (Exception e) {
				}
			}
		}.run();
	}
	private static void EventNameCardnotremoved_Option2(){
		new Runnable() {
			@Override
			public void run() {
				try {					
						closeAll();
						mPosAccessoryManager.setLedFlash(128, 60000, 0);
				} catch (Exception e) {
				}
			}
		}.run();
	}
	
	/**
	 * Plays number tones of ontime ms at the given frequency on a background thread, so the caller
	 * is not held. No pause follows the last tone: beep(100, 250, 3, 1500) sleeps twice, 350 ms
	 * each time. An exception from setBeep or from the sleep stops the remaining tones.
	 */
	private static void beep(final int ontime,final int offtime,final int number,final int frequency){
		 new Thread(){
			@Override
		 	public void run() {
			 	super.run();
				for(int i=0;i<number;i++) {
					try {
						mPosAccessoryManager.setBeep(true, frequency, ontime);
						if(i<number-1) {
							// setBeep returns before the tone ends, so the wait covers the tone
							// itself plus offtime.
							Thread.sleep((long) ontime + offtime);
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		 }.start();
	}

}
