/*
 * Stands in for the terminal's SDK (com.pos.sdk.card.PosCardManager): the older one-reader card
 * API (1 ICC, 2 PICC, 4 magnetic), working on the card presented through
 * com.pos.sdk.cardreader.PosCardReaderManager.presentCard.
 */
package com.pos.sdk.card;

import android.os.Bundle;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.SimCard;
import com.pos.sdk.utils.PosByteArray;

public class PosCardManager {
    private static final PosCardManager INSTANCE = new PosCardManager();
    private int openType;

    public static PosCardManager getDefault() {
        return INSTANCE;
    }

    public int open(int type, Bundle params) {
        openType = type;
        return 0;
    }

    public int close() {
        openType = 0;
        return 0;
    }

    private SimCard card() {
        SimCard c = PosCardReaderManager.presentedCard();
        return c != null && c.kind == openType ? c : null;
    }

    /** 0 when a card of the opened kind is there, -1 otherwise (no waiting in the stand-in). */
    public int detectCard(Bundle params, int timeoutMs) {
        return card() != null ? 0 : -1;
    }

    public int resetCard() {
        return card() != null ? 0 : -1;
    }

    public int removeCard(Bundle params) {
        if (card() != null) {
            PosCardReaderManager.presentCard(0);
        }
        return 0;
    }

    /** Fills info (ATR, serial number, or the asked track of a magnetic card); returns its length. */
    public int getCardInfo(int type, PosCardInfo info) {
        SimCard c = PosCardReaderManager.presentedCard();
        if (c == null || info == null) {
            return -1;
        }
        info.mCardType = c.kind;
        if (c.kind == PosCardReaderManager.CARD_MAG) {
            int t = info.mTrackNum >= 1 && info.mTrackNum <= 3 ? info.mTrackNum : 2;
            if (c.tracks[t - 1] == null) {
                return -1;
            }
            info.mSerialNum = c.tracks[t - 1].getBytes();
            return info.mSerialNum.length;
        }
        if (c.kind == PosCardReaderManager.CARD_M1) {
            info.mSerialNum = c.uid.clone();
            return info.mSerialNum.length;
        }
        info.mAttribute = SimCard.hex("3B6500002063CB6600");
        return info.mAttribute.length;
    }

    public int transmitApduToCard(byte[] apdu, int len, PosByteArray data, PosByteArray sw) {
        SimCard c = card();
        if (c == null) {
            c = PosCardReaderManager.presentedCard();
        }
        if (c == null || c.kind == PosCardReaderManager.CARD_MAG || apdu == null || len < 4) {
            return -1;
        }
        byte[] sw12 = new byte[2];
        byte[] rsp = c.process(java.util.Arrays.copyOf(apdu, len), sw12);
        data.set(rsp);
        sw.set(sw12);
        return 0;
    }
}
