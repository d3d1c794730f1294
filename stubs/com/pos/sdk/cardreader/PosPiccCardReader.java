/*
 * Stands in for the terminal's SDK contactless (PICC) reader: detect() finds the
 * card presented through PosCardReaderManager.presentCard; transmitApdu sends it a command.
 */
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

public class PosPiccCardReader {
    private boolean opened;
    /** The card this reader found, which removeCard asks out; a card presented after it stays. */
    private SimCard found;

    public int open() {
        opened = true;
        return 0;
    }

    public int detect() {
        SimCard c = opened ? PosCardReaderManager.card(PosCardReaderManager.CARD_PICC) : null;
        if (c != null) {
            found = c;
        }
        return c != null ? 0 : -1;
    }

    public int close() {
        opened = false;
        return 0;
    }

    /** Sends one APDU to the card: 0 with the answer in data and SW1 SW2 in sw, -1 when no card. */
    public int transmitApdu(byte[] apdu, PosByteArray data, PosByteArray sw) {
        return PosCardReaderManager.transmit(PosCardReaderManager.CARD_PICC, apdu, data, sw);
    }

    /** The holder takes away the card this reader found; a card presented since then stays for the next search. */
    public int removeCard() {
        if (found != null && PosCardReaderManager.presented == found) {
            PosCardReaderManager.presented = null;
        }
        found = null;
        return 0;
    }
}
