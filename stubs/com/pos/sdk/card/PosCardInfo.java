/*
 * Stands in for the terminal's SDK (com.pos.sdk.card.PosCardInfo): what the card manager reads of
 * a card (ATR in mAttribute; serial number or a track in mSerialNum).
 */
package com.pos.sdk.card;

public class PosCardInfo {
    public int mCardType;
    public int mMode;
    public int mTrackNum;
    public byte[] mSerialNum;
    public byte[] mAttribute;

    public PosCardInfo() {
    }

    public PosCardInfo(int cardType, int mode, int trackNum, byte[] serialNum, byte[] attribute) {
        mCardType = cardType;
        mMode = mode;
        mTrackNum = trackNum;
        mSerialNum = serialNum;
        mAttribute = attribute;
    }
}
