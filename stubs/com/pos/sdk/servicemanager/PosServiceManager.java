/*
 * Stands in for the terminal's SDK (com.pos.sdk.servicemanager.PosServiceManager): reports the
 * secure processors (SP) of the terminal; this stand-in terminal has one.
 */
package com.pos.sdk.servicemanager;

public class PosServiceManager {
    private static final PosServiceManager INSTANCE = new PosServiceManager();
    private int spCount = 1;

    public static PosServiceManager getDefault() {
        return INSTANCE;
    }

    public int getNumberOfSp() {
        return spCount;
    }

    public int getNumOfSpCount() {
        return spCount;
    }
}
