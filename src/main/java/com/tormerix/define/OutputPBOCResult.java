/*
 * Describes the final result of a PBOC transaction as extras on a wrapped Intent: script and
 * reversal data, TC data, an int result code, and up to two electronic-cash balances with
 * currencies. Everything except the result is stored as a String. The int constants define result
 * values 0 and 1 and extra online outcomes 0xFD01 to 0xFD05.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCResult extends BaseDecoration {
    /**
     * The extra online outcomes are this base plus 1 to 5, giving 0xFD01 to 0xFD05, which keeps
     * them apart from the codes 0 and 1. The online and offline TC codes are both 0 and the AAC
     * codes are both 1, so a bare result does not say which path produced it.
     */
    public final static int ONLINE_RESULT_OFFSET = 0xFD00;
    //断网交易后存在脚本没有执行
    public final static int ONLINE_RESULT_SCRIPT_NOT_EXECUTE = (ONLINE_RESULT_OFFSET + 0x01);
    //断网交易后存在脚本执行失败
    public final static int ONLINE_RESULT_SCRIPT_EXECUTE_FAIL = (ONLINE_RESULT_OFFSET + 0x02);
    //脱机TC
    public final static int ONLINE_RESULT_OFFLINE_TC = (ONLINE_RESULT_OFFSET + 0x03);
    //无脚本
    public final static int ONLINE_RESULT_NO_SCRIPT = (ONLINE_RESULT_OFFSET + 0x04);
    //脚本太多读取失败
    public final static int ONLINE_RESULT_TOO_MANY_SCRIPT = (ONLINE_RESULT_OFFSET + 0x05);
    //联机返回TC
    public final static int ONLINE_RESULT_TC = 0x00;
    //联机返回AAC
    public final static int ONLINE_RESULT_AAC = 0x01;
    //脱机AAC
    public final static int AARESULT_AAC = 0x01;
    //脱机TC
    public final static int AARESULT_TC = 0x00;

    /**
     * Several keys match other classes' keys ("tcData", "reversalData", "balance", "currency"), so
     * the same Intent viewed through OutputPBOCAAData or OutputECBalance reaches these entries.
     * Note that the balances here are Strings, while OutputECBalance writes ints.
     */
    public final static String SCRIPT_DATA_FLAG = "scriptData";//脚本信息列表
    public final static String REVERSAL_DATA_FLAG = "reversalData";//冲正信息列表
    public final static String RESULT_CODE_FLAG = "result";//返回码
    public final static String TC_DATA_FLAG = "tcData";//tc码
    public final static String BALANCE = "balance";//电子现金余额
    public final static String CURRENCY_TYPE = "currency";//电子现金余额币种
    public final static String SECOND_BALANCE = "sec_balance";//电子现金余额
    public final static String SECOND_CURRENCY_TYPE = "second_currency";//电子现金余额币种

    public OutputPBOCResult() {
        super(new Intent());
    }
    public OutputPBOCResult(Intent intent) {
        super(intent);
    }

    public void setScriptData(String scriptData){
        this.intent.putExtra(SCRIPT_DATA_FLAG,scriptData);
    }

    public String getScriptData(){
        return this.intent.getStringExtra(SCRIPT_DATA_FLAG);
    }

    public void setResult(int result){
        this.intent.putExtra(RESULT_CODE_FLAG,result);
    }

    /**
     * Returns -1 when no result was set, a value outside all the result constants above.
     */
    public int getResult(){
        return this.intent.getIntExtra(RESULT_CODE_FLAG,-1);
    }

    public void setReversalData(String reversalData){
        this.intent.putExtra(REVERSAL_DATA_FLAG,reversalData);
    }

    public String getReversalData(){
        return this.intent.getStringExtra(REVERSAL_DATA_FLAG);
    }

    public void setTCData(String tcData){
        this.intent.putExtra(TC_DATA_FLAG,tcData);
    }

    public String getTCData(){
        return this.intent.getStringExtra(TC_DATA_FLAG);
    }

    public void setECBalance(String currencyType,String balance){
        this.intent.putExtra(CURRENCY_TYPE,currencyType);
        this.intent.putExtra(BALANCE,balance);
    }

    public void setSecondECBalance(String currencyType,String balance){
        this.intent.putExtra(SECOND_CURRENCY_TYPE,currencyType);
        this.intent.putExtra(SECOND_BALANCE,balance);
    }

    public String getECBalance(){
        return this.intent.getStringExtra(BALANCE);
    }

    public String getSecondECBalance(){
        return this.intent.getStringExtra(SECOND_BALANCE);
    }

    public String getCurrencyType(){
        return this.intent.getStringExtra(CURRENCY_TYPE);
    }

    public String getSecondCurrencyType(){
        return this.intent.getStringExtra(SECOND_CURRENCY_TYPE);
    }
}
