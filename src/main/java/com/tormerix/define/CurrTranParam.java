/*
 * Mutable holder for the state of the transaction in progress: type, amounts, card data, response
 * codes, IC and QPBOC results, and the card device setup. Callers fill fields through setters as
 * the transaction advances and read them back later. Apart from setIcResultRsp, every accessor
 * just stores or returns its field. The constructor ignores its Context, so every field starts
 * from the default declared below.
 */
package com.tormerix.define;

import android.content.Context;

import com.tormerix.services.ServiceManager;

public class CurrTranParam {
    /**
     * Values for type, whose default of 0 equals TRAN_TYPE_SALE; both are public static but not
     * final, so any code can reassign them.
     */
    public static int TRAN_TYPE_SALE = 0;
    public static int TRAN_TYPE_BALANCE_INQUIRY = 1;
    private int type = 0;
    private String rspCode;
    private String cardNumber = "";
    /**
     * Amounts are kept as decimal strings and start at 0.00 rather than null.
     */
    private String amt = "0.00";
    private String otheramt = "0.00";
    /**
     * Starts as ConstParam.BUSI_MAG until setMedia replaces it.
     */
    private int media = ConstParam.BUSI_MAG;
    private String creditCode;
    private String icResult;
    private boolean bForceOnline = false;
    private byte[] IssuerScript;
    private boolean bSupportEc = false;
    private boolean bNeedAmt = true;//交易是否需要金额，默认为需要
    private String cardSeqNo;
    private int icResultRsp;
    private boolean bTransfer = false;
    private boolean bEcBusiness = false;
    /**
     * Starts at 1 rather than 0.
     */
    private int readcount = 1;
    private String F39RetCode;
    private boolean merchant_queryIsSuccess = false;
    private int qpbocStep;
    private int qpbocRet;

    /**
     * Null until setCardDevice is called, so getCardDevice returns null before then.
     */
    private InputPBOCInitData card_device = null;


    public CurrTranParam(Context context) {
    }

    public boolean isMerchant_queryIsSuccess() {
        return merchant_queryIsSuccess;
    }

    public void setMerchant_queryIsSuccess(boolean merchant_queryIsSuccess) {
        this.merchant_queryIsSuccess = merchant_queryIsSuccess;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRspCode() {
        return rspCode;
    }

    public void setRspCode(String rspCode) {
        this.rspCode = rspCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getOtherAmt() {
        return otheramt;
    }

    public void setOtherAmt(String otheramt) {
        this.otheramt = otheramt;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }


    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public String getIcResult() {
        return icResult;
    }

    public void setIcResult(String icResult) {
        this.icResult = icResult;
    }

    public boolean isbForceOnline() {
        return bForceOnline;
    }

    public void setbForceOnline(boolean bForceOnline) {
        this.bForceOnline = bForceOnline;
    }

    /**
     * The array is stored and returned by reference, so changes a caller makes to it show through
     * here.
     */
    public byte[] getIssuerScript() {
        return IssuerScript;
    }

    public void setIssuerScript(byte[] issuerScript) {
        IssuerScript = issuerScript;
    }

    public boolean isbSupportEc() {
        return bSupportEc;
    }

    public void setbSupportEc(boolean bSupportEc) {
        this.bSupportEc = bSupportEc;
    }


    public boolean isbNeedAmt() {
        return bNeedAmt;
    }

    public void setbNeedAmt(boolean bNeedAmt) {
        this.bNeedAmt = bNeedAmt;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public void setCardSeqNo(String cardSeqNo) {
        this.cardSeqNo = cardSeqNo;
    }

    public int getIcResultRsp() {
        return icResultRsp;
    }

    public void setIcResultRsp(int icResultRsp) {
        // Besides storing the code, this setter forwards it to the PBOC service as its last error
        // code. Any failure there, including a missing service, is printed and ignored, so the
        // field is set either way.
        this.icResultRsp = icResultRsp;
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(icResultRsp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isbTransfer() {
        return bTransfer;
    }

    public void setbTransfer(boolean bTransfer) {
        this.bTransfer = bTransfer;
    }

    public boolean isbEcBusiness() {
        return bEcBusiness;
    }

    public void setbEcBusiness(boolean bEcBusiness) {
        this.bEcBusiness = bEcBusiness;
    }

    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public String getF39RetCode() {
        return F39RetCode;
    }

    public void setF39RetCode(String f39RetCode) {
        F39RetCode = f39RetCode;
    }


    public int getQpbocStep() {
        return qpbocStep;
    }

    public void setQpbocStep(int qpbocStep) {
        this.qpbocStep = qpbocStep;
    }

    public int getQpbocRet() {
        return qpbocRet;
    }

    public void setQpbocRet(int qpbocRet) {
        this.qpbocRet = qpbocRet;
    }

    public InputPBOCInitData getCardDevice() {
        return card_device;
    }

    public void setCardDevice(InputPBOCInitData device) {
        this.card_device = device;
    }
}
