/*
 * Process-wide singleton holding the application context and the chosen PIN pad interface version.
 * The version stays at the DUKPT value until setPinpadVersion changes it.
 */
package com.belrivio;

import android.content.Context;

/**
 * Terminal-wide settings of the payment screens: the application context and the PIN pad
 * interface version (see PinpadInterfaceVersion; 4 = DUKPT).
 */
public class GlobalData {

    private static GlobalData instance;
    private Context context;
    private int pinpadVersion = PinpadInterfaceVersion.PINPAD_INTERFACE_DUKPT;

    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is stored instead of the one passed in, so the singleton does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public void setPinpadVersion(int version) {
        pinpadVersion = version;
    }

    public int getPinpadVersion() {
        return pinpadVersion;
    }
}
