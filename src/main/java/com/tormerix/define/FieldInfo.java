/*
 * A new instance is unset, with null content and zero length, until a caller fills it in.
 */
package com.tormerix.define;

/**
 * One data element read from the kernel: whether it is present, its bytes and their length.
 */
public class FieldInfo {
	public boolean isSet = false;
	public byte[] content;
	public int contentLen = 0;
}
