/*
 * Wraps a POS SDK behind integer-status methods: contact, contactless and magnetic-stripe card
 * calls go to one PosCardManager, key loading and cryptography go to one PosSecurityManager, and
 * version and clock calls go to one PosAccessoryManager, all three fetched once by the
 * constructor. Card use follows an open, detect, read, close order on the shared card manager, and
 * the fetch-data type chosen at open time matches the descriptor later passed to getCardInfo.
 * Security methods wrap caller arrays in PosByteArray, call the SDK, and copy the result back only
 * when it returns 0. Key writers build a PedKeyInfo (source type and index, destination type and
 * index, algorithm, length, data) plus a PedKcvInfo check descriptor, and several also load the
 * same data as a type-5 key beside the main key.
 */
package com.tormerix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

/**
 * SDK 功能封装类
 */
public class SpFunctions {
    // PED 密钥类型 ..........................................................................
    public static final int PED_TLK = 1;
    /**
     * Destination key types written through PedKeyInfo below use these values: 2 for PED_TMK, 3
     * for PED_TPK, 4 for PED_TAK, 5 for PED_TDK, 6 for PedWriteTEK, PedWriteTRK and
     * PedWriteTAK_NEW, and 9 for PedWriteTTK; among the fixed values, 1 appears only as a source
     * type.
     */
    public static final int PED_TMK = 2;
    public static final int PED_TPK = 3;
    public static final int PED_TAK = 4;
    public static final int PED_TDK = 5;
    public static final int PED_TEK = 6;
    public static final int PED_TTK = 9;

    /** 密钥算法类型 **/
    public static final int PED_DES = 0;
    /**
     * PED_DES and PED_TDES share the value 0, so the algorithm flag alone cannot tell them apart;
     * the fixed-algorithm writers below pass either 0 (by name or as a literal) or PED_SM4.
     */
    public static final int PED_TDES = 0;
    public static final int PED_AES = 0x10;
    public static final int PED_SM4 = 0x20;

    /** DES 计算模式 **/
    public static final int PED_ECB_ENC = 0; /* DES Encrypt with ECB mode */
    public static final int PED_ECB_DEC = 1; /* DES Decrypt with ECB mode */
    public static final int PED_CBC_ENC = 2; /* DES Encrypt with CBC mode */
    public static final int PED_CBC_DEC = 3; /* DES Decrypt with CBC mode */

    /**PED 密钥索引 **/
    public static final int PIN_KEY_INDEX = 10;
    public static final int MAC_KEY_INDEX = 11;
    public static final int TRACK_KEY_INDEX = 12;
    public static final int PROTECTKEYINDEX = 9;
    /**
     * TMPKEYINDEX equals TRACK_KEY_INDEX, so PedWriteTmpKeyWithoutKcv and the companion write in
     * the four-argument PedWriteTRK both target type-5 slot 12.
     */
    public static final int TMPKEYINDEX = 12;

	/**
	 * Each manager comes from its getDefault() in the constructor; methods that reach the SDK
	 * delegate to one of these three.
	 */
	private PosSecurityManager mPosSecurityManager;

	/**
	 * One card manager serves open type 1 from IccSelectSlot, type 2 from PiccOpen and type 4 from
	 * the magnetic-card inits; PiccClose and MagCardCancel both call its close().
	 */
	private PosCardManager mPosCardManager;

	private PosAccessoryManager mPosAccessoryManager;

	public SpFunctions() {
		mPosSecurityManager = PosSecurityManager.getDefault();
		mPosCardManager = PosCardManager.getDefault();
		mPosAccessoryManager = PosAccessoryManager.getDefault();
	}

	/**
	 * The slot goes into the bundle under the icccard-slot key; IccGetAtr later reads card info
	 * with the same type 1.
	 */
	public int IccSelectSlot(int slot) {
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-slot", slot);
		return mPosCardManager.open(1, bundle);
	}

	public int IccReset() {
		return mPosCardManager.resetCard();
	}

	/**
	 * Passes a timeout argument of 30 * 1000 = 30000 with no options bundle, where IccDetect,
	 * MagCardCheck and PedEncryMagDetect pass 0.
	 */
	public int PosCardDetect() {
		return mPosCardManager.detectCard(null, 30*1000);
	}

	public int IccDetect() {
		Bundle bundle = new Bundle();
		return mPosCardManager.detectCard(null, 0);
	}

	/**
	 * pAtr is wrapped as the attribute array of a type-1 descriptor. Here a positive result, not
	 * 0, means success, and only then is mAttribute copied into pAtr, which must be at least as
	 * long as mAttribute or arraycopy throws.
	 */
	public int IccGetAtr(byte[] pAtr) {
		int ret = 0;
		PosCardInfo cardInfo = new PosCardInfo(1, 0, 0, null, pAtr);
		ret = mPosCardManager.getCardInfo(1, cardInfo);
		if(ret > 0) {
			System.arraycopy(cardInfo.mAttribute, 0, pAtr, 0, cardInfo.mAttribute.length);
		}
		return ret;
	}

	/**
	 * pRecvBuf and pStatus are wrapped at their full lengths, and only a 0 result copies the
	 * response and status word back; each array must hold what the SDK returns for the copy to
	 * succeed.
	 */
	public int IccApduTransmit(byte[] pSendbuf, int nLen, byte[] pRecvBuf,
			byte[] pStatus) {
		int ret = 0;
		PosByteArray pRecvApdu = new PosByteArray(pRecvBuf, pRecvBuf.length);
		PosByteArray pStatusWord = new PosByteArray(pStatus, pStatus.length);
		ret = mPosCardManager.transmitApduToCard(pSendbuf, nLen, pRecvApdu,
				pStatusWord);
		if (ret == 0) {
			System.arraycopy(pRecvApdu.buffer, 0, pRecvBuf, 0,
					pRecvApdu.buffer.length);
			System.arraycopy(pStatusWord.buffer, 0, pStatus, 0,
					pStatusWord.buffer.length);
		}
		return ret;
	}

	/**
	 * Puts 82 under the picccard-mode key, the same key PiccDetect fills from its mode argument,
	 * and hands that bundle to removeCard.
	 */
	public int IccEject() {
		Bundle bundle = new Bundle();
		bundle.putInt("picccard-mode", 82);
		return mPosCardManager.removeCard(bundle);
	}

	/**
	 * PiccDetect and PiccClose then work on the manager this opens.
	 */
	public int PiccOpen() {
		return mPosCardManager.open(2, null);
	}

	public int PiccDetect(int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("picccard-mode", mode);
		return mPosCardManager.detectCard(bundle, 0);
	}

	public int PiccClose() {
		return mPosCardManager.close();
	}

	/**
	 * Fetch-data type 1 here matches the 1 in second place of the descriptor built by
	 * MagCardGetSingleStripInfo, while PedEncryMagInit and PedEncryMagRead use 2 in both spots.
	 */
	public int MagCardInit() {
		Bundle bundle = new Bundle();
		bundle.putInt("magcard-fetch-data-type", 1);
		return mPosCardManager.open(4, bundle);
	}

	public int MagCardCheck() {
		return mPosCardManager.detectCard(null, 0);
	}

	public int MagCardGetAllStripInfo(byte[] stripInfo) {
		// Not supported; always fails
		return -1;
	}

	/**
	 * trackNumber goes into the descriptor; on a positive result the data returned in mSerialNum
	 * is copied into stripInfo, which must be large enough to hold it.
	 */
	public int MagCardGetSingleStripInfo(int trackNumber, byte[] stripInfo) {
		int ret = 0;
		PosCardInfo cardInfo = new PosCardInfo(4, 1, trackNumber, stripInfo, null);
		ret = mPosCardManager.getCardInfo(4, cardInfo);
		if(ret > 0) {
			System.arraycopy(cardInfo.mSerialNum, 0, stripInfo, 0, cardInfo.mSerialNum.length);
		}
		return ret;
	}

	public int MagCardCancel() {
		return mPosCardManager.close();
	}

	/**
	 * keyNoBlk is passed as the SDK key index and len as the data length; dataOut is wrapped at
	 * its full length.
	 */
	public int PedDes(int keyNoBlk, int keyNoIdx, byte[] dataIn, byte[] dataOut, int len) {
		int ret = 0;
		PosByteArray pData = new PosByteArray(dataOut, dataOut.length);
		ret = mPosSecurityManager.PedCalDes(keyNoBlk, len, dataIn, pData);
		int i=0;
		// retry up to 3 times, 100 ms apart
		while(ret < 0) {
			try {
				Thread.currentThread().sleep(100);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Trace for a persistent failure: first call, then sleep and call with i at 0, 1 and
			// 2, then a fourth sleep and break at i = 3, so four calls and about 400 ms of
			// sleeping in all. A positive result ends the loop at once without a retry.
			if( i >= 3) {
				break;
			}
			ret = mPosSecurityManager.PedCalDes(keyNoBlk, len, dataIn, pData);
			i++;
		}
		// Only 0 triggers the copy, so a positive code is returned without writing dataOut here.
		if (ret == 0) {
			System.arraycopy(pData.buffer, 0, dataOut, 0, pData.buffer.length);
		}
		return ret;
	}

	/**
	 * keyNoBlk, keyNoIdx, len and iniKsn go to the SDK; on 0 both the cipher output and the
	 * returned KSN are copied into dataOut and outKsn.
	 */
	public int PedDukptDes(int keyNoBlk, int keyNoIdx, int keyType, byte[] dataIn, int dataLen, byte[] iniKsn, byte[] outKsn, byte[] dataOut, int len) {
		int ret = 0;
		PosByteArray desData = new PosByteArray(dataOut, dataOut.length);
		PosByteArray ksn = new PosByteArray(outKsn, outKsn.length);
		ret = mPosSecurityManager.PedDukptDes(keyNoBlk, keyNoIdx, dataIn, len, iniKsn, desData, ksn);
		if (ret == 0) {
			System.arraycopy(desData.buffer, 0, dataOut, 0, desData.buffer.length);
			System.arraycopy(ksn.buffer, 0, outKsn, 0, ksn.buffer.length);
		}
		return ret;
	}

	public int PedDukptIncreaseKsn(int keyNoIdx) {
		return mPosSecurityManager.PedDukptIncreaseKsn(keyNoIdx);
	}

	public int PedErase() {
		return mPosSecurityManager.PedErase();
	}

	/**
	 * ksn must be large enough for the returned buffer, since the copy length is taken from it.
	 */
	public int PedGetDukptKSN(int keyNoIDx, byte[] ksn) {
		int ret = 0;
		PosByteArray buffer = new PosByteArray(ksn, ksn.length);
		ret = mPosSecurityManager.PedGetDukptKsn(keyNoIDx, buffer);
		if (ret == 0) {
			System.arraycopy(buffer.buffer, 0, ksn, 0, buffer.buffer.length);
		}
		return ret;
	}

	/**
	 * Returns the KCV as text from BCDHelper.bcdToString over the first kcv.len bytes, or null on
	 * any nonzero result, so callers check for null rather than a status code.
	 */
	public String PedGetKcv(int keyType, int keyNoIdx, int algorithmFlag,
			byte[] dataIn) {
		PedKcvInfo kcvInfo = new PedKcvInfo(algorithmFlag, dataIn);
		PosByteArray kcv = new PosByteArray();
		int ret = mPosSecurityManager.PedGetKcv(keyType, keyNoIdx, kcvInfo, kcv);
		if(ret == 0) {
			return BCDHelper.bcdToString(kcv.buffer, 0, kcv.len);
		}
		return null;
	}

	/**
	 * keyType is passed as the SDK's first argument and mode as its second; mac receives the
	 * result only on 0.
	 */
	public int PedGetMac(int keyType, int keyNoIdx, byte[] buffer, byte[] mac, int mode) {
		int ret = 0;
		PosByteArray macBuff = new PosByteArray(mac, mac.length);
		ret = mPosSecurityManager.PedGetMac(keyType, mode, buffer, macBuff);
		if (ret == 0) {
			System.arraycopy(macBuff.buffer, 0, mac, 0, macBuff.buffer.length);
		}
		return ret;
	}

	/**
	 * keyNoIdx and mode go to the SDK; on 0 the MAC and the returned KSN are copied into mac and
	 * ksn.
	 */
	public int PedGetDukptMac(int keyNoIdx, int keyNoIdxBlk, byte[] data,
			byte[] mac, byte[] ksn, int mode) {
		int ret = 0;
		PosByteArray macBuff = new PosByteArray(mac, mac.length);
		PosByteArray ksnBuff = new PosByteArray(ksn, ksn.length);
		ret = mPosSecurityManager.PedGetMacDukpt(keyNoIdx, mode, data, macBuff, ksnBuff);
		if (ret == 0) {
			System.arraycopy(macBuff.buffer, 0, mac, 0, macBuff.buffer.length);
			System.arraycopy(ksnBuff.buffer, 0, ksn, 0, ksnBuff.buffer.length);
		}
		return ret;
	}
	public int PedPinBlock(Activity activity, int timeout, String cardDialog, String pinDialog,
			byte[] enterPinLen, byte pinLen, long amt, byte[] outBuf) {
		return -1;
	}

	public int PedPinDukptInit(Activity activity, int timeout, String title, String dialog,
			byte[] enterPinLen, byte[] outKsn, byte[] pin, byte keyIndex, long amt) {
		return -1;
	}

	public int PedPsamPinBlockInit(byte keyNoBlk, byte[] keyIn, byte keyLen,
			byte[] dataOut, byte[] desKey, byte DesKeyLen, byte[] pinData, byte keyIndex, long amt) {
		return -1;
	}

	/**
	 * len is passed as the request length; num1 must hold the returned buffer for the copy to
	 * succeed.
	 */
	public int PedGetRandom(int len, byte[] num1) {
		PosByteArray posByteArray = new PosByteArray(num1, num1.length);
		int ret = mPosSecurityManager.PedGetRandom(len, posByteArray);
		if (ret == 0) {
			System.arraycopy(posByteArray.buffer, 0, num1, 0, posByteArray.buffer.length);
		}
		return ret;
	}

	/**
	 * PedEncryMagInit is the open that pairs with this detect call.
	 */
	public int PedEncryMagDetect() {
		return mPosCardManager.detectCard(null, 0);
	}

	/**
	 * The 2 in second place of the descriptor matches the fetch type 2 set by PedEncryMagInit; on
	 * a positive result the data in mSerialNum is copied into outBuf.
	 */
	public int PedEncryMagRead(byte[] outBuf) {
		int ret = 0;
		PosCardInfo cardInfo = new PosCardInfo(4, 2, 0, outBuf, null);
		// Type 4 for both the descriptor and getCardInfo, as MagCardGetSingleStripInfo does.
		ret = mPosCardManager.getCardInfo(4, cardInfo);
		if(ret > 0) {
			System.arraycopy(cardInfo.mSerialNum, 0, outBuf, 0, cardInfo.mSerialNum.length);
		}
		return ret;
	}

	/**
	 * KeyNum goes under magcard-encrypt-data-ttkidx, and the byte mode widens to int under
	 * magcard-encrypt-data-mode.
	 */
	public int PedEncryMagInit(int KeyNum, byte mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("magcard-fetch-data-type", 2);
		bundle.putInt("magcard-encrypt-data-ttkidx", KeyNum);
		bundle.putInt("magcard-encrypt-data-mode", mode);
		return mPosCardManager.open(4, bundle);
	}

	/**
	 * The RSA key is built from modulus, exponent and pinBlock; isremainPin is narrowed by cast,
	 * keeping its low 32 bits, so 0x100000001L arrives as 1.
	 */
	public int PedVerifyCipherPin(Activity activity, int timeOut, String cardDialog, int exponentLen,
			byte[] modulus, int moduleLen, byte[] exponent, int pinblocklen, byte[] pinBlock, int retries, long isremainPin, int pinType, byte[] outBuf) {
		int ret = 0;
		PedRsaPinKey rsaKey = new PedRsaPinKey(modulus, exponent, pinBlock);
		ret = mPosSecurityManager.PedVerifyCipherPin(timeOut, retries, (int) isremainPin, cardDialog, rsaKey);
		return ret;
	}

	/**
	 * timeout, pinBlockLen, retries and the dialog text go to the SDK, and its result is returned
	 * unchanged.
	 */
	public int PedVerifyPlainPin(Activity activity, int timeout, String carddDialog, int pinBlockLen, int retries, int mode, byte[] outBuf) {
		int ret = 0;
		ret = mPosSecurityManager.PedVerifyPlainPin(timeout, pinBlockLen, retries, carddDialog);
		return ret;
	}

	/**
	 * Logs every argument except the key bytes themselves, so bufIn must not be null because its
	 * length is read for the log; the check buffer is logged before any replacement.
	 */
	public  int PedWriteKey(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int algorithmFlag,
			int dstKeyLen, byte[] bufIn, int mode, byte[] aucCheckBufIn) {
		int ret = 0;
		LogUtil.si(SpFunctions.class, "PedWriteKey:");
		LogUtil.si(SpFunctions.class, "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx
				+ " dstKeyType:" + dstKeyType + " dstKeyIdx:" + dstKeyIdx
				+ " algthflag:" + algorithmFlag + " dstKeyLen:" + dstKeyLen
				+ " bufInLen:" + bufIn.length);
		LogUtil.si(SpFunctions.class, "mode:" + mode);
		if (null != aucCheckBufIn) {
			LogUtil.si(SpFunctions.class, "aucCheckBufIn:"
					+ BCDHelper.hex2DebugHexString(aucCheckBufIn,
							aucCheckBufIn.length));
		}
		// With mode 0 the caller's check buffer, even when null, is replaced by a new 5-byte array
		// before the descriptor is built; other modes pass it through as given, null included.
		if (mode == 0)
			aucCheckBufIn = new byte[5];
		PedKeyInfo keyInfo = new PedKeyInfo(srcKeyType, srcKeyIdx, dstKeyType,
				dstKeyIdx, algorithmFlag, dstKeyLen, bufIn);
		PedKcvInfo kcvInfo = new PedKcvInfo(mode, aucCheckBufIn);
		ret = mPosSecurityManager.PedWriteKey(keyInfo, kcvInfo);

		return ret;
	}

	/**
	 * The source is fixed at type 2 with masterKeyIdx as its index, the algorithm at PED_DES and
	 * the length at bufIn.length; a null check buffer becomes a new 5-byte array while mode still
	 * goes through unchanged.
	 */
	public  int PedWriteKey(int masterKeyIdx, int workKeyIdx, int workKeyType, byte[] bufIn, int mode, byte[] aucCheckBufIn) {
		int ret = 0;
		PedKeyInfo keyInfo = new PedKeyInfo(2, masterKeyIdx, workKeyType, workKeyIdx, PED_DES, bufIn.length, bufIn);
		PedKcvInfo kcvInfo;
		byte[] buf = new byte[5];
		if(aucCheckBufIn != null)
			kcvInfo = new PedKcvInfo(mode, aucCheckBufIn);
		else
			kcvInfo = new PedKcvInfo(mode, buf);
		ret = mPosSecurityManager.PedWriteKey(keyInfo, kcvInfo);
		return ret;
	}

	/**
	 * Writes a type-2 key with source type and index both 0, algorithm 0, and flag 0 with a fresh
	 * 5-byte check buffer; both descriptors are logged through toString before the write.
	 */
	public int PedWriteTMK(byte[] dataIn, int srckeyIdx, int keyLen) {
		int ret = 0;
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 2, srckeyIdx, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		LogUtil.si(SpFunctions.class, "PedWriteTMK PedKeyInfo = " + pedKeyInfo.toString());
		LogUtil.si(SpFunctions.class, "PedWriteTMK PedKcvInfo = " + pedKcvInfo.toString());
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Same layout as the three-argument PedWriteTMK but with PED_SM4 and no logging.
	 */
	public int PedWriteTMKSM4(byte[] dataIn, int srckeyIdx, int keyLen) {
		int ret = 0;
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 2, srckeyIdx,
				PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * The source is fixed at type 1 index 1. A null check buffer becomes a fresh 5-byte array with
	 * flag 0, while a supplied one sets flag 1; the TMK, TPK, TAK and TRK writers below that take
	 * a check buffer repeat this test.
	 */
	public int PedWriteTMKByTlk(byte[] dataIn, int srckeyIdx, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calTypeFlag = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTMK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Uncalibrated KCV");
			aucCheckBufIn = new byte[5];
		} else {
			calTypeFlag = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTMK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Check KCV");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1, 2, srckeyIdx, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calTypeFlag, aucCheckBufIn);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Differs from PedWriteTMKByTlk only in the source, type 2 index 64 instead of type 1 index 1,
	 * and in logging both descriptors and the SDK result.
	 */
	public int PedWriteTMK(byte[] dataIn, int srckeyIdx, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calTypeFlag = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTMK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Uncalibrated KCV");
			aucCheckBufIn = new byte[5];
		} else {
			calTypeFlag = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTMK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Check KCV");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 64, 2, srckeyIdx, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calTypeFlag, aucCheckBufIn);
		LogUtil.si(SpFunctions.class, "[pedKeyInfo] = " + pedKeyInfo.toString());
		LogUtil.si(SpFunctions.class, "[pedKcvInfo] = " + pedKcvInfo.toString());
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		LogUtil.si(SpFunctions.class, "[PedWriteTMK] = " + ret);
		return ret;
	}

	/**
	 * Source type 1 index 1 as in PedWriteTMKByTlk, with PED_SM4 as the algorithm.
	 */
	public int PedWriteTMKSM4(byte[] dataIn, int srckeyIdx, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calTypeFlag = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTMK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Uncalibrated KCV");
			aucCheckBufIn = new byte[5];
		} else {
			calTypeFlag = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTMK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTMK Check KCV");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1, 2, srckeyIdx, PED_SM4, keyLen, dataIn);
		// The check flag is 1 when a check buffer is supplied, matching the log line.
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calTypeFlag, aucCheckBufIn);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes the TPK to fixed destination index 1 under type-2 key srckeyIdx, after first loading
	 * the same data as a type-5 key at PIN_KEY_INDEX; that companion call's status is not kept, so
	 * the return reflects only the TPK write.
	 */
	public int PedWriteTPK(int srckeyIdx, byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTPK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK Uncalibrated KCV");
			aucCheckBufIn = new byte[5];
		} else {
			calType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTPK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK Check KCV");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyIdx, 3, 1, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calType, aucCheckBufIn);
		PedWriteTDKByIndex(PIN_KEY_INDEX, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * srckeyType is used as the source index under type 2 and srckeyIdx as the destination index:
	 * with srckeyType 1 and srckeyIdx 3 the TPK lands in slot 3 and the companion type-5 key in
	 * slot 4, both under type-2 key 1.
	 */
	public int PedWriteTPK(int srckeyType, int srckeyIdx, byte[] dataIn,
			int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calTypeFlag = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTPK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			calTypeFlag = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTPK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK Check KCV");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 3, srckeyIdx, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calTypeFlag, aucCheckBufIn);
		LogUtil.si(SpFunctions.class, "[pedKeyInfo] = " + pedKeyInfo.toString());
		LogUtil.si(SpFunctions.class, "[pedKcvInfo] = " + pedKcvInfo.toString());
		PedWriteTDKByIndex(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Same slot layout as the five-argument PedWriteTPK, with PED_SM4 for both the TPK and its
	 * companion written by PedWriteTDKByIndexSM4.
	 */
	public int PedWriteTPKSM4(int srckeyType, int srckeyIdx,
							 byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int calTypeFlag = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTPK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			calTypeFlag = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTPK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTPK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 3, srckeyIdx, PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calTypeFlag, aucCheckBufIn);
		PedWriteTDKByIndexSM4(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * The destination is fixed at type 4 index 2 under type-2 key srckeyIdx, and the companion
	 * type-5 copy goes to MAC_KEY_INDEX. Here keyType holds the check flag, 0 or 1, not a key
	 * type.
	 */
	public int PedWriteTAK(int srckeyIdx, byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTAK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTAK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyIdx, 4, 2, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		PedWriteTDKByIndex(MAC_KEY_INDEX, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * As in the five-argument PedWriteTPK, srckeyType is the source index and srckeyIdx the
	 * destination, with the companion at srckeyIdx + 1; srckeyIdx 2 gives TAK slot 2 and type-5
	 * slot 3.
	 */
	public int PedWriteTAK(int srckeyType, int srckeyIdx, byte[] dataIn,
			int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTAK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTAK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 4, srckeyIdx, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		LogUtil.si(SpFunctions.class, "[pedKeyInfo] = " + pedKeyInfo.toString());
		LogUtil.si(SpFunctions.class, "[pedKcvInfo] = " + pedKcvInfo.toString());
		PedWriteTDKByIndex(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * SM4 form of the five-argument PedWriteTAK, with the companion written through
	 * PedWriteTDKByIndexSM4.
	 */
	public int PedWriteTAKSM4(int srckeyType, int srckeyIdx,
							  byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTAK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTAK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTAK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 4, srckeyIdx, PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		PedWriteTDKByIndexSM4(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 4 index 2 with source type and index 0 and no check buffer; the cast makes the
	 * null argument select the byte[] constructor of PedKcvInfo.
	 */
	public int PedWriteTAKNotDecrpt(byte[] dataIn, int keyLen) {
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 4, 2, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, (byte[]) null);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Same destination as PedWriteTAKNotDecrpt, but decrypted under type-2 key keyIdxBlk and with
	 * a fresh 5-byte check buffer at flag 0.
	 */
	public int PedWriteTAK_NotCheck(int keyIdxBlk, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, keyIdxBlk, 4, 2, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes a type-5 key at keyIdxBlk with source 0/0, algorithm 0 and flag 0; PedWriteSM4 below
	 * differs only in using PED_SM4.
	 */
	public int PedWriteTDK(int keyIdxBlk, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, keyIdxBlk, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	public int PedWriteSM4(int keyIdxBlk, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, keyIdxBlk, PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Called by the four-argument PedWriteTPK, PedWriteTAK and PedWriteTRK with their fixed
	 * indices; the source here is always type-2 key index 1.
	 */
	public int PedWriteTDKByIndex(int keyIdx, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 1, 5, keyIdx, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Used by the five-argument TPK, TAK and TRK writers with their source index and their
	 * destination index plus one; it returns its own status, which those callers do not keep.
	 */
	public int PedWriteTDKByIndex(int srckeyType, int srckeyIdx, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 5, srckeyIdx, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * SM4 form of the method above, used by the SM4 TPK, TAK and TRK writers.
	 */
	public int PedWriteTDKByIndexSM4(int srckeyType, int srckeyIdx, byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 5, srckeyIdx, PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 5 at PROTECTKEYINDEX 9 with source 0/0, algorithm 0 and flag 0; the method below
	 * does the same at TMPKEYINDEX.
	 */
	public int PedWriteProtectKeyWithoutKcv(byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, PROTECTKEYINDEX, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	public int PedWriteTmpKeyWithoutKcv(byte[] dataIn, int keyLen) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, TMPKEYINDEX, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 6 at fixed index 4 from source 0/0; srckeyIdx is passed in the length position
	 * of PedKeyInfo, so callers give the key length there.
	 */
	public int PedWriteTEK(byte[] dataIn, int srckeyIdx) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 6, 4, 0, srckeyIdx, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 9 at index 5; as in PedWriteTEK, the second parameter fills the length position
	 * of PedKeyInfo.
	 */
	public int PedWriteTTK(byte[] dataIn, int srckeyIdx) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 9, 5, 0, srckeyIdx, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 6 at fixed index 6 under type-2 key srckeyIdx, with a companion type-5 copy at
	 * TRACK_KEY_INDEX 12, the slot PedWriteTmpKeyWithoutKcv also writes.
	 */
	public int PedWriteTRK(int srckeyIdx, byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTRK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTRK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyIdx, 6, 6, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		PedWriteTDKByIndex(TRACK_KEY_INDEX, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Type-6 destination at srckeyIdx under type-2 key srckeyType, companion at srckeyIdx + 1, so
	 * srckeyIdx 6 puts the companion at 7.
	 */
	public int PedWriteTRK(int srckeyType, int srckeyIdx, byte[] dataIn,
			int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTRK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTRK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 6, srckeyIdx, PED_DES, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		LogUtil.si(SpFunctions.class, "[pedKeyInfo] = " + pedKeyInfo.toString());
		LogUtil.si(SpFunctions.class, "[pedKcvInfo] = " + pedKcvInfo.toString());
		PedWriteTDKByIndex(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * SM4 form of the five-argument PedWriteTRK, with the companion written through
	 * PedWriteTDKByIndexSM4.
	 */
	public int PedWriteTRKSM4(int srckeyType, int srckeyIdx,
							 byte[] dataIn, int keyLen, byte[] aucCheckBufIn) {
		int ret = 0;
		int keyType = 0;
		if(aucCheckBufIn == null) {
			LogUtil.si(SpFunctions.class, "PedWriteTRK 不校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK Uncalibrated kcv");
			aucCheckBufIn = new byte[5];
		} else {
			keyType = 1;
			LogUtil.si(SpFunctions.class, "PedWriteTRK 校验 kcv");
			LogUtil.si(SpFunctions.class, "PedWriteTRK check kcv");
		}
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, srckeyType, 6, srckeyIdx, PED_SM4, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(keyType, aucCheckBufIn);
		PedWriteTDKByIndexSM4(srckeyType, srckeyIdx + 1, dataIn, keyLen);
		ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Writes type 6 at fixed index 8 under type-2 key keyIdx, with flag 0 and a fresh 5-byte check
	 * buffer.
	 */
	public int PedWriteTAK_NEW(int keyIdx, byte[] dataIn, int keyLen, byte[] checkBuf) {
		byte[] aucCheckBufIn = new byte[5];
		PedKeyInfo pedKeyInfo = new PedKeyInfo(2, keyIdx, 6, 8, 0, keyLen, dataIn);
		PedKcvInfo pedKcvInfo = new PedKcvInfo(0, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
		return ret;
	}

	/**
	 * Delegates to the SDK's PedWriteKeyVar with srcKeyType, srcKeyIdx and dataIn.
	 */
	public int PedWriteKeyVar(int srcKeyType, int srcKeyIdx, int dstKeyType,
							  int dstKeyIdx, byte[] dataIn, int keyLen, int calType,
							  byte[] aucCheckBufIn) {
		int ret = 0;
		ret = mPosSecurityManager.PedWriteKeyVar(srcKeyType, srcKeyIdx, dataIn);
		return ret;
	}

	/**
	 * Unlike the other writers, calType and aucCheckBufIn go into PedKcvInfo exactly as given,
	 * with no null substitution, and the remaining arguments pass straight to the SDK's
	 * PedWriteTIK.
	 */
	public int PedWriteTIK(int keyIndexIn, int keyIndexOut, int keyType, byte[] tmpData, byte[] aucIpekIn, int calType,
						   int keyLen, byte[] aucCheckBufIn) {
		PedKcvInfo pedKcvInfo = new PedKcvInfo(calType, aucCheckBufIn);
		int ret = mPosSecurityManager.PedWriteTIK(keyIndexIn, keyIndexOut, keyType, tmpData, aucIpekIn, pedKcvInfo);
		return ret;
	}

	/**
	 * The same time value is passed as both interval arguments.
	 */
	public int PedSetIntervaltime(int time) {
		return mPosSecurityManager.PedSetIntervalTime(time, time);
	}

    @SuppressLint("NewApi")
	public int GetVer(byte[] ver) {
		// Returns 0 when the version was copied into ver, else -1. ver must be at least as long as
		// the converted BCD bytes.
		int ret = -1;
		String version = mPosAccessoryManager.getSdkVersion();
		if (!version.isEmpty()) {
			byte[] bVer = BCDHelper.StrToBCD(version);
			System.arraycopy(bVer, 0, ver, 0, bVer.length);
			ret = 0;
		}
		return ret;
	}
	/**
	 * Returns the SDK version string as is, whereas GetVer(byte[]) converts it with
	 * BCDHelper.StrToBCD first.
	 */
	public String GetVer() {
		String version = mPosAccessoryManager.getSdkVersion();
		return version;
	}

	/**
	 * checkItem goes straight to SysHwSelfCheck and its status is returned.
	 */
	public int SysSelfCheck(int checkItem) {
		return mPosSecurityManager.SysHwSelfCheck(checkItem);
	}

	public int SysActSecurity(byte[] type) {
		PosByteArray posByteArray = new PosByteArray(type, type.length);
		return -1;
	}

	public int SysSensorCheck(byte[] type) {
		PosByteArray posByteArray = new PosByteArray(type, type.length);
		return -1;
	}

	public int SysSetDateTime(byte[] dateTime) {
		mPosAccessoryManager.setDateTime(dateTime);
		return 0;
	}

	/**
	 * Hands back the PosByteArray given to the SDK; PedGetRandom(int, byte[]) is the form that
	 * returns the status code.
	 */
	public PosByteArray getRandom(int keyLen) {
		PosByteArray buff = new PosByteArray();
		mPosSecurityManager.PedGetRandom(keyLen, buff);
		return buff;
	}
}
