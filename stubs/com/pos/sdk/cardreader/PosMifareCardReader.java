/*
 * Stands in for the terminal's SDK Mifare (M1) reader: detect() finds the M1 card presented
 * through PosCardReaderManager.presentCard and getCardReaderInfo gives its serial number.
 */
package com.pos.sdk.cardreader;

public class PosMifareCardReader {
    private boolean opened;

    public int open() {
        opened = true;
        return 0;
    }

    public int detect() {
        return opened && PosCardReaderManager.card(PosCardReaderManager.CARD_M1) != null ? 0 : -1;
    }

    public int close() {
        opened = false;
        return 0;
    }

    public PosCardReaderInfo getCardReaderInfo() {
        SimCard c = PosCardReaderManager.card(PosCardReaderManager.CARD_M1);
        PosCardReaderInfo info = new PosCardReaderInfo();
        if (c != null) {
            info.mCardType = PosCardReaderManager.CARD_M1;
            info.mSerialNum = c.uid.clone();
        }
        return info;
    }
}
