/*
 * Decodes the eight-byte value into one public byte field per position and keeps a private copy
 * for toString.
 */
package com.bw.jni.message;

import com.bw.jni.util.BCDHelper;

/**
 * Outcome Parameter Set (tag 9F72) of a contactless kernel report, 8 bytes:
 * byte 0 status (0x10 approved, 0x20 declined, 0x30 online request, 0x40 end application,
 * 0x50 select next, 0x60 try another interface, 0x70 try again), 1 start, 2 online response data,
 * 3 CVM (0x00 no CVM, 0x10 signature, 0x20 online PIN, 0x30 confirmation code, 0xF0 N/A),
 * 4 flags (UI request on outcome/restart, data record, discretionary data, receipt),
 * 5 alternate interface preference, 6 field off request, 7 removal timeout.
 */
public class OutcomeParameterSet {
	public byte Status;
	public byte Start;
	public byte OnlineResponseData;
	public byte CVM;
	public byte Flags;
	public byte AlternateInterfacePreference;
	public byte FieldOffRequest;
	public byte RemovalTimeout;

	private final byte[] data = new byte[8];

	public OutcomeParameterSet(byte[] value) {
		if (value != null) {
			// Shorter input leaves the rest zero, longer input is cut at eight bytes, and null
			// gives all zeros; a one-byte {0x30} gives Status 0x30 and zero everywhere else.
			System.arraycopy(value, 0, data, 0, Math.min(value.length, data.length));
		}
		// The fields are copied once here, so later changes to them do not reach the copy that
		// toString prints.
		Status = data[0];
		Start = data[1];
		OnlineResponseData = data[2];
		CVM = data[3];
		Flags = data[4];
		AlternateInterfacePreference = data[5];
		FieldOffRequest = data[6];
		RemovalTimeout = data[7];
	}

	@Override
	public String toString() {
		// Masking to an int of 0..255 makes bytes such as 0xF0 print as two hex digits.
		return "OutcomeParameterSet{" + BCDHelper.bcdToString(data, 0, data.length)
				+ ", Status=" + String.format("%02X", Status & 0xFF)
				+ ", CVM=" + String.format("%02X", CVM & 0xFF) + "}";
	}
}
