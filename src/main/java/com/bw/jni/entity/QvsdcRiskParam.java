/*
 * Holds contactless risk-check switches and amount limits, and converts them to and from a BER-TLV
 * byte block. build packs the nine switches, in a fixed order, as "01"/"00" pairs into one value
 * under 9F01, and writes each of the four limits as its decimal text under 9F02 to 9F05. parser
 * takes the hex text of such a block and reads the switches back by two-character offsets, so the
 * setConfig order in build and the substring offsets in parser must change together. The getters
 * and setters let callers fill the object before build or read it after parser.
 */
package com.bw.jni.entity;

import com.tormerix.log.LogUtil;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

import java.io.Serializable;

public class QvsdcRiskParam implements Serializable {
 
	  	private boolean m_ActiveCTLCheck ;
    	private long m_ContactlessTransLimit ;
    	private boolean m_ActiveCVMCheck ;
    	private long m_ContactlessCVMLimit ;
    	private boolean m_ActiveCFLCheck ;
    	private boolean m_ContactlessFloorLimitExist ;
    	/**
    	 * The only switch that starts true, so a freshly created object encodes "01" in the fifth
    	 * pair of 9F01 unless the setter clears it.
    	 */
    	private boolean m_FloorlimitCheck=true  ;
    	private long  m_ContactlessFloorLimit ;
    	private long m_FloorLimit ;
    	private boolean m_ActiveStatusCheck ;
    	private boolean m_ActiveStatusPath ;
    	private boolean m_ActiveZeroAmtCheck ;
    	private boolean m_ZeroAmtPath ;  
	
	// flags of all checks, one byte each
	private static final String TAG_QVSDC_RISK="9F01";
	/**
	 * Each limit tag carries the limit's decimal digits, not a binary number.
	 */
	private static final String TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT="9F02";
	private static final String TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT="9F03";
	private static final String TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT="9F04";
	private static final String TAG_QVSDC_RISK_FLOORLIMIT="9F05";
	
	/**
	 * Adds exactly two characters per switch, which keeps every switch at a fixed offset of two
	 * times its position.
	 */
	private void setConfig(boolean value,StringBuilder builder){
		if(value){
			builder.append("01");
		}else{
			builder.append("00");
		}
	}
	
	/**
	 * With default values the switch string is "000000000100000000": 18 characters for nine
	 * switches, with only the fifth pair set by m_FloorlimitCheck.
	 */
	public byte[] build(){
		BerTlvBuilder builder=new BerTlvBuilder();
		StringBuilder sb=new StringBuilder();
		setConfig(m_ActiveCTLCheck, sb);
		setConfig(m_ActiveCVMCheck, sb);
		setConfig(m_ActiveCFLCheck, sb);
		setConfig(m_ContactlessFloorLimitExist, sb);
		setConfig(m_FloorlimitCheck, sb);
		setConfig(m_ActiveStatusCheck, sb);
		setConfig(m_ActiveStatusPath, sb);
		setConfig(m_ActiveZeroAmtCheck, sb);
		setConfig(m_ZeroAmtPath, sb);
		// The switch string is converted by the same StrToBCD call that parser undoes with
		// bcdToString, so the pairs come back unchanged.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK), BCDHelper.StrToBCD(sb.toString())));
		// A limit of 1000 becomes the text "1000". parser later reads the hex text of this value
		// and parses it as decimal, which works because each decimal digit is also a hex digit.
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT), BCDHelper.StrToBCD(new StringBuilder().append(m_ContactlessTransLimit).toString())));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT), BCDHelper.StrToBCD(new StringBuilder().append(m_ContactlessCVMLimit).toString())));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT), BCDHelper.StrToBCD(new StringBuilder().append(m_ContactlessFloorLimit).toString())));
		builder.addBerTlv(new BerTlv(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT), BCDHelper.StrToBCD(new StringBuilder().append(m_FloorLimit).toString())));
		
		byte[] param=builder.buildArray();
		// The whole encoded block is logged as hex, limits included.
		LogUtil.si(QvsdcRiskParam.class,"QvsdcRiskParam:"+BCDHelper.bcdToString(param, 0, param.length));
		return param;
	}
	
	/**
	 * Expects hex text and requires all five tags; the result of find is used directly with no
	 * presence check.
	 */
	public void parser(String param){
		BerTlvParser parser=new BerTlvParser();
		BerTlvs tlvs = parser.parse(BCDHelper.StrToBCD(param));
		byte[]tmp=tlvs.find(new BerTag(TAG_QVSDC_RISK)).getBytesValue();
		String config=BCDHelper.bcdToString(tmp, 0, tmp.length);
		// Offsets follow the order of setConfig calls in build, and any pair other than "01" reads
		// as false.
		this.m_ActiveCTLCheck=config.substring(0, 2).equals("01")?true:false;
		this.m_ActiveCVMCheck=config.substring(2, 4).equals("01")?true:false;
		this.m_ActiveCFLCheck=config.substring(4, 6).equals("01")?true:false;
		this.m_ContactlessFloorLimitExist=config.substring(6, 8).equals("01")?true:false;
		this.m_FloorlimitCheck=config.substring(8, 10).equals("01")?true:false;
		this.m_ActiveStatusCheck=config.substring(10, 12).equals("01")?true:false;
		this.m_ActiveStatusPath=config.substring(12, 14).equals("01")?true:false;
		this.m_ActiveZeroAmtCheck=config.substring(14, 16).equals("01")?true:false;
		this.m_ZeroAmtPath=config.substring(16, 18).equals("01")?true:false;
		// Integer.parseInt reads the value's hex text as decimal, so a stored value holding hex
		// letters A to F throws NumberFormatException.
		this.m_ContactlessTransLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSTRANSLIMIT)).getHexValue());
		this.m_ContactlessCVMLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSCVMLIMIT)).getHexValue());
		this.m_ContactlessFloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_CONTACTLESSFLOORLIMIT)).getHexValue());
		this.m_FloorLimit = Integer.parseInt(tlvs.find(new BerTag(TAG_QVSDC_RISK_FLOORLIMIT)).getHexValue());
	}

	public boolean isM_ActiveCTLCheck() {
		return m_ActiveCTLCheck;
	}

	public void setM_ActiveCTLCheck(boolean m_ActiveCTLCheck) {
		this.m_ActiveCTLCheck = m_ActiveCTLCheck;
	}

	public long getM_ContactlessTransLimit() {
		return m_ContactlessTransLimit;
	}

	public void setM_ContactlessTransLimit(long m_ContactlessTransLimit2) {
		this.m_ContactlessTransLimit = m_ContactlessTransLimit2;
	}

	public boolean isM_ActiveCVMCheck() {
		return m_ActiveCVMCheck;
	}

	public void setM_ActiveCVMCheck(boolean m_ActiveCVMCheck) {
		this.m_ActiveCVMCheck = m_ActiveCVMCheck;
	}

	public long getM_ContactlessCVMLimit() {
		return m_ContactlessCVMLimit;
	}

	public void setM_ContactlessCVMLimit(long m_ContactlessCVMLimit) {
		this.m_ContactlessCVMLimit = m_ContactlessCVMLimit;
	}

	public boolean isM_ActiveCFLCheck() {
		return m_ActiveCFLCheck;
	}

	public void setM_ActiveCFLCheck(boolean m_ActiveCFLCheck) {
		this.m_ActiveCFLCheck = m_ActiveCFLCheck;
	}

	public boolean isM_ContactlessFloorLimitExist() {
		return m_ContactlessFloorLimitExist;
	}

	public void setM_ContactlessFloorLimitExist(
			boolean m_ContactlessFloorLimitExist) {
		this.m_ContactlessFloorLimitExist = m_ContactlessFloorLimitExist;
	}

	public long getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	public void setM_ContactlessFloorLimit(long m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	public long getM_FloorLimit() {
		return m_FloorLimit;
	}

	public void setM_FloorLimit(long m_FloorLimit) {
		this.m_FloorLimit = m_FloorLimit;
	}

	public boolean isM_ActiveStatusCheck() {
		return m_ActiveStatusCheck;
	}

	public void setM_ActiveStatusCheck(boolean m_ActiveStatusCheck) {
		this.m_ActiveStatusCheck = m_ActiveStatusCheck;
	}

	public boolean isM_ActiveStatusPath() {
		return m_ActiveStatusPath;
	}

	public void setM_ActiveStatusPath(boolean m_ActiveStatusPath) {
		this.m_ActiveStatusPath = m_ActiveStatusPath;
	}

	public boolean isM_ActiveZeroAmtCheck() {
		return m_ActiveZeroAmtCheck;
	}

	public void setM_ActiveZeroAmtCheck(boolean m_ActiveZeroAmtCheck) {
		this.m_ActiveZeroAmtCheck = m_ActiveZeroAmtCheck;
	}

	public boolean isM_ZeroAmtPath() {
		return m_ZeroAmtPath;
	}

	public void setM_ZeroAmtPath(boolean m_ZeroAmtPath) {
		this.m_ZeroAmtPath = m_ZeroAmtPath;
	}
	
	public boolean isM_FloorlimitCheck() {
		return m_FloorlimitCheck;
	}

	public void setM_FloorlimitCheck(boolean m_FloorlimitCheck) {
		this.m_FloorlimitCheck = m_FloorlimitCheck;
	}
}
