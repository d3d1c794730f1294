/*
 * Defines the updatemop table's name, columns and CREATE statement plus a bean for one row;
 * DatabaseHelper writes the seven text fields on insert, reads all eight columns back, and finds
 * rows by tranid when deleting one.
 */
package com.repository.model;

public class UpdateMopModel {

    public static final String TABLE_NAME = "updatemop";

    public static final String COLUMN_ID = "id";
    /**
     * DatabaseHelper's single-row delete query also writes "tranid" literally, so changing this
     * value requires changing that query too.
     */
    public static final String COLUMN_TRAN_ID = "tranid";
    public static final String COLUMN_CARD_NO = "cardno";
    public static final String COLUMN_TERMINAL_ID = "terminalid";
    public static final String COLUMN_SWITCH_RESP_CODE = "swrespcode";
    public static final String COLUMN_SWITCH_RESP_DESC = "swrespdesc";
    public static final String COLUMN_RRN = "rrn";
    public static final String COLUMN_SWITCH_APP_CODE = "swappcode";

    /**
     * Only id is constrained; tranid has no UNIQUE constraint, so several rows can share a
     * transaction id, and deleteSingleMOPByID removes just one of them per call.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_TRAN_ID + " TEXT,"
                    + COLUMN_CARD_NO + " TEXT,"
                    + COLUMN_TERMINAL_ID + " TEXT,"
                    + COLUMN_SWITCH_RESP_CODE + " TEXT,"
                    + COLUMN_SWITCH_RESP_DESC + " TEXT,"
                    + COLUMN_RRN + " TEXT,"
                    + COLUMN_SWITCH_APP_CODE + " TEXT"
                    + ");";

    /**
     * Stays 0 until setId copies the database-assigned value; inserts leave it out.
     */
    private int id;
    /**
     * These text fields are package-private while id is private, so code in this package can
     * bypass the setters for them.
     */
    String transactionId;
    String cardNo;
    String terminalId;
    String switchRespCode;
    String switchRespDesc;
    String rrn;
    String switchApprovalCode;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getSwitchRespCode() {
        return switchRespCode;
    }

    public void setSwitchRespCode(String switchRespCode) {
        this.switchRespCode = switchRespCode;
    }

    public String getSwitchRespDesc() {
        return switchRespDesc;
    }

    public void setSwitchRespDesc(String switchRespDesc) {
        this.switchRespDesc = switchRespDesc;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getSwitchApprovalCode() {
        return switchApprovalCode;
    }

    public void setSwitchApprovalCode(String switchApprovalCode) {
        this.switchApprovalCode = switchApprovalCode;
    }

}
