/*
 * Stands in for the terminal's SDK (com.pos.sdk.cardreader.PosCardReaderManager): hands out the
 * magnetic, contact (ICC), contactless (PICC) and Mifare readers. A run or test presents a card
 * with presentCard; the readers then detect and read it.
 */
package com.pos.sdk.cardreader;

import android.content.Context;

import com.pos.sdk.utils.PosByteArray;

public class PosCardReaderManager {
    public static final int CARD_ICC = 1;
    public static final int CARD_PICC = 2;
    public static final int CARD_MAG = 4;
    public static final int CARD_M1 = 8;

    private static final PosCardReaderManager INSTANCE = new PosCardReaderManager();
    static volatile SimCard presented;

    public Context mContext;
    private final PosMagCardReader mag = new PosMagCardReader();
    private final PosIccCardReader icc = new PosIccCardReader();
    private final PosPiccCardReader picc = new PosPiccCardReader();
    private final PosMifareCardReader mifare = new PosMifareCardReader();

    public static PosCardReaderManager getDefault(Context context) {
        if (context != null) {
            INSTANCE.mContext = context;
        }
        return INSTANCE;
    }

    /**
     * Presents a card to the readers (kind CARD_MAG: track 1, 2, 3 strings, null where absent;
     * CARD_ICC / CARD_PICC: the BER-TLV data of each of its applications as hex; CARD_M1: its UID as hex).
     * Kind 0 takes the card away.
     */
    public static void presentCard(int kind, String... data) {
        presented = kind == 0 ? null : new SimCard(kind, data);
    }

    /** The card now in front of the readers, or null. */
    public static SimCard presentedCard() {
        return presented;
    }

    static SimCard card(int kind) {
        SimCard c = presented;
        return c != null && c.kind == kind ? c : null;
    }

    /** Sends one APDU to the card of this kind: 0 with the answer in data and SW1 SW2 in sw, -1 when no card. */
    static int transmit(int kind, byte[] apdu, PosByteArray data, PosByteArray sw) {
        SimCard c = card(kind);
        if (c == null || apdu == null || apdu.length < 4) {
            return -1;
        }
        byte[] sw12 = new byte[2];
        byte[] rsp = c.process(apdu, sw12);
        if (data != null) {
            data.set(rsp);
        }
        if (sw != null) {
            sw.set(sw12);
        }
        return 0;
    }

    public PosMagCardReader getMagCardReader() {
        return mag;
    }

    public PosIccCardReader getIccCardReader() {
        return icc;
    }

    public PosPiccCardReader getPiccCardReader() {
        return picc;
    }

    public PosMifareCardReader getMifareCardReader() {
        return mifare;
    }
}
