/*
 * Holds a terminal kernel configuration made of twenty-five on/off flags, two method bytes and
 * three raw byte fields, and converts it to and from a BER-TLV byte block. build packs the flags
 * into one value under tag 9F01, each as a "01" or "00" pair in a fixed order, and adds the method
 * bytes and raw fields under tags 9F02 to 9F06. parser takes the string form of such a block and
 * writes the values back into the same fields, so the flag order in build and the substring
 * offsets in parser must stay in step. The field initializers give the values used until a setter
 * or parser changes them.
 */
package com.bw.jni.entity;

import com.tormerix.log.LogUtil;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;

/**
 * Instances are plain mutable state with no synchronization, and build and parser read and write
 * the same fields, so one instance shared across threads needs locking outside this class.
 */
public class ConfigKernel {
	
	/**
	 * Each boolean below becomes one two-character pair in the 9F01 value, in the order build
	 * appends them; true is written as "01" and false as "00".
	 */
	private boolean m_PSE=true;
	private boolean m_CardHolderConfirm=true;
	private boolean m_PreferredDisplayOrder=false;
	private boolean m_LanguateSelect=true;
	private boolean m_RevocationOfIssuerPublicKey=true;
	private boolean m_Default_DDOL=true;
	private boolean m_Bypass_PIN_Entry=true;
	private boolean m_Subsequent_Bypass_PIN_Entry=true;
	private boolean m_Getdata_For_PIN_Try_Counter=true;
	private boolean m_Floor_Limit_Checking=true;
	private boolean m_Random_Transaction_Selection=true;
	private boolean m_Velocity_Checking=true;
	private boolean m_TransactionLog=true;
	private boolean m_Exception_File=true;
	private boolean m_TerminalActionCode=true;
	private boolean m_TAC_IAC_Default_SkipedWhenUnableToGoOnline=false;
	private boolean m_CDA_FailureDetectedPriorTerminalActionAnalysis=true;
	private boolean m_ForcedOnline=false;
	private boolean m_ForcedAcceptance=false;
	private boolean m_Advices=true;
	private boolean m_Issuer_Referral=true;
	private boolean m_BatchDataCapture=true;
	private boolean m_OnlineDataCapture=false;
	private boolean m_Default_TDOL=true;
	private boolean m_Terminal_SupportAccountTypeSelection=false;	
	/**
	 * Written under 9F02 as the decimal text of the byte; the default 1 equals
	 * EMV_DEFAULT_ACTION_CODE_AFTER_GAC1.
	 */
	private byte m_DefaultActionCodeMethod = 1;
	/**
	 * Written under 9F03; the default 0 equals EMV_CDA_MODE1, and the four mode constants below
	 * span 0 to 3.
	 */
	private byte m_CDA_Method = 0;
	/**
	 * The three arrays are written under 9F04, 9F05 and 9F06 exactly as stored, with no conversion
	 * or length check; the initializers turn the digit strings into bytes through
	 * BCDHelper.StrToBCD.
	 */
	private byte[] m_TerminalType=BCDHelper.StrToBCD("22");
	private byte[] m_TerminalCapabilities=BCDHelper.StrToBCD("E0E9C8");
	private byte[] m_AddtionalTerminalCapabilities=BCDHelper.StrToBCD("F000F0F001");
	
	/**
	 * Values for m_CDA_Method.
	 */
	public static final byte EMV_CDA_MODE1 = (byte) 0x00;
	public static final byte EMV_CDA_MODE2 = (byte) 0x01;
	public static final byte EMV_CDA_MODE3 = (byte) 0x02;
	public static final byte EMV_CDA_MODE4 = (byte) 0x03;
	
	/**
	 * Values for m_DefaultActionCodeMethod.
	 */
	public static final byte EMV_DEFAULT_ACTION_CODE_BEFOR_GAC1 = (byte) 0x00;
	public static final byte EMV_DEFAULT_ACTION_CODE_AFTER_GAC1 = (byte) 0x01;


	/**
	 * Tag names as hex strings for BerTag; build and parser use the same constants, so changing
	 * one changes both the tag written and the tag looked up.
	 */
	private static final String TAG_CONFIG = "9F01";
	private static final String TAG_CONFIG_CODE_METHOD = "9F02";
	private static final String TAG_CONFIG_CDA_METHOD = "9F03";
	private static final String TAG_CONFIG_TERMINAL_TYPE = "9F04";
	private static final String TAG_CONFIG_TERMINAL_CAPABILITIES = "9F05";
	private static final String TAG_CONFIG_ADDTIONAL_TERMINAL_CAPABILITIES = "9F06";
	
	/**
	 * Appends the pair for one flag; every call adds exactly two characters, which keeps each flag
	 * at the even offset that parser reads.
	 */
	private void setConfig(boolean obj,StringBuilder builder){
		if(obj)
			builder.append("01");
		else 
			builder.append("00");
	}
	
	/**
	 * Returns a new TLV byte array on each call and changes no field of this object.
	 */
	public byte[] build(){
		BerTlvBuilder berTlvBuilder = new BerTlvBuilder();
		StringBuilder builder = new StringBuilder();
		// The call order defines the layout: the nth call, counting from zero, fills characters 2n
		// and 2n+1, so m_PSE sits at 0-1, m_CardHolderConfirm at 2-3 and
		// m_Terminal_SupportAccountTypeSelection, the twenty-fifth, at 48-49, giving a
		// 50-character string. Adding, removing or reordering a flag here needs the same change to
		// the substring offsets in parser.
		setConfig(m_PSE, builder);setConfig(m_CardHolderConfirm, builder);setConfig(m_PreferredDisplayOrder, builder);setConfig(m_LanguateSelect, builder);
		setConfig(m_RevocationOfIssuerPublicKey, builder);setConfig(m_Default_DDOL, builder);setConfig(m_Bypass_PIN_Entry, builder);setConfig(m_Subsequent_Bypass_PIN_Entry, builder);
		setConfig(m_Getdata_For_PIN_Try_Counter, builder);setConfig(m_Floor_Limit_Checking, builder);setConfig(m_Random_Transaction_Selection, builder);setConfig(m_Velocity_Checking, builder);
		setConfig(m_TransactionLog, builder);setConfig(m_Exception_File, builder);setConfig(m_TerminalActionCode, builder);setConfig(m_TAC_IAC_Default_SkipedWhenUnableToGoOnline, builder);
		setConfig(m_CDA_FailureDetectedPriorTerminalActionAnalysis, builder);setConfig(m_ForcedOnline, builder);setConfig(m_ForcedAcceptance, builder);setConfig(m_Advices, builder);
		setConfig(m_Issuer_Referral, builder);setConfig(m_BatchDataCapture, builder);setConfig(m_OnlineDataCapture, builder);setConfig(m_Default_TDOL, builder);
		setConfig(m_Terminal_SupportAccountTypeSelection, builder);
		// The 50 characters are converted by StrToBCD into the 9F01 value; parser turns that value
		// back into text with bcdToString before it reads the pairs.
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG),BCDHelper.StrToBCD(builder.toString())));
		// The byte is turned into its decimal text, so 1 becomes "1", before StrToBCD; parser
		// reads it back with getIntValue rather than as text.
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG_CODE_METHOD),BCDHelper.StrToBCD(m_DefaultActionCodeMethod+"")));
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG_CDA_METHOD),BCDHelper.StrToBCD(m_CDA_Method+"")));
		// Raw arrays go in unchanged, so whatever length the setter stored is the length written.
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG_TERMINAL_TYPE),m_TerminalType));
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG_TERMINAL_CAPABILITIES),m_TerminalCapabilities));
		berTlvBuilder.addBerTlv(new BerTlv(new BerTag(TAG_CONFIG_ADDTIONAL_TERMINAL_CAPABILITIES),m_AddtionalTerminalCapabilities));
		byte[] config = berTlvBuilder.buildArray();
		// Logging comes before the return, so every call to build writes the whole block, all flag
		// values included, to the log.
		LogUtil.si(ConfigKernel.class,"ConfigKernel:"+BCDHelper.bcdToString(config, 0, config.length));
		return config;
		
	}
	
	/**
	 * Decodes the string with StrToBCD, parses the bytes as BER-TLV and copies the values into
	 * this object's fields. When 9F01, 9F02 or 9F03 is absent, the matching fields keep their
	 * current values, so a partial block is merged into the existing state.
	 */
	public void parser(String configKernelStr){
		byte[] configKernel = BCDHelper.StrToBCD(configKernelStr);
		BerTlvParser berTlvParser = new BerTlvParser();
		BerTlvs tlvs = berTlvParser.parse(configKernel);
		// When 9F01 is present its text must be at least 50 characters, since the last flag reads
		// characters 48-49; a shorter value makes substring throw StringIndexOutOfBoundsException
		// partway through, after the earlier flags have already been updated. Characters past the
		// fiftieth are not read.
		if(null !=tlvs.find(new BerTag(TAG_CONFIG))){
			byte[] config = tlvs.find(new BerTag(TAG_CONFIG)).getBytesValue();
			String bcdToString = BCDHelper.bcdToString(config, 0, config.length);
			// A flag is true only for the exact pair "01"; "00" and any other pair, such as "02",
			// read as false.
			m_PSE= bcdToString.substring(0,2).equals("01");
			m_CardHolderConfirm = bcdToString.substring(2,4).equals("01");
			m_PreferredDisplayOrder = bcdToString.substring(4,6).equals("01");
			this.m_LanguateSelect=bcdToString.substring(6,8).equals("01");
			this.m_RevocationOfIssuerPublicKey=bcdToString.substring(8,10).equals("01");
			this.m_Default_DDOL=bcdToString.substring(10,12).equals("01");
			this.m_Bypass_PIN_Entry=bcdToString.substring(12,14).equals("01");
			this.m_Subsequent_Bypass_PIN_Entry=bcdToString.substring(14,16).equals("01");
			this.m_Getdata_For_PIN_Try_Counter=bcdToString.substring(16,18).equals("01");
			this.m_Floor_Limit_Checking=bcdToString.substring(18,20).equals("01");
			this.m_Random_Transaction_Selection=bcdToString.substring(20,22).equals("01");
			this.m_Velocity_Checking=bcdToString.substring(22,24).equals("01");
			this.m_TransactionLog=bcdToString.substring(24,26).equals("01");
			this.m_Exception_File=bcdToString.substring(26,28).equals("01");
			this.m_TerminalActionCode=bcdToString.substring(28,30).equals("01");
			this.m_TAC_IAC_Default_SkipedWhenUnableToGoOnline=bcdToString.substring(30,32).equals("01");
			this.m_CDA_FailureDetectedPriorTerminalActionAnalysis=bcdToString.substring(32,34).equals("01");
			this.m_ForcedOnline=bcdToString.substring(34,36).equals("01");
			this.m_ForcedAcceptance=bcdToString.substring(36,38).equals("01");
			this.m_Advices=bcdToString.substring(38,40).equals("01");
			this.m_Issuer_Referral=bcdToString.substring(40,42).equals("01");
			this.m_BatchDataCapture=bcdToString.substring(42,44).equals("01");
			this.m_OnlineDataCapture=bcdToString.substring(44,46).equals("01");
			this.m_Default_TDOL=bcdToString.substring(46,48).equals("01");
			this.m_Terminal_SupportAccountTypeSelection=bcdToString.substring(48,50).equals("01");
		}
		// The cast to byte keeps only the low eight bits of the int value; the constants 0 and 1
		// fit without loss.
		if(null !=tlvs.find(new BerTag(TAG_CONFIG_CODE_METHOD))){
			this.m_DefaultActionCodeMethod=(byte)tlvs.find(new BerTag(TAG_CONFIG_CODE_METHOD)).getIntValue();
		}
		// Same handling as 9F02: the int value is cast to byte, and the CDA mode constants 0 to 3
		// fit without loss.
		if(null !=tlvs.find(new BerTag(TAG_CONFIG_CDA_METHOD))){
			this.m_CDA_Method=(byte)tlvs.find(new BerTag(TAG_CONFIG_CDA_METHOD)).getIntValue();
		}
		// Unlike the tags above, these three are read without a presence check, so the input must
		// contain all of them; each field then holds the byte value taken from its parsed TLV.
		this.m_TerminalType=tlvs.find(new BerTag(TAG_CONFIG_TERMINAL_TYPE)).getBytesValue();
		this.m_TerminalCapabilities=tlvs.find(new BerTag(TAG_CONFIG_TERMINAL_CAPABILITIES)).getBytesValue();
		this.m_AddtionalTerminalCapabilities=tlvs.find(new BerTag(TAG_CONFIG_ADDTIONAL_TERMINAL_CAPABILITIES)).getBytesValue();		
		
	}

	/**
	 * The accessors below check nothing; a value set through them takes effect at the next call to
	 * build or toString.
	 */
	public boolean isM_PSE() {
		return m_PSE;
	}

	public void setM_PSE(boolean m_PSE) {
		this.m_PSE = m_PSE;
	}

	public boolean isM_CardHolderConfirm() {
		return m_CardHolderConfirm;
	}

	public void setM_CardHolderConfirm(boolean m_CardHolderConfirm) {
		this.m_CardHolderConfirm = m_CardHolderConfirm;
	}

	public boolean isM_PreferredDisplayOrder() {
		return m_PreferredDisplayOrder;
	}

	public void setM_PreferredDisplayOrder(boolean m_PreferredDisplayOrder) {
		this.m_PreferredDisplayOrder = m_PreferredDisplayOrder;
	}

	public boolean isM_LanguateSelect() {
		return m_LanguateSelect;
	}

	public void setM_LanguateSelect(boolean m_LanguateSelect) {
		this.m_LanguateSelect = m_LanguateSelect;
	}

	public boolean isM_RevocationOfIssuerPublicKey() {
		return m_RevocationOfIssuerPublicKey;
	}

	public void setM_RevocationOfIssuerPublicKey(
			boolean m_RevocationOfIssuerPublicKey) {
		this.m_RevocationOfIssuerPublicKey = m_RevocationOfIssuerPublicKey;
	}

	public boolean isM_Default_DDOL() {
		return m_Default_DDOL;
	}

	public void setM_Default_DDOL(boolean m_Default_DDOL) {
		this.m_Default_DDOL = m_Default_DDOL;
	}

	public boolean isM_Bypass_PIN_Entry() {
		return m_Bypass_PIN_Entry;
	}

	public void setM_Bypass_PIN_Entry(boolean m_Bypass_PIN_Entry) {
		this.m_Bypass_PIN_Entry = m_Bypass_PIN_Entry;
	}

	public boolean isM_Subsequent_Bypass_PIN_Entry() {
		return m_Subsequent_Bypass_PIN_Entry;
	}

	public void setM_Subsequent_Bypass_PIN_Entry(
			boolean m_Subsequent_Bypass_PIN_Entry) {
		this.m_Subsequent_Bypass_PIN_Entry = m_Subsequent_Bypass_PIN_Entry;
	}

	public boolean isM_Getdata_For_PIN_Try_Counter() {
		return m_Getdata_For_PIN_Try_Counter;
	}

	public void setM_Getdata_For_PIN_Try_Counter(
			boolean m_Getdata_For_PIN_Try_Counter) {
		this.m_Getdata_For_PIN_Try_Counter = m_Getdata_For_PIN_Try_Counter;
	}

	public boolean isM_Floor_Limit_Checking() {
		return m_Floor_Limit_Checking;
	}

	public void setM_Floor_Limit_Checking(boolean m_Floor_Limit_Checking) {
		this.m_Floor_Limit_Checking = m_Floor_Limit_Checking;
	}

	public boolean isM_Random_Transaction_Selection() {
		return m_Random_Transaction_Selection;
	}

	public void setM_Random_Transaction_Selection(
			boolean m_Random_Transaction_Selection) {
		this.m_Random_Transaction_Selection = m_Random_Transaction_Selection;
	}

	public boolean isM_Velocity_Checking() {
		return m_Velocity_Checking;
	}

	public void setM_Velocity_Checking(boolean m_Velocity_Checking) {
		this.m_Velocity_Checking = m_Velocity_Checking;
	}

	public boolean isM_TransactionLog() {
		return m_TransactionLog;
	}

	public void setM_TransactionLog(boolean m_TransactionLog) {
		this.m_TransactionLog = m_TransactionLog;
	}

	public boolean isM_Exception_File() {
		return m_Exception_File;
	}

	public void setM_Exception_File(boolean m_Exception_File) {
		this.m_Exception_File = m_Exception_File;
	}

	public boolean isM_TerminalActionCode() {
		return m_TerminalActionCode;
	}

	public void setM_TerminalActionCode(boolean m_TerminalActionCode) {
		this.m_TerminalActionCode = m_TerminalActionCode;
	}

	public boolean isM_TAC_IAC_Default_SkipedWhenUnableToGoOnline() {
		return m_TAC_IAC_Default_SkipedWhenUnableToGoOnline;
	}

	public void setM_TAC_IAC_Default_SkipedWhenUnableToGoOnline(
			boolean m_TAC_IAC_Default_SkipedWhenUnableToGoOnline) {
		this.m_TAC_IAC_Default_SkipedWhenUnableToGoOnline = m_TAC_IAC_Default_SkipedWhenUnableToGoOnline;
	}

	public boolean isM_CDA_FailureDetectedPriorTerminalActionAnalysis() {
		return m_CDA_FailureDetectedPriorTerminalActionAnalysis;
	}

	public void setM_CDA_FailureDetectedPriorTerminalActionAnalysis(
			boolean m_CDA_FailureDetectedPriorTerminalActionAnalysis) {
		this.m_CDA_FailureDetectedPriorTerminalActionAnalysis = m_CDA_FailureDetectedPriorTerminalActionAnalysis;
	}

	/**
	 * build writes this byte as decimal text, so the EMV_DEFAULT_ACTION_CODE constants each give a
	 * single digit.
	 */
	public byte getM_DefaultActionCodeMethod() {
		return m_DefaultActionCodeMethod;
	}

	/**
	 * Any byte is accepted and stored as given.
	 */
	public void setM_DefaultActionCodeMethod(byte m_DefaultActionCodeMethod) {
		this.m_DefaultActionCodeMethod = m_DefaultActionCodeMethod;
	}

	public byte getM_CDA_Method() {
		return m_CDA_Method;
	}

	/**
	 * The EMV_CDA_MODE constants give the values 0 to 3; the setter stores any byte without
	 * checking.
	 */
	public void setM_CDA_Method(byte m_CDA_Method) {
		this.m_CDA_Method = m_CDA_Method;
	}

	public boolean isM_ForcedOnline() {
		return m_ForcedOnline;
	}

	public void setM_ForcedOnline(boolean m_ForcedOnline) {
		this.m_ForcedOnline = m_ForcedOnline;
	}

	public boolean isM_ForcedAcceptance() {
		return m_ForcedAcceptance;
	}

	public void setM_ForcedAcceptance(boolean m_ForcedAcceptance) {
		this.m_ForcedAcceptance = m_ForcedAcceptance;
	}

	public boolean isM_Advices() {
		return m_Advices;
	}

	public void setM_Advices(boolean m_Advices) {
		this.m_Advices = m_Advices;
	}

	public boolean isM_Issuer_Referral() {
		return m_Issuer_Referral;
	}

	public void setM_Issuer_Referral(boolean m_Issuer_Referral) {
		this.m_Issuer_Referral = m_Issuer_Referral;
	}

	public boolean isM_BatchDataCapture() {
		return m_BatchDataCapture;
	}

	public void setM_BatchDataCapture(boolean m_BatchDataCapture) {
		this.m_BatchDataCapture = m_BatchDataCapture;
	}

	public boolean isM_OnlineDataCapture() {
		return m_OnlineDataCapture;
	}

	public void setM_OnlineDataCapture(boolean m_OnlineDataCapture) {
		this.m_OnlineDataCapture = m_OnlineDataCapture;
	}

	public boolean isM_Default_TDOL() {
		return m_Default_TDOL;
	}

	public void setM_Default_TDOL(boolean m_Default_TDOL) {
		this.m_Default_TDOL = m_Default_TDOL;
	}

	public boolean isM_Terminal_SupportAccountTypeSelection() {
		return m_Terminal_SupportAccountTypeSelection;
	}

	public void setM_Terminal_SupportAccountTypeSelection(
			boolean m_Terminal_SupportAccountTypeSelection) {
		this.m_Terminal_SupportAccountTypeSelection = m_Terminal_SupportAccountTypeSelection;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its contents changes what build
	 * writes next.
	 */
	public byte[] getM_TerminalType() {
		return m_TerminalType;
	}

	/**
	 * Keeps the caller's array by reference; a null here makes toString throw NullPointerException
	 * when it reads the length.
	 */
	public void setM_TerminalType(byte[] m_TerminalType) {
		this.m_TerminalType = m_TerminalType;
	}

	/**
	 * Returns the stored array itself, so edits by the caller reach the next build.
	 */
	public byte[] getM_TerminalCapabilities() {
		return m_TerminalCapabilities;
	}

	/**
	 * Stores the reference as given; it must be non-null for toString to work.
	 */
	public void setM_TerminalCapabilities(byte[] m_TerminalCapabilities) {
		this.m_TerminalCapabilities = m_TerminalCapabilities;
	}

	/**
	 * Returns the stored array itself, so edits by the caller reach the next build.
	 */
	public byte[] getM_AddtionalTerminalCapabilities() {
		return m_AddtionalTerminalCapabilities;
	}

	/**
	 * Stores the reference as given; it must be non-null for toString to work.
	 */
	public void setM_AddtionalTerminalCapabilities(
			byte[] m_AddtionalTerminalCapabilities) {
		this.m_AddtionalTerminalCapabilities = m_AddtionalTerminalCapabilities;
	}

	/**
	 * Lists every field by name; the three arrays are shown as hex text through bcdToString, which
	 * reads their lengths, so all three must be non-null.
	 */
	@Override
	public String toString() {
		return "ConfigKernel [m_PSE=" + m_PSE + ", m_CardHolderConfirm="
				+ m_CardHolderConfirm + ", m_PreferredDisplayOrder="
				+ m_PreferredDisplayOrder + ", m_LanguateSelect="
				+ m_LanguateSelect + ", m_RevocationOfIssuerPublicKey="
				+ m_RevocationOfIssuerPublicKey + ", m_Default_DDOL="
				+ m_Default_DDOL + ", m_Bypass_PIN_Entry="
				+ m_Bypass_PIN_Entry + ", m_Subsequent_Bypass_PIN_Entry="
				+ m_Subsequent_Bypass_PIN_Entry
				+ ", m_Getdata_For_PIN_Try_Counter="
				+ m_Getdata_For_PIN_Try_Counter + ", m_Floor_Limit_Checking="
				+ m_Floor_Limit_Checking + ", m_Random_Transaction_Selection="
				+ m_Random_Transaction_Selection + ", m_Velocity_Checking="
				+ m_Velocity_Checking + ", m_TransactionLog="
				+ m_TransactionLog + ", m_Exception_File=" + m_Exception_File
				+ ", m_TerminalActionCode=" + m_TerminalActionCode
				+ ", m_TAC_IAC_Default_SkipedWhenUnableToGoOnline="
				+ m_TAC_IAC_Default_SkipedWhenUnableToGoOnline
				+ ", m_CDA_FailureDetectedPriorTerminalActionAnalysis="
				+ m_CDA_FailureDetectedPriorTerminalActionAnalysis
				+ ", m_ForcedOnline=" + m_ForcedOnline
				+ ", m_ForcedAcceptance=" + m_ForcedAcceptance
				+ ", m_Advices=" + m_Advices + ", m_Issuer_Referral="
				+ m_Issuer_Referral + ", m_BatchDataCapture="
				+ m_BatchDataCapture + ", m_OnlineDataCapture="
				+ m_OnlineDataCapture + ", m_Default_TDOL=" + m_Default_TDOL
				+ ", m_Terminal_SupportAccountTypeSelection="
				+ m_Terminal_SupportAccountTypeSelection
				+ ", m_DefaultActionCodeMethod=" + m_DefaultActionCodeMethod
				+ ", m_CDA_Method=" + m_CDA_Method + ", m_TerminalType="
				+ BCDHelper.bcdToString(m_TerminalType, 0, m_TerminalType.length) + ", m_TerminalCapabilities="
				+ BCDHelper.bcdToString(m_TerminalCapabilities, 0, m_TerminalCapabilities.length) + ", m_AddtionalTerminalCapabilities="
				+ BCDHelper.bcdToString(m_AddtionalTerminalCapabilities, 0, m_AddtionalTerminalCapabilities.length) + "]";
	}

	
	
}
