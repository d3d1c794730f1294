/*
 * Stands in for the terminal's SDK magnetic stripe reader: detect() sees a swipe of the card
 * presented through PosCardReaderManager.presentCard, getTraceData gives its tracks as ASCII.
 */
package com.pos.sdk.cardreader;

public class PosMagCardReader {
    private boolean opened;
    private SimCard swiped;

    public int open() {
        opened = true;
        swiped = null;
        return 0;
    }

    /** 0 when a card was swiped (the swipe is taken from the presented card), -1 otherwise. */
    public int detect() {
        SimCard c = PosCardReaderManager.card(PosCardReaderManager.CARD_MAG);
        if (!opened || c == null) {
            return -1;
        }
        swiped = c;
        PosCardReaderManager.presented = null;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }

    /** Track 1, 2 or 3 of the last swipe, or null when the card has none. */
    public byte[] getTraceData(int track) {
        if (swiped == null || track < 1 || track > 3 || swiped.tracks[track - 1] == null) {
            return null;
        }
        return swiped.tracks[track - 1].getBytes();
    }
}
