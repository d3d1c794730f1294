/*
 * Each field is volatile, so a value written on one thread (the kernel call-back) is seen by
 * another (the transaction loop) without locking. Every field is read and written on its own, with
 * no combined update.
 */
package com.bw.jni;

import com.bw.jni.entity.KernelType;

/**
 * State shared between the kernel call-backs and the loop that runs the kernel: the kernel chosen
 * by the entry point and the restart/detect flags.
 */
public class KernelCommand {
	/**
	 * Read by KernelApp's loop after each KernelStart pass to decide whether to run again.
	 */
	private volatile boolean restartTransact = false;
	private volatile boolean kernelRestart = false;
	private volatile boolean detectRun = false;
	/**
	 * QuicsKernel until a call-back sets another.
	 */
	private volatile KernelType kernelType = KernelType.QuicsKernel;

	public boolean isRestartTransact() {
		return restartTransact;
	}

	public void setRestartTransact(boolean restartTransact) {
		this.restartTransact = restartTransact;
	}

	public boolean isKernelRestart() {
		return kernelRestart;
	}

	public void setKernelRestart(boolean kernelRestart) {
		this.kernelRestart = kernelRestart;
	}

	public boolean isDetectRun() {
		return detectRun;
	}

	public void setDetectRun(boolean detectRun) {
		this.detectRun = detectRun;
	}

	public KernelType getKernelType() {
		return kernelType;
	}

	public void setKernelType(KernelType kernelType) {
		this.kernelType = kernelType;
	}
}
