/*
 * Tests the DUKPT key by asking the PIN pad for a MAC over sixteen zero bytes.
 */
package com.belrivio.utils;

import android.content.Context;

import com.pos.sdk.utils.PosByteArray;
import com.tormerix.services.ServiceManager;

/**
 * Key check before a sale: the terminal's DUKPT key (group 1, the one the card screen encrypts the
 * track with) must be loaded and able to compute a MAC.
 */
public class LoadKeys {

    public static boolean calMAC(Context context) {
        try {
            PosByteArray mac = new PosByteArray();
            PosByteArray ksn = new PosByteArray();
            // Success needs both a zero return and a non-empty MAC. Any exception, such as a
            // missing PIN pad service, gives false.
            return ServiceManager.getInstence().getPinpad().calMacForDukpt(1, 2, new byte[16], mac, ksn) == 0
                    && mac.len > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
