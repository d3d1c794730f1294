/*
 * Stands in for the terminal's SDK contact chip (ICC) reader: detect() finds the
 * card presented through PosCardReaderManager.presentCard; transmitApdu sends it a command.
 */
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

public class PosIccCardReader {
    private boolean opened;

    public int open() {
        opened = true;
        return 0;
    }

    public int detect() {
        return opened && PosCardReaderManager.card(PosCardReaderManager.CARD_ICC) != null ? 0 : -1;
    }

    public int close() {
        opened = false;
        return 0;
    }

    /** Sends one APDU to the card: 0 with the answer in data and SW1 SW2 in sw, -1 when no card. */
    public int transmitApdu(byte[] apdu, PosByteArray data, PosByteArray sw) {
        return PosCardReaderManager.transmit(PosCardReaderManager.CARD_ICC, apdu, data, sw);
    }
}
