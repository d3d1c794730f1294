/*
 * Adds only the bitmap-size flag to IsoPackageChild; deepClone narrows the inherited copy, so that
 * copy must be an IsoPackage at run time or the cast fails.
 */
package com.tormerix.packet8583.model;

/**
 * The top-level field table of one 8583 message: the ordered fields plus whether the primary
 * bitmap is 64 bits (the default) or 128 bits.
 */
public class IsoPackage extends IsoPackageChild {

	private static final long serialVersionUID = -3407532127474462411L;

	private boolean bit64 = true;

	public boolean isBit64() {
		return bit64;
	}

	public void setBit64(boolean bit64) {
		this.bit64 = bit64;
	}

	@Override
	public IsoPackage deepClone() {
		return (IsoPackage) super.deepClone();
	}
}
