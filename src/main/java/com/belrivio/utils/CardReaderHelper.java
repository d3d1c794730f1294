/*
 * Singleton that checks the contact card slot through the POS SDK. setContext must run first,
 * because isCardAvailable hands the stored context to the SDK.
 */
package com.belrivio.utils;

import android.content.Context;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;

/**
 * Tells whether a chip card still sits in the terminal's ICC reader.
 */
public class CardReaderHelper {

    private static CardReaderHelper instance;
    private Context context;

    public static synchronized CardReaderHelper getInstance() {
        if (instance == null) {
            instance = new CardReaderHelper();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isCardAvailable() {
        try {
            PosIccCardReader iccReader = PosCardReaderManager.getDefault(context).getIccCardReader();
            if (iccReader == null) {
                return false;
            }
            // The reader is opened on every check and not closed here. A detect result of 0 counts
            // as card present, and any exception, including one from a missing context, counts as
            // no card.
            iccReader.open();
            return iccReader.detect() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
