/*
 * Holds a contactless card's type as an int and its serial number as raw bytes on a wrapped
 * Intent. The keys are private, so other classes must go through these accessors.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputRFCardPassInfo extends BaseDecoration {
    private final static String CARD_TYPE_FLAG = "cardType";//卡类型
    private final static String SERIALNO = "mserialno";//卡序列号

    public OutputRFCardPassInfo(Intent intent) {
        super(intent);
    }

    public void setRFCardType(int cardType) {
        this.intent.putExtra(CARD_TYPE_FLAG, cardType);
    }

    /**
     * Returns -1 when no type was set.
     */
    public int getRFCardType() {
        return this.intent.getIntExtra(CARD_TYPE_FLAG, -1);
    }

    public void setSERIALNO(byte[] serialno) {
        this.intent.putExtra(SERIALNO, serialno);
    }

    public byte[] getSERIALNO() {
        return this.intent.getByteArrayExtra(SERIALNO);
    }
}
