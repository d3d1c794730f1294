package com.tormerix.packet8583.model;

/**
 * Field types of the 8583 configuration. The XML type attribute must be one of these names,
 * written exactly as here (IsoType.valueOf).
 */
public enum IsoType {
	/** fixed length, value is a bit string, length in bytes */
	BINARY,
	/** fixed length, BCD digits, length in bytes */
	NUMERIC,
	/** fixed length, GBK text, length in bytes */
	CHAR,
	/** GBK text with a one-byte length prefix */
	LLVAR,
	/** GBK text with a two-byte length prefix */
	LLLVAR,
	/** BCD digits with a one-byte prefix holding the digit count */
	LLVAR_NUMERIC,
	/** BCD digits with a two-byte prefix holding the digit count */
	LLLVAR_NUMERIC,
	/** bit string with a one-byte prefix holding the byte count */
	LLBINARY,
	/** bit string with a two-byte prefix holding the byte count */
	LLLBINARY,
	/** track data (BCD, 'D' separator) with a one-byte prefix */
	LLTRACK,
	/** track data with a two-byte prefix */
	LLLTRACK,
	/** a field made of subfields behind its own bitmap */
	BITMAPCHILD
}
