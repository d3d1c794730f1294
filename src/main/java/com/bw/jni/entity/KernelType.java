/*
 * The ordinal plus one gives the DF0F mode value, so reordering these constants changes which mode
 * each name maps to.
 */
package com.bw.jni.entity;

/**
 * Kernel chosen by the entry point; kernel mode DF0F 1..8 in this order.
 */
public enum KernelType {
	QuicsKernel,
	QvsdcKernel,
	MastrtKernel,
	DiscoveKernel,
	AmexKernel,
	JCBKernel,
	MirKernel,
	RupayKernel
}
