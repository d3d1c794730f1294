/*
 * Generic over the record type: add, delete and updata change the held list, build writes the
 * whole list and parser reads a list back.
 */
package com.bw.jni.entity;

import java.util.List;

/**
 * A list of kernel parameter records (AIDs, CAPKs, ...) stored as one BER-TLV blob.
 */
public interface IListKernel<T> {
	void add(T kernel);

	int delete(T kernel);

	List<T> all();

	int updata(T kernel);

	byte[] build();

	List<T> parser(String tlvData);

	void clear();
}
