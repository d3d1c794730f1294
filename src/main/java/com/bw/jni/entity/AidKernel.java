/*
 * Holds one application's terminal parameters and converts them to and from a BER-TLV byte string
 * keyed by the 9F01–9F21 tags below. build writes each field as a TLV, turning amounts and
 * percentages into decimal digit text packed by StrToBCD, and packs the contactless options into a
 * single 20-byte 9F19 value. parser takes the hex text of such a string and fills the same fields
 * back in, treating 9F03 and 9F17 as flags whose presence alone means true. Both methods share the
 * same tags, encodings and config offsets, so a change to one must be mirrored in the other.
 * Getters and setters expose each field directly.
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

public class AidKernel implements Serializable,IKernel
{
	private static final long serialVersionUID = 1L;

    /**
     * Each tag is the lookup key for both writing in build and reading in parser; the inline notes
     * name the field it carries.
     */
    private static final String TAG_AID_AID = "9F01";//应用标识 
    private static final String TAG_AID_APP_VER = "9F02";//应用版本号 
    private static final String TAG_AID_MACH_FLAG = "9F03";//部分匹配标识 
    private static final String TAG_AID_DEFAULT_DDOL = "9F04";//缺省DDOL 
    private static final String TAG_AID_TAC_DENIAL = "9F05";//拒绝行为代码(TAC-Denial) 
    private static final String TAG_AID_TAC_ONLINE = "9F06";//联机行为代码(TAC-Online) 
    private static final String TAG_AID_TAC_DEFAULT = "9F07";//缺省行为代码(TAC-Default) 
    private static final String TAG_AID_TERMINALFLOORLIMIT = "9F08";//终端最低限额 
    private static final String TAG_AID_TRESHOLDVALUE = "9F09";//阀值 
    private static final String TAG_AID_TARGETPERCENTAGE = "9F10";//目标偏移率 
    private static final String TAG_AID_MAXTARGETPERCENTAGE = "9F11";//最大目标偏移率 
    private static final String TAG_AID_EC_TRANS_LIMIT = "9F12";//电子现金交易限额
    private static final String TAG_AID_CONTACTLESSMAXTRANSAMOUNT = "9F13";//非接触交易限额 
    private static final String TAG_AID_CONTACTLESSFLOORLIMIT = "9F14";//非接触交易最低限额 
    private static final String TAG_AID_CONTACTLESSCVMAMOUNT = "9F15";//非接触交易CVM限额 
    private static final String TAG_AID_DEFAULT_TDOL = "9F16";//交易证书数据对象列表
    private static final String TAG_AID_USE_TC = "9F17";//是否使用TC 
    private static final String TAG_AID_TERMINAL_CAPABILITIES = "9F18";//终端性能
    private static final String TAG_AID_CONTACTLESS_CONFIG = "9F19";//非接触属性配置 
    private static final String TAG_AID_TERMINAL_TYPE = "9F20";//终端类型
    private static final String TAG_AID_TERMINAL_RISKMANAGEMENTDATA = "9F21";//终端风险管理数据

    //应用标识 
    private byte[] m_pAID;
    //应用版本号 
    private byte[] m_pAppVer;
    //部分匹配标识 
    private boolean m_MatchFlag;
    //缺省DDOL 
    private byte[] m_Default_DDOL;
    //交易证书数据对象列表 
    private byte[] m_Default_TDOL;
    //拒绝行为代码(TAC-Denial） 
    private byte[] m_TAC_Denial;
    //联机行为代码(TAC-Online) 
    private byte[] m_TAC_Online;
    //缺省行为代码(TAC-Default) 
    private byte[] m_TAC_Default;
    //终端最低限额 
    private long m_TerminalFloorLimit;
    //阀值 
    private long m_TresholdValue;
    //目标偏移率(%) 
    private int m_TargetPercentage;
    //最大目标偏移率(%) 
    private int m_MaxTargetPercentage;
    //电子现金交易限额 
    private long m_EC_Trans_Limit;
    //非接触交易限额 
    private long m_ContactlessMaxTransAmount;
    //非接触交易最低限额 
    private long m_ContactlessFloorLimit;
    //非接触交易CVM限额 
    private long m_ContactlessCVMAmount;
    //是否使用TC(默认不使用) 
    private boolean m_useTC = false;
	//终端性能
	private byte[] m_TerminalCapabilities;
    //终端类型 
    private byte[] m_TerminalType;
	//终端风险管理数据
	private byte[] m_TerminalRiskManagementData;
    
    //非接触属性配置(9F19)，下标0字节为各项的使用标志位 ==================Start 
    //是否使用VisaTTQ(标志位Bit1) 
    private boolean m_useVisaTTQ ;
    //是否使用MasterNoCvm(标志位Bit2) 
    private boolean m_useMasterNoCvm;
    //Visa TTQ，4字节，存放于配置下标1~4字节 
    private byte[] m_VisaTTQ;//默认为空
    //MasterNoCvm，1字节，存放于配置下标5字节 
    private byte[] m_MasterNoCvm;//默认为空
    
    //是否检查活动状态，存放于配置下标6字节 
    private boolean m_ActiveStatusCheck;
    //是否使用活动状态检查(标志位Bit3) 
    private boolean m_useActiveStatusCheck;
    //是否检查零金额，存放于配置下标7字节 
    private boolean m_ActiveZeroAmtCheck;
    //零金额路径，存放于配置下标8字节 
    private boolean m_ZeroAmtPath;
    //是否使用零金额检查(标志位Bit4) 
    private boolean m_useZeroAmountCheck;
    //非接触属性配置 ==================END


	@Override
	public  byte[] build()
	{	
		// The order of the addBerTlv calls is the order of the TLVs in the output; parser finds
		// each tag by value.
		BerTlvBuilder tlvBuilder = new BerTlvBuilder();

		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_AID), m_pAID));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_APP_VER), m_pAppVer));
		// The match flag is carried by presence only: a one-byte 01 value when true and no TLV
		// when false, which is exactly how parser reads it back.
		if(m_MatchFlag == true)
		{
		    tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_MACH_FLAG), new byte[]{(byte)0x01}));
		}
		
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_DEFAULT_DDOL), m_Default_DDOL));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_DEFAULT_TDOL), m_Default_TDOL));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TAC_DENIAL), m_TAC_Denial));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TAC_ONLINE), m_TAC_Online));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TAC_DEFAULT), m_TAC_Default));
		// An amount is written as its decimal text packed by StrToBCD, so a floor limit of 5000 is
		// packed from the text "5000"; parser reverses this by reading the value's hex text and
		// parsing it as a decimal number.
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TERMINALFLOORLIMIT),	BCDHelper.StrToBCD(m_TerminalFloorLimit + "")));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TRESHOLDVALUE),	BCDHelper.StrToBCD(m_TresholdValue + "")));
		// A zero percentage is left out entirely, and parser maps an absent tag back to 0, so zero
		// round-trips without any TLV.
		if(m_TargetPercentage != 0)
		{
		    tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TARGETPERCENTAGE), BCDHelper.StrToBCD(m_TargetPercentage + "")));
		}
		
		if(m_MaxTargetPercentage != 0)
		{
		    tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_MAXTARGETPERCENTAGE), BCDHelper.StrToBCD(m_MaxTargetPercentage + "")));
		}
		
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_EC_TRANS_LIMIT), BCDHelper.StrToBCD(m_EC_Trans_Limit + "")));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_CONTACTLESSMAXTRANSAMOUNT),	BCDHelper.StrToBCD(m_ContactlessMaxTransAmount + "")));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_CONTACTLESSFLOORLIMIT),	BCDHelper.StrToBCD(m_ContactlessFloorLimit + "")));
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_CONTACTLESSCVMAMOUNT),	BCDHelper.StrToBCD(m_ContactlessCVMAmount + "")));
		// Like the match flag, TC use is sent as a one-byte 01 only when true.
		if(m_useTC)
		{
			tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_USE_TC), new byte[]{(byte)0x01}));
		}
		// These three fields are optional: null means the tag is not written, and parser assigns
		// them only when the tag is present.
		if(m_TerminalCapabilities != null)
		{
			tlvBuilder.addBerTlv(new BerTlv(
					new BerTag(TAG_AID_TERMINAL_CAPABILITIES),
					m_TerminalCapabilities));
		}
		if(m_TerminalType != null)
		{
			tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TERMINAL_TYPE), m_TerminalType));
		}
		if(m_TerminalRiskManagementData != null)
		{
			tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_TERMINAL_RISKMANAGEMENTDATA), m_TerminalRiskManagementData));
		}
		//非接触属性配置 ==================Start
		byte[] bConfig = new byte[20];//默认用20字节进行配置 
		//下标0字节为各项的使用标志位 
		if(m_useVisaTTQ)
		{
			// Config layout: byte 0 holds use bits (1 TTQ, 2 MasterNoCvm, 4 active status, 8 zero
			// amount), bytes 1-4 the TTQ, byte 5 MasterNoCvm, byte 6 the active status check, byte
			// 7 the zero amount check and byte 8 the zero amount path, with other bytes left 0.
			// For example, with TTQ and zero amount check both in use, byte 0 is 1 | 8 = 9.
			bConfig[0] |= 1;
			if(m_VisaTTQ != null)
			{
				// The whole array is copied starting at byte 1, so the TTQ must be at most four
				// bytes to keep clear of byte 5; four bytes is also what parser reads back.
				System.arraycopy(m_VisaTTQ, 0, bConfig, 1, m_VisaTTQ.length);
			}
		}
		
		if(m_useMasterNoCvm)//置位 
		{
			bConfig[0] |= 2;
			if(m_MasterNoCvm != null)
			{
				// Only the first byte of m_MasterNoCvm is copied, into byte 5.
				System.arraycopy(m_MasterNoCvm, 0, bConfig, 5, 1);
			}
		}
		
		if(m_useActiveStatusCheck)
		{
			bConfig[0] |= 4;
			// A value byte is written only when its use bit is set; otherwise it stays 0, and
			// parser does not look at it.
			bConfig[6] = (byte)(m_ActiveStatusCheck ? 1 : 0);
		}
		
		if (m_useZeroAmountCheck) {
            bConfig[0] |= 8;
            bConfig[7] = (byte) (m_ActiveZeroAmtCheck ? 1 : 0);
            bConfig[8] = (byte) (m_ZeroAmtPath ? 1 : 0);          
        }
		// The config TLV is always written, even when every use bit is clear, so parser normally
		// takes its config branch.
		tlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_AID_CONTACTLESS_CONFIG), bConfig));
		
		byte[] arrTemp = tlvBuilder.buildArray();
        // Logs the complete encoded output as hex text before returning it.
        LogUtil.si(AidKernel.class,"AidKernel：" + BCDHelper.bcdToString(arrTemp, 0, arrTemp.length));

		return arrTemp;
	}
	
	@Override
	public void parser(String data)
	{
        // data is hex text, turned back into bytes with StrToBCD before parsing. The AID, version,
        // DDOL, TDOL, the three TACs and the five amount tags are required: find yields null for
        // an absent tag, as the null checks on the optional tags show, and calling a getter on
        // that null throws NullPointerException.
        BerTlvParser tlvParser = new BerTlvParser();

        BerTlvs berTlvs = tlvParser.parse(BCDHelper.StrToBCD(data));
        BerTlv berTlv = berTlvs.find(new BerTag(TAG_AID_AID));
        setM_pAID(berTlv.getBytesValue());

        berTlv = berTlvs.find(new BerTag(TAG_AID_APP_VER));
        setM_pAppVer(berTlv.getBytesValue());
        
        // Only the tag's presence is tested; the value byte written by build is not read.
        berTlv = berTlvs.find(new BerTag(TAG_AID_MACH_FLAG));
        if(berTlv != null)
        {
        	setM_MatchFlag(true);
        }
        else
        {
        	setM_MatchFlag(false);
        }

        berTlv = berTlvs.find(new BerTag(TAG_AID_DEFAULT_DDOL));
        setM_Default_DDOL(berTlv.getBytesValue());

        berTlv = berTlvs.find(new BerTag(TAG_AID_DEFAULT_TDOL));
        setM_Default_TDOL(berTlv.getBytesValue());
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TAC_DENIAL));
        setM_TAC_Denial(berTlv.getBytesValue());
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TAC_ONLINE));
        setM_TAC_Online(berTlv.getBytesValue());
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TAC_DEFAULT));
        setM_TAC_Default(berTlv.getBytesValue());
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TERMINALFLOORLIMIT));
        // The hex text of the value is parsed as decimal, so bytes 00 50 00 give "005000" and then
        // 5000; any nibble from A to F makes parseLong throw NumberFormatException.
        setM_TerminalFloorLimit(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_TRESHOLDVALUE));
        setM_TresholdValue(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_TARGETPERCENTAGE));
        if(berTlv != null)
        {
            // Parsed the same way as the amounts, so a value byte of 12 yields 12 percent.
            setM_TargetPercentage(Integer.parseInt(berTlv.getHexValue()));
        }
        else
        {
        	setM_TargetPercentage(0);
        }

        berTlv = berTlvs.find(new BerTag(TAG_AID_MAXTARGETPERCENTAGE));
        if(berTlv != null)
        {
            setM_MaxTargetPercentage(Integer.parseInt(berTlv.getHexValue()));
        }
        else
        {
        	setM_MaxTargetPercentage(0);
        }

        berTlv = berTlvs.find(new BerTag(TAG_AID_EC_TRANS_LIMIT));	
        setM_EC_Trans_Limit(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_CONTACTLESSMAXTRANSAMOUNT));
        setM_ContactlessMaxTransAmount(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_CONTACTLESSFLOORLIMIT));
        setM_ContactlessFloorLimit(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_CONTACTLESSCVMAMOUNT));
        setM_ContactlessCVMAmount(Long.parseLong(berTlv.getHexValue()));

        berTlv = berTlvs.find(new BerTag(TAG_AID_USE_TC));
        if(berTlv != null)
        {
        	setM_useTC(true);
        }
        else
        {
        	setM_useTC(false);
        }

        // When one of these optional tags is absent, the field keeps whatever value it already
        // had.
        berTlv = berTlvs.find(new BerTag(TAG_AID_TERMINAL_CAPABILITIES));
        if(berTlv != null)
        {
        	m_TerminalCapabilities = berTlv.getBytesValue();
        }
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TERMINAL_TYPE));
        if(berTlv != null)
        {
        	m_TerminalType = berTlv.getBytesValue();
        }
        
        berTlv = berTlvs.find(new BerTag(TAG_AID_TERMINAL_RISKMANAGEMENTDATA));
        if(berTlv != null)
        {
        	m_TerminalRiskManagementData = berTlv.getBytesValue();
        }
      //非接触属性配置 ==================Start 
        berTlv = berTlvs.find(new BerTag(TAG_AID_CONTACTLESS_CONFIG));
        if(berTlv != null)
        {
        	// Each bit of byte 0 is tested in turn; a set bit makes its use flag true and reads
        	// the value bytes at the offsets build writes. The value must reach as far as the
        	// highest set bit needs, up to byte 8, or the array access throws.
        	byte[] bConfig = berTlv.getBytesValue();
        	if((bConfig[0] & 1 ) == 1)
        	{
        		// A fresh four-byte array is allocated, so m_VisaTTQ does not share storage with
        		// the parsed value.
        		m_VisaTTQ = new byte[4];
        		m_useVisaTTQ = true;
        		System.arraycopy(bConfig, 1, m_VisaTTQ, 0, 4);
        	}
        	
        	if((bConfig[0] & 2 ) == 2)
        	{
        		m_MasterNoCvm = new byte[1];
        		m_useMasterNoCvm = true;
        		System.arraycopy(bConfig, 5, m_MasterNoCvm, 0, 1);
        	}
        	
        	if((bConfig[0] & 4 ) == 4)
        	{
        		m_useActiveStatusCheck = true;
        		// Any nonzero byte counts as true, matching the 1 or 0 that build writes.
        		m_ActiveStatusCheck = bConfig[6] != 0;
        	}
        	
        	if((bConfig[0] & 8 ) == 8)
        	{
        		m_useZeroAmountCheck = true;
        		m_ActiveZeroAmtCheck = bConfig[7] != 0;
        		m_ZeroAmtPath = bConfig[8] != 0;
        	}
        } else {
            // With no config TLV, all four use flags are cleared; the stored TTQ, MasterNoCvm and
            // check values are left as they were.
            m_useVisaTTQ = false;
            m_useMasterNoCvm = false;
            m_useActiveStatusCheck = false;
            m_useZeroAmountCheck = false;
        }
	}

	public byte[] getM_pAID() {
		return m_pAID;
	}

	/**
	 * The caller's array is stored as given, so later changes to it appear in the next build.
	 */
	public void setM_pAID(byte[] m_pAID) {
		this.m_pAID = m_pAID;
	}

	public byte[] getM_pAppVer() {
		return m_pAppVer;
	}

	public void setM_pAppVer(byte[] m_pAppVer) {
		this.m_pAppVer = m_pAppVer;
	}

	public boolean getM_MatchFlag() {
		return m_MatchFlag;
	}

	/**
	 * A true value makes build add 9F03; false leaves the tag out.
	 */
	public void setM_MatchFlag(boolean m_MatchFlag) {
		this.m_MatchFlag = m_MatchFlag;
	}

	public byte[] getM_Default_DDOL() {
		return m_Default_DDOL;
	}

	public void setM_Default_DDOL(byte[] m_Default_DDOL) {
		this.m_Default_DDOL = m_Default_DDOL;
	}

	public byte[] getM_Default_TDOL() {
		return m_Default_TDOL;
	}

	public void setM_Default_TDOL(byte[] m_Default_TDOL) {
		this.m_Default_TDOL = m_Default_TDOL;
	}

	public byte[] getM_TAC_Denial() {
		return m_TAC_Denial;
	}

	public void setM_TAC_Denial(byte[] m_TAC_Denial) {
		this.m_TAC_Denial = m_TAC_Denial;
	}

	public byte[] getM_TAC_Online() {
		return m_TAC_Online;
	}

	public void setM_TAC_Online(byte[] m_TAC_Online) {
		this.m_TAC_Online = m_TAC_Online;
	}

	public byte[] getM_TAC_Default() {
		return m_TAC_Default;
	}

	public void setM_TAC_Default(byte[] m_TAC_Default) {
		this.m_TAC_Default = m_TAC_Default;
	}

	public long getM_TerminalFloorLimit() {
		return m_TerminalFloorLimit;
	}

	public void setM_TerminalFloorLimit(long m_TerminalFloorLimit) {
		this.m_TerminalFloorLimit = m_TerminalFloorLimit;
	}

	public long getM_TresholdValue() {
		return m_TresholdValue;
	}

	public void setM_TresholdValue(long m_TresholdValue) {
		this.m_TresholdValue = m_TresholdValue;
	}

	public int getM_TargetPercentage() {
		return m_TargetPercentage;
	}

	/**
	 * A value of 0 makes build omit 9F10.
	 */
	public void setM_TargetPercentage(int m_TargetPercentage) {
		this.m_TargetPercentage = m_TargetPercentage;
	}

	public int getM_MaxTargetPercentage() {
		return m_MaxTargetPercentage;
	}

	public void setM_MaxTargetPercentage(int m_MaxTargetPercentage) {
		this.m_MaxTargetPercentage = m_MaxTargetPercentage;
	}

	public long getM_EC_Trans_Limit() {
		return m_EC_Trans_Limit;
	}

	public void setM_EC_Trans_Limit(long m_EC_Trans_Limit) {
		this.m_EC_Trans_Limit = m_EC_Trans_Limit;
	}

	public long getM_ContactlessMaxTransAmount() {
		return m_ContactlessMaxTransAmount;
	}

	public void setM_ContactlessMaxTransAmount(long m_ContactlessMaxTransAmount) {
		this.m_ContactlessMaxTransAmount = m_ContactlessMaxTransAmount;
	}

	public long getM_ContactlessFloorLimit() {
		return m_ContactlessFloorLimit;
	}

	public void setM_ContactlessFloorLimit(long m_ContactlessFloorLimit) {
		this.m_ContactlessFloorLimit = m_ContactlessFloorLimit;
	}

	public long getM_ContactlessCVMAmount() {
		return m_ContactlessCVMAmount;
	}

	public void setM_ContactlessCVMAmount(long m_ContactlessCVMAmount) {
		this.m_ContactlessCVMAmount = m_ContactlessCVMAmount;
	}

	public boolean isM_useTC() {
		return m_useTC;
	}

	/**
	 * A true value makes build add 9F17; false leaves the tag out.
	 */
	public void setM_useTC(boolean m_useTC) {
		this.m_useTC = m_useTC;
	}

	public byte[] getM_TerminalType() {
		return m_TerminalType;
	}

	public void setM_TerminalType(byte[] m_TerminalType) {
		this.m_TerminalType = m_TerminalType;
	}
	
	public byte[] getM_TerminalCapabilities() {
		return m_TerminalCapabilities;
	}

	/**
	 * A null value makes build omit 9F18.
	 */
	public void setM_TerminalCapabilities(byte[] m_TerminalCapabilities) {
		this.m_TerminalCapabilities = m_TerminalCapabilities;
	}

	public byte[] getM_TerminalRiskManagementData() {
		return m_TerminalRiskManagementData;
	}

	public void setM_TerminalRiskManagementData(byte[] m_TerminalRiskManagementData) {
		this.m_TerminalRiskManagementData = m_TerminalRiskManagementData;
	}

	public boolean isM_useVisaTTQ() {
		return m_useVisaTTQ;
	}

	public boolean isM_useMasterNoCvm() {
		return m_useMasterNoCvm;
	}

	public byte[] getM_VisaTTQ() {
		return m_VisaTTQ;
	}

	public byte[] getM_MasterNoCvm() {
		return m_MasterNoCvm;
	}

	public void setM_useVisaTTQ(boolean m_useVisaTTQ) {
		this.m_useVisaTTQ = m_useVisaTTQ;
	}

	public void setM_useMasterNoCvm(boolean m_useMasterNoCvm) {
		this.m_useMasterNoCvm = m_useMasterNoCvm;
	}

	/**
	 * build copies this into bytes 1 onward only when m_useVisaTTQ is also true.
	 */
	public void setM_VisaTTQ(byte[] visaTTQ) {
		m_VisaTTQ = visaTTQ;
	}

	/**
	 * build uses only byte 0 of this array, and only while m_useMasterNoCvm is true.
	 */
	public void setM_MasterNoCvm(byte[] masterNoCvm) {
		m_MasterNoCvm = masterNoCvm;
	}
	
	public boolean isM_ActiveStatusCheck() {
		return m_ActiveStatusCheck;
	}

	public void setM_ActiveStatusCheck(boolean m_ActiveStatusCheck) {
		this.m_ActiveStatusCheck = m_ActiveStatusCheck;
	}

	/**
	 * Controls bit 4 and byte 6 of the config; m_ActiveStatusCheck has no effect while this is
	 * false.
	 */
	public void setM_useActiveStatusCheck(boolean m_LoadDefaultActiveStatusCfg) {
		this.m_useActiveStatusCheck = m_LoadDefaultActiveStatusCfg;
	}

	public boolean isM_useActiveStatusCheck() {
		return m_useActiveStatusCheck;
	}

	public boolean isM_ActiveZeroAmtCheck() {
		return m_ActiveZeroAmtCheck;
	}

	public void setM_ActiveZeroAmtCheck(boolean m_ActiveZeroAmtCheck) {
		this.m_ActiveZeroAmtCheck = m_ActiveZeroAmtCheck;
	}
	
	public boolean isM_useZeroAmountCheck() {
		return m_useZeroAmountCheck;
	}

	/**
	 * Controls bit 8 and bytes 7 and 8 of the config; the check and path values have no effect
	 * while this is false.
	 */
	public void setM_useZeroAmountCheck(boolean isM_useZeroAmountCheck) {
		this.m_useZeroAmountCheck = isM_useZeroAmountCheck;
	}

	public boolean isM_ZeroAmtPath() {
        return m_ZeroAmtPath;
    }

    /**
     * Written to config byte 8 as 1 or 0, only when zero amount checking is in use.
     */
    public void setM_ZeroAmtPath(boolean m_ZeroAmtPath) {
        this.m_ZeroAmtPath = m_ZeroAmtPath;
    }

    @Override
	public String toString()
	{
	    // Shows only the AID as hex text, so m_pAID must be non-null here because its length is
	    // read.
	    StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("AID" + "=");
		sb.append(BCDHelper.bcdToString(m_pAID, 0, m_pAID.length));
		sb.append("]");
		return sb.toString();
	}
}
