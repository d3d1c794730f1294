/*
 * Binds Java to a native payment kernel library through static native entry points and thin public
 * wrappers. Most wrappers pass a caller-built byte buffer and its length straight through, and
 * they return the native status code unchanged. The AID and CAPK list methods work differently.
 * They first clear the kernel's existing entries, then serialise each Java entity with its build
 * method and feed the bytes to the native add functions. A version query and a callback that
 * forwards into the shared KernelApp instance complete the bridge.
 */
package com.bw.jni;

import com.bw.jni.entity.AidKernel;
import com.bw.jni.entity.CapkKernel;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;

import java.util.List;

public class BwKernel {
	static {
		// Runs once at class initialisation, so the library is bound before any native method
		// below can run. If the library cannot be loaded, the UnsatisfiedLinkError propagates out
		// of class initialisation.
		System.loadLibrary("BW_POS_Kernel_v1.0");
	}

	/**
	 * Each native that takes a buffer also takes its length as a separate int, and the caller must
	 * keep the two consistent. The wrappers below either forward the caller's length or pass
	 * data.length.
	 */
	private native static int InitialEntryFun(int len, byte[] data);   
	private native static int InitialKernelConfigFun(int len, byte[] data);
	private native static int InitialTerminalInfoFun(int len, byte[] data);
	private native static int InitialQvsdcParameterFun(int len, byte[] data);
	private native static int InitialQpbocParameterFun(int len, byte[] data);
	private native static int InitialAmexParameterFun(int len, byte[] data); 
	private native static int InitialMastrtParameterFun(int len, byte[] data); 
	private native static int InitialDiscoverParameterFun(int len, byte[] data);
	private native static int InitialMirParameterFun(int len, byte[] data);
	private native static int InitialRuPayParameterFun(int len, byte[] data);
	private native static int InitialAidListFun(int len, byte[] data); 
	public native static int ClearAidFun(); 
	private native static int AddCapkFun(int len, byte[] data);
	public native static int ClearCapkFun(); 
	private native static int InitialExceptionFilesFun(int len, byte[] data);
	private native static int InitialPublicRevocationFun(int len, byte[] data); 
	private native static int StartKernelFun(int transactionMode, byte[] transactionData, byte[] out);
	private native static int CleanKernelFun(int len, byte[] input, byte[] output);
	private native static int GetVersion(byte[] outversion);
		
	public static int InitialEntryPoint(int inputLen, byte[] input) {
		return InitialEntryFun(inputLen, input);
	}
	public static int InitialKernelConfig(int inputLen, byte[] input) {
		return InitialKernelConfigFun(inputLen, input);
	}
	public static int InitialTerminalInfo(int inputLen, byte[] input){
		return InitialTerminalInfoFun(inputLen, input);
	}
	public static int InitialQvsdcParameter(int inputLen, byte[] input) {
		return InitialQvsdcParameterFun(inputLen, input);
	}
	public static int InitialQpbocParameter(int inputLen, byte[] input) {
		return InitialQpbocParameterFun(inputLen, input);
	}
	public static int InitialAmexParameter(int inputLen, byte[] input) {
		return InitialAmexParameterFun(inputLen, input);
     }
	 public static int InitialMirParameter(int inputLen, byte[] input) {
         return InitialMirParameterFun(inputLen, input);
       }
      public static int InitialRuPayParameter(int inputLen, byte[] input) {
         return InitialRuPayParameterFun(inputLen, input);
        }
      public static int InitialMastrtParameter(int inputLen, byte[] input) {
         return InitialMastrtParameterFun(inputLen, input);
         }
       public static int InitialDiscoverParameter(int inputLen, byte[] input) {
        return InitialDiscoverParameterFun(inputLen, input);
         }
	/**
	 * Returns 0 whatever the native calls report. ClearAidFun runs first, so an empty list leaves
	 * the kernel with no AIDs and sends nothing. Each AID is wrapped in a BER-TLV under tag 9F06,
	 * and at most 20 go into one native call.
	 */
	public static int InitialAidList(List<AidKernel> aids) {
		int size=aids.size();
		ClearAidFun();
		int count=20;
		BerTlvBuilder builder=new BerTlvBuilder();
		if(size%count==0) {
			for(int aidIndex=1;aidIndex<=size;aidIndex++) {
				BerTag tag=new BerTag("9F06");//9F06
				AidKernel aid=aids.get(aidIndex-1);
				BerTlv tlv=new BerTlv(tag,aid.build());
				builder.addBerTlv(tlv);
				if(size%count==0) {
					byte[] data=builder.buildArray();
					InitialAidListFun(data.length, data);
					builder=new BerTlvBuilder();
				}
			}
		}
		else {
			// Full batches: with 45 AIDs, size/count is 2, so indexes 0 to 19 and then 20 to 39
			// each go out in one call.
			for(int i=0;i<size/count;i++) {
				for(int aidIndex=1;aidIndex<=count;aidIndex++) {
					BerTag tag=new BerTag("9F06");//9F06
					AidKernel aid=aids.get(i*count+aidIndex-1);
					BerTlv tlv=new BerTlv(tag,aid.build());
					builder.addBerTlv(tlv);
					// aidIndex equals count on the last AID of a batch, which is when the batch is
					// sent and a fresh builder started.
					if(aidIndex%count==0) {
						byte[] data=builder.buildArray();
						InitialAidListFun(data.length, data);
						builder=new BerTlvBuilder();
					}
				}
			}
			// Remainder: for 45 AIDs, 45 % 20 is 5, so indexes 40 to 44 are sent in one final call
			// once aidIndex reaches 5.
			for(int aidIndex=1;aidIndex<=size%count;aidIndex++) {
				BerTag tag=new BerTag("9F06");//9F06
				AidKernel aid=aids.get((size/count)*count+aidIndex-1);
				BerTlv tlv=new BerTlv(tag,aid.build());
				builder.addBerTlv(tlv);
				if(aidIndex==size%count) {
					byte[] data=builder.buildArray();
					InitialAidListFun(data.length, data);
					builder=new BerTlvBuilder();
				}
			}
		}
		return 0;
	}

	/**
	 * Clears the kernel's keys, then adds each CAPK in list order. The first nonzero native status
	 * stops the loop with -1, and keys added before it stay in place. An empty list just clears
	 * the keys and returns 0.
	 */
	public static int InitialCapkList(List<CapkKernel> capks) {
		ClearCapkFun();
		int ret=0;
		for(CapkKernel capk:capks) {
			byte[] data=capk.build();
			ret=AddCapkFun(data.length,data);
			if(ret!=0) {
				return -1;
			}
		}
		return 0;
	}
	
	public static int InitialExceptionFiles(int inputLen, byte[] input) {
		return InitialExceptionFilesFun(inputLen, input);
	}
	
	public static int InitialIssuerPublicRevocation(int inputLen, byte[] input) {
		return InitialPublicRevocationFun(inputLen, input);
	}
		
	public static int StartKernel(int transactionMode, byte[] transactionData, byte[] out) {
		return StartKernelFun(transactionMode, transactionData, out);
	}
	
	public static int CleanKernel(int len, byte[] input, byte[] output) {
		return CleanKernelFun(len, input, output);
	}
	
	/**
	 * The native call writes the version bytes into a 40-byte buffer and returns how many it
	 * wrote. That count bounds the String, which is decoded with the platform default charset. A
	 * return of -1 gives null.
	 */
	public static String GetKernelVersion() {
		int version_len = 0;
		byte[] version = new byte[40];
		version_len = GetVersion(version);
		if (version_len != -1) {
			return new String(version, 0, version_len);
		}

		// if failed(version_len = -1)
		return null;
	}

	public static int KernelCustomized(byte i,byte[] outdSource,int k){
		return -1;
	}
	
	/**
	 * Hands the entry-point data and channel to the shared KernelApp instance and returns its
	 * string unchanged.
	 */
	public static String CallbackProcessEntryPoint(int inputLen, byte[] input ,int channel){
		return KernelApp.getKernelApp().callbackProcessEntryPoint(inputLen, input,channel);
	}

}
