/*
 * Stands in for the terminal's SDK (com.pos.sdk.cardreader.PosCardReaderInfo): what a reader
 * knows of the card in front of it.
 */
package com.pos.sdk.cardreader;

public class PosCardReaderInfo {
    public int mCardType;
    public byte[] mSerialNum;
}
