/*
 * Stores card details read in a transaction as String extras on a wrapped Intent, one fixed key
 * per value. A sender fills them with the setters, and a receiver holding the same Intent reads
 * them back with the getters. Getters return null for any key never set. The setters return
 * nothing, so they cannot be chained.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputCardInfoData extends BaseDecoration {
    /**
     * These strings are the extra keys a reader must match exactly. PAN_FLAG here is the
     * capitalised "PAN", while OutputMagCardInfo uses lower-case "pan" and "track2WithHexString"
     * instead of "track2Ex", so those values written through one class are not seen through the
     * other.
     */
    public final static String PAN_FLAG = "PAN";//加密账号
    public final static String EXPIRED_DATE_FLAG = "expiredDate";//账号有效期
    public final static String SERVICE_CODE_FLAG = "serviceCode";//服务代码
    public final static String TRACK2_FLAG = "track2";//二磁道数据
    public final static String TRACK2_HEX_STRING_FLAG = "track2Ex";//二磁道数据16进制字符串
    public final static String MASKED_PAN_FLAG = "maskedPAN";//四位明文
    public final static String CARD_SN_FLAG = "cardSequenceNumber";//卡序列号
    public final static String IC_DATA_FLAG = "ic_data";//ic数据域

    public OutputCardInfoData(Intent i) {
        super(i);
    }

    public void setPAN(String pan){
        intent.putExtra(PAN_FLAG,pan);
    }

    public String getPAN(){
        return intent.getStringExtra(PAN_FLAG);
    }

    public void setServiceCode(String serviceCode){
        intent.putExtra(SERVICE_CODE_FLAG,serviceCode);
    }

    public String getServiceCode(){
        return intent.getStringExtra(SERVICE_CODE_FLAG);
    }

    public void setCardSN(String cardSN){
        intent.putExtra(CARD_SN_FLAG,cardSN);
    }

    public String getCardSN(){
        return intent.getStringExtra(CARD_SN_FLAG);
    }

    public void setExpiredDate(String expiredDate){
        intent.putExtra(EXPIRED_DATE_FLAG,expiredDate);
    }

    public String getExpiredDate(){
        return intent.getStringExtra(EXPIRED_DATE_FLAG);
    }

    /**
     * setTrack and getTrack handle track 2 only, under the "track2" key, separate from its hex
     * form under "track2Ex".
     */
    public void setTrack(String track){
        intent.putExtra(TRACK2_FLAG,track);
    }

    public String getTrack(){
        return intent.getStringExtra(TRACK2_FLAG);
    }

    public void setTrackHexString(String track){
        intent.putExtra(TRACK2_HEX_STRING_FLAG,track);
    }

    public String getTrackHexString(){
        return intent.getStringExtra(TRACK2_HEX_STRING_FLAG);
    }

    public void setMaskedPAN(String maskedPAN){
        intent.putExtra(MASKED_PAN_FLAG,maskedPAN);
    }

    public String getMaskedPAN(){
        return intent.getStringExtra(MASKED_PAN_FLAG);
    }

    public void setICData(String icData){
        intent.putExtra(IC_DATA_FLAG,icData);
    }

    public String getICData(){
        return intent.getStringExtra(IC_DATA_FLAG);
    }
}
