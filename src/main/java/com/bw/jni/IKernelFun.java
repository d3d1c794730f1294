/*
 * Contract between the app and the contactless kernel: starting and clearing a transaction,
 * setting the view and transaction data, and answering kernel call-backs by command.
 */
package com.bw.jni;

import com.bw.jni.entity.StartKernel;

/**
 * Java side of the contactless kernel: starts a transaction and serves the kernel's call-backs.
 */
public interface IKernelFun {
	void KernelStart(byte[] start, byte[] out);

	void KernelClear();

	void setKernelView(IKernelView kernelView);

	void setKernelTrans(StartKernel startKernel);

	String CallbackProcessKernel(int command, byte[] data, int dataLength);
}
