package com.pos.sdk.printer;

/**
 * Stands in for the terminal SDK's printer description (com.pos.sdk.printer.PosPrinterInfo), filled by
 * {@link PosPrinter#getPrinterInfo(int, PosPrinterInfo)}.
 */
public class PosPrinterInfo {
    public int mPixelX;
    public int mType;
    public String mName;
    public String mAddress;
    public int mHavePaper;

    @Override
    public String toString() {
        return "PosPrinterInfo{mPixelX=" + mPixelX + ", mType=" + mType + ", mName=" + mName
                + ", mAddress=" + mAddress + ", mHavePaper=" + mHavePaper + "}";
    }
}
