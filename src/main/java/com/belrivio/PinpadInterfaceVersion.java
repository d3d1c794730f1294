/*
 * Integer constants 1 through 4 naming pinpad interface variants, the last labelled DUKPT.
 */
package com.belrivio;

public class PinpadInterfaceVersion {
	public static final int PINPAD_INTERFACE_VERSION1 = 1;
	public static final int PINPAD_INTERFACE_VERSION2 = 2;
	public static final int PINPAD_INTERFACE_VERSION3 = 3;
	public static final int PINPAD_INTERFACE_DUKPT = 4;
}
