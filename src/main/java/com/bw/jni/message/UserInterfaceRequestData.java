/*
 * Copies up to 22 bytes into a zero-filled buffer and slices it at fixed offsets, so short or null
 * input gives zeros in the missing fields. The no-argument constructor yields an all-zero request.
 */
package com.bw.jni.message;

/**
 * User Interface Request Data (tag 9F73) of a contactless kernel report, 22 bytes:
 * byte 0 message identifier (03 approved, 04 not authorised / online, 07 declined, 1A approved
 * sign, 1B authorising, 1C try another card, 1D insert card, 20 see phone), 1 status,
 * 2-4 hold time, 5-12 language preference, 13 value qualifier, 14-19 value, 20-21 currency code.
 */
public class UserInterfaceRequestData {
	public int MessageIdentifier;
	public int Status;
	public byte[] HoldTime = new byte[3];
	public byte[] LanguagePreference = new byte[8];
	public byte ValueQualifier;
	public byte[] Value = new byte[6];
	public byte[] CurrencyCode = new byte[2];

	public UserInterfaceRequestData() {
		this(new byte[22]);
	}

	public UserInterfaceRequestData(byte[] value) {
		byte[] data = new byte[22];
		if (value != null) {
			System.arraycopy(value, 0, data, 0, Math.min(value.length, data.length));
		}
		// The & 0xFF makes identifiers and statuses above 0x7F read as 128..255 rather than
		// negative.
		MessageIdentifier = data[0] & 0xFF;
		Status = data[1] & 0xFF;
		// The offsets chain without gaps: 2+3=5, 5+8=13, byte 13, 14+6=20, 20+2=22, which covers
		// the whole buffer.
		System.arraycopy(data, 2, HoldTime, 0, 3);
		System.arraycopy(data, 5, LanguagePreference, 0, 8);
		ValueQualifier = data[13];
		System.arraycopy(data, 14, Value, 0, 6);
		System.arraycopy(data, 20, CurrencyCode, 0, 2);
	}
}
