/*
 * Implementations give the bytes for the kernel through build and are loaded back from stored text
 * through parser.
 */
package com.bw.jni.entity;

/**
 * A kernel parameter set stored as one BER-TLV blob.
 */
public interface IKernel {
	byte[] build();

	void parser(String tlvData);
}
