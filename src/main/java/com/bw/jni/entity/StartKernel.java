/*
 * Builds and reads back the tagged byte message that starts a card-kernel transaction. The amount
 * constructor fills every field: a fixed transaction type, the current local date and time, a
 * counter read from GlobalTransData, and fixed kernel start and version values. build() writes the
 * fields as BerTlv entries in a fixed order and logs the whole message. parser() takes the same
 * message as text and restores amount, cash, date, time and type, but resets the counter, log flag
 * and kernel values to fixed values instead of reading them.
 */
package com.bw.jni.entity;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;
import com.bw.jni.util.BCDHelper;
import com.bw.jni.util.tlv.BerTag;
import com.bw.jni.util.tlv.BerTlv;
import com.bw.jni.util.tlv.BerTlvBuilder;
import com.bw.jni.util.tlv.BerTlvParser;
import com.bw.jni.util.tlv.BerTlvs;
import com.bw.jni.util.tlv.HexUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 功能描述：
 * 开启内核参数
 *
 */
public class StartKernel implements Serializable,IKernel{

	private static final long serialVersionUID = 1L;
	/**
	 * These are the values build() writes under tag 9C after turning the int into decimal text; of
	 * them, only EMV_GOODS is chosen by this class itself.
	 */
	public static final int TRANSACTION_TYPE_VISA_SALE		=	0x00;	
	public static final int TRANSACTION_TYPE_VISA_REFUND	=	0x01;		
	public static final int TRANSACTION_TYPE_VISA_CASH		=	0x02;
	public static final int TRANSACTION_TYPE_VISA_CASHBACK	=	0x03;
	public static final int TRANSACTION_TYPE_EMV_GOODS		=	0x05;
	public static final int TRANSACTION_TYPE_EMV_CASH		=	0x06;
	public static final int TRANSACTION_TYPE_EMV_CASHBACK	=	0x07;
	public static final int TRANSACTION_TYPE_EMV_SERVICE	=	0x08;
	public static final int TRANSACTION_TYPE_EMV_INQUIRY	=	0x09;
	public static final int TRANSACTION_TYPE_EMV_TRANSFER	=	0x0A;
	public static final int TRANSACTION_TYPE_EMV_PAYMENT	=	0x0B;
	public static final int TRANSACTION_TYPE_EMV_ADMIN		=	0x0C;
	public static final int TRANSACTION_TYPE_EMV_DEPOSIT	=	0x0D;
	public static final int TRANSACTION_TYPE_RUPAY_MONEY_ADD	 = 0x0E;
	public static final int TRANSACTION_TYPE_RUPAY_BALANCE_ENQUIRY	= 0x0F;			
	public static final int TRANSACTION_TYPE_RUPAY_VOID		=	    0x10;
	public static final int TRANSACTION_TYPE_RUPAY_SERVICE_CREATION	= 0x11;				
	public static final int TRANSACTION_TYPE_RUPAY_SERVICE_UPDATE	= 0x12;				
	public static final int TRANSACTION_TYPE_RUPAY_UPDATE_BALANCE		=	0x13;
	
	/**
	 * build() hands these strings straight to BerTag, and parser() looks entries up by the same
	 * strings passed through HexUtil.parseHex.
	 */
	private static final String TAG_TRANS_TYPE="9C";//交易类型
	private static final String TAG_TRANS_AMT="9F02";//交易金额
	private static final String TAG_TRANS_CASH="9F03";//返现金额
	private static final String TAG_TRANS_DATE="9A";//交易日期
	private static final String TAG_TRANS_TIME="9F21";//交易时间
	private static final String TAG_TRANS_LOG="9F70";//是否打开交易日志
	private static final String TAG_TRANS_RANDOM="9F71";//是否要求随机输入
	private static final String TAG_TRANS_TARNS_COUNTER="9F72";//交易计数器
	private static final String TAG_TRANS_KERNEL_VERSION="9F73";//内核版本
	private static final String TAG_TRANS_KERNEL_START="9F74";//选择使用的内核
	
	/**
	 * 交易类型，取值见 TRANSACTION_TYPE_* 常量
	 */
	private int TransType;//TAG_TRANS_TYPE
	
	/**
	 * Amount and cash are written as the bytes of their characters. A null value gives an entry
	 * with an empty value, not a missing tag.
	 */
	private String TransAmt;//TAG_TRANS_AMT
	private String TransCash;//TAG_TRANS_CASH
	/**
	 * Date and time are six digits each, handed to HexUtil.parseHex in build() and read back with
	 * getHexValue in parser(), so the digit text survives a round trip.
	 */
	private String TransDate;//TAG_TRANS_DATE
	private String TransTime;//TAG_TRANS_TIME
	/**
	 * This is decimal text, written as its character bytes.
	 */
	private String TarnsCounter;//TAG_TRANS_TARNS_COUNTER
	
	/**
	 * When this is false, build() leaves tag 9F70 out altogether rather than writing a zero value.
	 */
	private boolean TransLog=true;//TAG_TRANS_LOG
	
	/**
	 * Both kernel ints are written as their decimal text parsed by HexUtil.parseHex, so an int of
	 * 16 is written as the byte 0x16, not 0x10.
	 */
	private int TransKernelStart;//TAG_TRANS_KERNEL_START
	private int TransKernelVersion;//TAG_TRANS_KERNEL_VERSION
	/**
	 * The counter is read from GlobalTransData once, here, so later changes to it do not reach an
	 * object that already exists.
	 */
	public StartKernel(String TransAmt,String TransCash) 
	{
		this.TransAmt=TransAmt;
		this.TransCash=TransCash;
		this.TransType=StartKernel.TRANSACTION_TYPE_EMV_GOODS;
		// The 14-character stamp is split at fixed offsets. Characters 2 to 7 give a two-digit
		// year, the month and the day, dropping the century, and characters 8 onward give the
		// hour, minute and second.
		String datetime=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));		
		this.TransDate=datetime.substring(2, 8);
		this.TransTime=datetime.substring(8);
		this.TarnsCounter=GlobalTransData.getInstance().getRfcount()+"";
		this.TransKernelStart=0x10;
		this.TransKernelVersion=0x0E;
	}
	
	
	/**
	 * This constructor leaves every string null. build() calls getBytes() on the counter, so set
	 * it through setTarnsCounter or parser() before building.
	 */
	public StartKernel(){
		
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * This sets the same flag as setTransLog, which decides whether build() emits tag 9F70.
	 */
	public void openLog(boolean b){//是否记录预处理日志
		TransLog = b;
	}
	
	public int getTransType() {
		return TransType;
	}


	public void setTransType(int transType) {
		TransType = transType;
	}


	public String getTransAmt() {
		return TransAmt;
	}


	public void setTransAmt(String transAmt) {
		TransAmt = transAmt;
	}


	public String getTransCash() {
		return TransCash;
	}


	public void setTransCash(String transCash) {
		TransCash = transCash;
	}


	public String getTransDate() {
		return TransDate;
	}


	public void setTransDate(String transDate) {
		TransDate = transDate;
	}


	public String getTransTime() {
		return TransTime;
	}


	public void setTransTime(String transTime) {
		TransTime = transTime;
	}


	public String getTarnsCounter() {
		return TarnsCounter;
	}


	public void setTarnsCounter(String tarnsCounter) {
		TarnsCounter = tarnsCounter;
	}


	public boolean isTransLog() {
		return TransLog;
	}


	public void setTransLog(boolean transLog) {
		TransLog = transLog;
	}


	public int getTransKernelStart() {
		return TransKernelStart;
	}


	public void setTransKernelStart(int transKernelStart) {
		TransKernelStart = transKernelStart;
	}


	public int getTransKernelVersion() {
		return TransKernelVersion;
	}


	public void setTransKernelVersion(int transKernelVersion) {
		TransKernelVersion = transKernelVersion;
	}


	@Override
	public byte[] build() {
		// Entries go into the message in the order they are added here, so moving a line changes
		// the byte layout the kernel receives.
		BerTlvBuilder br = new BerTlvBuilder();
		
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_TYPE), BCDHelper.StrToBCD(TransType+"")));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_AMT), TransAmt == null ? new byte[0] : TransAmt.getBytes()));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_CASH), TransCash == null ? new byte[0] : TransCash.getBytes()));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_DATE), HexUtil.parseHex(TransDate)));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_TIME), HexUtil.parseHex(TransTime)));
		// The log tag is written with the value 01 only when the flag is on; it is never written
		// with any other value.
		if(TransLog){
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_LOG), HexUtil.parseHex("01")));
		}
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_TARNS_COUNTER), TarnsCounter.getBytes()));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_KERNEL_VERSION), HexUtil.parseHex(TransKernelVersion+"")));
		br.addBerTlv(new BerTlv(new BerTag(TAG_TRANS_KERNEL_START), HexUtil.parseHex(TransKernelStart+"")));
		byte[] startkernel = br.buildArray();
		// The full message is logged through BCDHelper.bcdToString before it is returned.
		String string = "StartKernel:"+BCDHelper.bcdToString(startkernel, 0, startkernel.length);
		LogUtil.si(StartKernel.class, string);
		return startkernel;
		
	}
	

	@Override
	public void parser(String startkernel) {
		// The input is text that BCDHelper.StrToBCD turns into the message bytes; its tags are
		// then looked up one by one.
		BerTlvParser brs = new BerTlvParser();
		BerTlvs btls = brs.parse(BCDHelper.StrToBCD(startkernel));
		
		BerTlv TransAMT = btls.find(new BerTag(HexUtil.parseHex(TAG_TRANS_AMT)));
		BerTlv TransCASH = btls.find(new BerTag(HexUtil.parseHex(TAG_TRANS_CASH)));
		BerTlv TransTYPE = btls.find(new BerTag(HexUtil.parseHex(TAG_TRANS_TYPE)));
		BerTlv TransDATE = btls.find(new BerTag(HexUtil.parseHex(TAG_TRANS_DATE)));
		BerTlv TransTIME = btls.find(new BerTag(HexUtil.parseHex(TAG_TRANS_TIME)));
		
		if(TransAMT == null){
			TransAmt = null;
		}else{
			// build() writes the amount as its characters, so it reads back as text.
			TransAmt = TransAMT.getTextValue();
		}		
		if(TransCASH==null){
			TransCash = null;			
		}else{
			TransCash = TransCASH.getTextValue();
		}
		// A missing date or time falls back to a fixed six-digit string, not to the current clock.
		if(TransDATE==null){
			TransDate = "180828";
		}else{
			TransDate = TransDATE.getHexValue();			
		}
		if(TransTIME==null){
			TransTime = "212020";
		}else{
			
			TransTime = TransTIME.getHexValue();
		}
		
		// These four fields are never read from the input. Each call overwrites them with fixed
		// values, discarding anything set beforehand.
		TarnsCounter = 120+"";
		
		TransLog = true;//TAG_TRANS_LOG
		TransKernelStart = 0x10;
		TransKernelVersion = 0x0E;
	
		// A missing type tag leaves TransType as it was. A present but empty value sets -1, which
		// matches none of the TRANSACTION_TYPE_* constants.
		if(TransTYPE!=null){
			if(TransTYPE.getBytesValue()==null||TransTYPE.getBytesValue().length==0){
				TransType = -1;
			}else{
				// build() BCD-codes the type from its decimal text, so 0x16 reads back as 16.
				TransType = Integer.parseInt(TransTYPE.getHexValue());
			}
		}
		
	}
}
