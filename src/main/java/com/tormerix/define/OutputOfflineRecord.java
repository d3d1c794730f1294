/*
 * Carries offline transaction records as numbered String extras on a wrapped Intent, plus a
 * separate count. The count is not derived from the records, so setRecordSize must be called for
 * getRecordSize to report anything other than 0.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputOfflineRecord extends BaseDecoration {
    public final static String RECORD = "record";
    public final static String RECORD_NUM = "record_num";

    public OutputOfflineRecord() {
        super(new Intent());
    }

    public OutputOfflineRecord(Intent intent) {
        super(intent);
    }

    /**
     * The key is the prefix plus the decimal index, so index 3 is stored under "record3". Adding
     * the same index twice keeps only the later record.
     */
    public OutputOfflineRecord addRecord(int index, String record) {
        this.intent.putExtra(RECORD + index, record);
        return this;
    }

    public String getRecord(int index) {

        return this.intent.getStringExtra(RECORD + index);
    }
    /**
     * Applies fixed substring replacements in the order written, turning transaction-type labels
     * into short codes and Chinese field names into English tokens. Several labels become the same
     * code, and both country-code field names become "countrycode".
     */
    public String getRecordEng(int index) {
       String str= this.intent.getStringExtra(RECORD + index);

        str= str.replace("Merchandise","0");
        // "Cash back" before "Cash", which would otherwise turn it into "1 back".
        str= str.replace("Cash back","9");
        str= str.replace("Cash","1");
        str= str.replace("Specify an account circle","60");
        str= str.replace("The account is not specified","62");
        str= str.replace("Circle of cash deposit","62");
        str= str.replace("Preauthorization","62");
        str= str.replace("Query","62");
        str= str.replace("交易日期","date");
        str= str.replace("交易时间","time");
        str= str.replace("授权金额","authamount");
        str= str.replace("其他金额","otheramount");
        str= str.replace("终端国家代码","countrycode");
        str= str.replace("交易货币代码","countrycode");
        str= str.replace("商户名称","merchantname");
        str= str.replace("交易类型","transtype");
        str= str.replace("应用交易计数器","atc");
        return str;
    }

    public OutputOfflineRecord setRecordSize(int recordNum) {
        this.intent.putExtra(RECORD_NUM, recordNum);
        return this;
    }

    public int getRecordSize() {
        return this.intent.getIntExtra(RECORD_NUM, 0);
    }
}
