package com.bw.jni;

/**
 * View side of the contactless kernel, handed to {@link IKernelFun#setKernelView}.
 */
public interface IKernelView {
}
