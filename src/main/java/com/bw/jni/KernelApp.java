/*
 * A single shared instance keeps the transaction start data and the call-back handler, and runs
 * one contactless transaction on a worker thread. initParams and start may come in either order:
 * whichever runs second gives the StartKernel to the KernelFun. startTrans pushes every LoadParam
 * set into BwKernel and then calls KernelFun.KernelStart in a loop. That loop is steered by the
 * static KernelFun.mKernelCommand flags, and KernelClear always runs at the end. While the kernel
 * runs, its up-calls arrive through callbackProcessEntryPoint, and a report stored with
 * setPiccData then answers getTlvData and getTlvDataByte.
 */
package com.bw.jni;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.comService;
import com.bw.jni.entity.AidListKernel;
import com.bw.jni.entity.AmexParameter;
import com.bw.jni.entity.CapkListKernel;
import com.bw.jni.entity.ConfigKernel;
import com.bw.jni.entity.DiscoverParameter;
import com.bw.jni.entity.ExceptionFileListKernel;
import com.bw.jni.entity.MastrtParameter;
import com.bw.jni.entity.MirParameter;
import com.bw.jni.entity.QuicsParameter;
import com.bw.jni.entity.QvsdcParameter;
import com.bw.jni.entity.RevocationIPKListKernel;
import com.bw.jni.entity.RuPayParameter;
import com.bw.jni.entity.StartKernel;
import com.bw.jni.entity.TerminalInfoKernel;
import com.bw.jni.message.KernelDataRecord;

/**
 * Runs the app's own contactless kernel (BW_POS_Kernel_v1.0): loads the parameter sets from
 * LoadParam into it, starts a transaction with the StartKernel data, routes the kernel's
 * call-backs to KernelFun and answers tag look-ups from the last kernel report.
 * Without the native library (Property.isIfSupportOverseaCards() false) start() and
 * initParams() only keep their state, so the SDK EMV core paths run as before.
 */
public class KernelApp {
	/**
	 * Created on first use by getKernelApp; the method is synchronized so two threads starting at
	 * once cannot each create an instance.
	 */
	private static KernelApp kernelApp;

	/**
	 * Stays null until start() sees native support, so every entry point checks it before use.
	 */
	private KernelFun kernelFun;
	private StartKernel startKernel;
	/**
	 * Holds only the record last passed to setPiccData; a new record replaces it rather than
	 * merging with it.
	 */
	private KernelDataRecord piccData;
	/**
	 * Each startTrans replaces this reference without joining or stopping a thread started
	 * earlier.
	 */
	private Thread transThread;

	public static synchronized KernelApp getKernelApp() {
		if (kernelApp == null) {
			kernelApp = new KernelApp();
		}
		return kernelApp;
	}

	/**
	 * Creates the kernel call-back side when the native kernel is present.
	 */
	public void start() {
		if (!Property.getInstance().isIfSupportOverseaCards()) {
			LogUtil.si(KernelApp.class, "BW_POS_Kernel_v1.0 absent, contactless kernel not started");
			return;
		}
		if (kernelFun == null) {
			kernelFun = new KernelFun();
			// Covers the order where initParams ran before start, so the handler still receives
			// the start data.
			if (startKernel != null) {
				kernelFun.setKernelTrans(startKernel);
			}
		}
	}

	public void initParams(StartKernel startKernel) {
		this.startKernel = startKernel;
		// If start already created the handler, it gets the new data now; otherwise start() passes
		// it on later.
		if (kernelFun != null) {
			kernelFun.setKernelTrans(startKernel);
		}
	}

	public StartKernel getStartKernel() {
		return startKernel;
	}

	/**
	 * Loads the parameters into the kernel and runs the transaction on a worker thread (the kernel
	 * call-backs block while waiting for the online result or a second tap). The transaction is
	 * run again while the kernel asks for a restart.
	 */
	public void startTrans() {
		// Lets a caller skip start(); the null check below still stops here when native support is
		// absent.
		if (kernelFun == null) {
			start();
		}
		if (kernelFun == null || startKernel == null) {
			LogUtil.si(KernelApp.class, "startTrans: kernel not available");
			return;
		}
		// Final local copies pin the objects present at launch, so later changes to the fields do
		// not reach the running thread.
		final KernelFun fun = kernelFun;
		final StartKernel start = startKernel;
		transThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadKernelParams();
					do {
						// Set again on every pass, so a restarted transaction runs detection again
						// too.
						KernelFun.mKernelCommand.setDetectRun(true);
						// The StartKernel is rebuilt and a fresh 1024-byte array is passed on each
						// pass; the loop ends once the restart flag is clear or comService.isStop
						// is set.
						fun.KernelStart(start.build(), new byte[1024]);
					} while (KernelFun.mKernelCommand.isRestartTransact() && !comService.isStop);
				} catch (Throwable e) {
					// Catching Throwable means even an Error only ends this thread after logging,
					// and the finally block still runs.
					LogUtil.se(KernelApp.class, String.valueOf(e));
				} finally {
					// Runs on every exit path, normal or thrown, so the kernel is always cleared
					// after the last pass.
					fun.KernelClear();
				}
			}
		}, "KernelApp-trans");
		transThread.start();
	}

	/**
	 * Pushes every stored parameter set to the native kernel; a scheme set that reads back null
	 * is skipped.
	 */
	private void loadKernelParams() {
		// Configuration and terminal info go in first, then the scheme sets, then the lists; each
		// set is built once and passed with its own byte length.
		LoadParam loadParam = LoadParam.getInstance();
		ConfigKernel config = loadParam.getConfigKernel();
		if (config != null) {
			byte[] data = config.build();
			BwKernel.InitialKernelConfig(data.length, data);
		}
		TerminalInfoKernel terminalInfo = loadParam.getTerminalInfo();
		if (terminalInfo != null) {
			byte[] data = terminalInfo.build();
			BwKernel.InitialTerminalInfo(data.length, data);
		}
		QvsdcParameter qvsdc = loadParam.getQvsdcParameter();
		if (qvsdc != null) {
			byte[] data = qvsdc.build();
			BwKernel.InitialQvsdcParameter(data.length, data);
		}
		QuicsParameter quics = loadParam.getQuicsParameter();
		if (quics != null) {
			byte[] data = quics.build();
			BwKernel.InitialQpbocParameter(data.length, data);
		}
		AmexParameter amex = loadParam.getAmexParameter();
		if (amex != null) {
			byte[] data = amex.build();
			BwKernel.InitialAmexParameter(data.length, data);
		}
		MastrtParameter mastrt = loadParam.getMastrtParameter();
		if (mastrt != null) {
			byte[] data = mastrt.build();
			BwKernel.InitialMastrtParameter(data.length, data);
		}
		DiscoverParameter discover = loadParam.getDiscoverParameter();
		if (discover != null) {
			byte[] data = discover.build();
			BwKernel.InitialDiscoverParameter(data.length, data);
		}
		MirParameter mir = loadParam.getMirParameter();
		if (mir != null) {
			byte[] data = mir.build();
			BwKernel.InitialMirParameter(data.length, data);
		}
		RuPayParameter rupay = loadParam.getRuPayParameter();
		if (rupay != null) {
			byte[] data = rupay.build();
			BwKernel.InitialRuPayParameter(data.length, data);
		}
		// The AID list is passed as a List rather than a built blob, and the call's result is not
		// read.
		AidListKernel aids = loadParam.getAidLoadParam();
		if (aids != null) {
			BwKernel.InitialAidList(aids.all());
		}
		CapkListKernel capks = loadParam.getCapkLoadParam();
		// The CAPK call is the only one whose result is checked; a nonzero result is logged and
		// loading continues.
		if (capks != null && BwKernel.InitialCapkList(capks.all()) != 0) {
			LogUtil.si(KernelApp.class, "InitialCapkList: a CAPK was rejected");
		}
		ExceptionFileListKernel exceptionFiles = loadParam.getExceptionFileLoadParam();
		if (exceptionFiles != null) {
			byte[] data = exceptionFiles.build();
			BwKernel.InitialExceptionFiles(data.length, data);
		}
		RevocationIPKListKernel revocation = loadParam.getRevocationIPKLoadParam();
		if (revocation != null) {
			byte[] data = revocation.build();
			BwKernel.InitialIssuerPublicRevocation(data.length, data);
		}
	}

	/**
	 * Up-call of the native kernel (BwKernel.CallbackProcessEntryPoint): channel is the command
	 * byte, input the ASCII hex of its TLV data. Returns the hex reply, or null.
	 */
	public String callbackProcessEntryPoint(int inputLen, byte[] input, int channel) {
		// Null when start() never created a handler, for example without the native kernel.
		if (kernelFun == null) {
			return null;
		}
		return kernelFun.CallbackProcessKernel(channel, input, inputLen);
	}

	public void setPiccData(KernelDataRecord record) {
		piccData = record;
	}

	/**
	 * Value of the tag in the last kernel report, or null.
	 */
	public byte[] getTlvDataByte(int tag) {
		if (piccData == null) {
			return null;
		}
		// The tag number becomes upper-case hex with no leading zeros, so 0x9F26 looks up "9F26"
		// and 0x5A looks up "5A".
		return piccData.EmvGetTlvData(Integer.toHexString(tag).toUpperCase());
	}

	/**
	 * Value of the tag in the last kernel report as upper-case hex (for a BCD tag such as 9F79
	 * its decimal digits), or null.
	 */
	public String getTlvData(int tag) {
		if (piccData == null) {
			return null;
		}
		// Uses the same tag conversion, but returns the value as hex text through getDataTlv.
		return piccData.getDataTlv(Integer.toHexString(tag).toUpperCase());
	}
}
