/*
 * Carries the result of a PBOC AA step as extras on a wrapped Intent: TC data, card sequence
 * number, account number, field 55 and reversal data as Strings, plus an int result code. Setters
 * return nothing, and the String getters return null when unset.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCAAData extends BaseDecoration {
    public final static String TC_DATA_FLAG = "tcData";//tc码
    public final static String CARD_SEQ_NUM_FLAG = "cardSeqNum";//卡序列号
    /**
     * The masked number is kept under the "PAN" key, so setMaskedPAN and getMaskedPan share one
     * entry and there is no separate full number. OutputQPBOCResult, by contrast, keeps
     * "maskedPAN" and "PAN" apart.
     */
    public final static String PAN_FLAG = "PAN";//加密账号
    public final static String FIELD_55_FLAG = "icData";//55域
    public final static String REVERSAL_DATA_FLAG = "reversalData";//冲正数据
    public final static String AA_RESULT_CODE_FLAG = "AA_result";//返回码

    public OutputPBOCAAData(){
        super(new Intent());
    }

    public OutputPBOCAAData(Intent intent){
        super(intent);
    }

    public void setTCData(String tcData){
        this.intent.putExtra(TC_DATA_FLAG,tcData);
    }

    public String getTCData(){
        return this.intent.getStringExtra(TC_DATA_FLAG);
    }

    public void setCardSeqNum(String cardSeqNum){
        this.intent.putExtra(CARD_SEQ_NUM_FLAG,cardSeqNum);
    }

    public String getCardSeqNum(){
        return this.intent.getStringExtra(CARD_SEQ_NUM_FLAG);
    }

    public void setMaskedPAN(String qpboc_Pan){
        this.intent.putExtra(PAN_FLAG,qpboc_Pan);
    }

    public String getMaskedPan(){
        return this.intent.getStringExtra(PAN_FLAG);
    }

    public void set55Field(String field55){
        this.intent.putExtra(FIELD_55_FLAG,field55);
    }

    /**
     * setICData and getICData are aliases for the field 55 methods, so all four use the "icData"
     * key.
     */
    public void setICData(String field55){
        this.set55Field(field55);
    }

    public String get55Field(){
        return this.intent.getStringExtra(FIELD_55_FLAG);
    }

    public String getICData(){
        return this.get55Field();
    }

    public void setReversalData(String reversalData){
        this.intent.putExtra(REVERSAL_DATA_FLAG,reversalData);
    }

    public String getReversalData(){
        return this.intent.getStringExtra(REVERSAL_DATA_FLAG);
    }

    public void setAAResult(int result){
        this.intent.putExtra(AA_RESULT_CODE_FLAG,result);
    }

    /**
     * Returns -1 when no result was stored, so an unset result is distinguishable from any other
     * code set with setAAResult.
     */
    public int getAAResult(){
        return this.intent.getIntExtra(AA_RESULT_CODE_FLAG,-1);
    }
}
