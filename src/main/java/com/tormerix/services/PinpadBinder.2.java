package com.tormerix.services;
import android.content.Intent;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

public class PinpadBinder extends BaseService {

	private SpFunctions spdev = new com.tormerix.utils.SpFunctions();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	private String AlgPaddingMode = "RSA" + "/" + "ECB" + "/" + "PKCS1Padding";

	private boolean LoadTpkSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTpkSM4OfArea [area] = " + area + " [mkid] = " + mkid);
		// SM4下载
		boolean ret2 = LoadTmkSM4OfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		// The stored key string is hex; BCD packing halves it, so a 32-char key gives a 16-byte
		// bTPK.
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 3, mkid), 3);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		String tpkMsg = "TPK length = " + tpk.length();
		LogUtil.si(PinpadBinder.class, tpkMsg);

		// An extra load of the same key data into slot 63 with type 5 comes before the real load;
		// its result is ignored, and only the second call decides the return value.
		LoadKeySM4(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKeySM4(
				2,
				62,
				3,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		String retMsg = "ret = " + ret;
		LogUtil.si(PinpadBinder.class, retMsg);
		if (!ret) {
			return false;
		}
		return true;
	}

	private boolean LoadTekOfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTekOfArea [area] = " + area + " [mkid] = " + mkid);
		// Area 0 is refused here before any TMK load; the SM4 variants have no such check.
		if (area == 0) {
			return false;
		}
		boolean ret2 = LoadTmkOfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		String tpkMsg = "TEK length = " + tpk.length();
		LogUtil.si(PinpadBinder.class, tpkMsg);

		// The first LoadKey call's result is ignored, and only the type-6 load into slot 62
		// decides success.
		LoadKey(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKey(
				2,
				62,
				6,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		String retMsg = "ret = " + ret;
		LogUtil.si(PinpadBinder.class, retMsg);
		if (!ret) {
			return false;
		}
		return true;
	}

	private boolean LoadTekSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.si(PinpadBinder.class, "LoadTekOfArea [area] = " + area + " [mkid] = " + mkid);
		boolean ret2 = LoadTmkSM4OfArea(area, mkid);
		if (ret2) {
			LogUtil.si(PinpadBinder.class, "载入TMK成功");
			LogUtil.si(PinpadBinder.class, "Load TMK success");
		} else {
			//没有主密钥抛出异常
			throw new Exception("Failed to load TMK");
		}
		String tpk = KeyTools.GetKeyString(getKeyIndex(area, 6, mkid), 6);
		byte[] bTPK = BCDHelper.stringToBcd(tpk, tpk.length());
		String tpkMsg = "TEK length = " + tpk.length();
		LogUtil.si(PinpadBinder.class, tpkMsg);

		// The first LoadKeySM4 call's result is ignored, and only the type-6 load into slot 62
		// decides success.
		LoadKeySM4(2, 62, 5, 63,
				bTPK.length, bTPK, 0, new byte[5]);
		boolean ret = LoadKeySM4(
				2,
				62,
				6,
				62,
				bTPK.length,//keyLen
				bTPK,//pInData
				0,
				new byte[5]
		);
		String retMsg = "ret = " + ret;
		LogUtil.si(PinpadBinder.class, retMsg);
		if (!ret) {
			return false;
		}
		return true;
	}
	/**
	 * 灌TLK主密钥
	 * 
	 * @param index
	 *            对应的密钥索引
	 * @param key
	 *            密钥值
	 */
	private boolean loadTlk(int index, @NonNull String key) {
		LogUtil.si(PinpadBinder.class, "loadTlk");
		if (key == null) {
			return false;
		}
		validateNull(key, "key");
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk索引为:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk index is:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte length is:" + keyByte.length);
		// Writes the TLK into key slot 61. A nonzero return reports write result 2 and skips
		// saving the key locally.
		int ret = spdev.PedWriteTMK(keyByte,//main key data
				61,
				keyByte.length);//masterKeyLen
		if (ret != 0) {
			LogUtil.si(PinpadBinder.class, "载入主密钥失败 " + ret);
			LogUtil.si(PinpadBinder.class, "Failed to load the main key " + ret);
			try {
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		// Saving locally, reporting success, recording the upload entry and broadcasting all
		// happen only after the device write succeeds, in that order.
		KeyTools.SaveKey(index, 1, key);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(
				3,
				1,
				index,
				0,
				key,
				1);
		sTlk();
		return true;
	}

	/**
	 * 灌TLK主密钥（SM4）
	 *
	 * @param index
	 *            对应的密钥索引
	 * @param key
	 *            密钥值
	 */
	private boolean loadTlkSM4(int index, @NonNull String key) {
		LogUtil.si(PinpadBinder.class, "loadTlkSM4");
		if (key == null) {
			return false;
		}
		validateNull(key, "key");
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk索引为:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk index is:" + index);
		LogUtil.si(PinpadBinder.class, "AIDLtlk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLtlkbyte length is:" + keyByte.length);
		// Same sequence as loadTlk, but uses the SM4 write into slot 61 and records type 2 for
		// upload.
		int ret = spdev.PedWriteTMKSM4(keyByte,//main key data
				61,
				keyByte.length);//masterKeyLen
		if (ret != 0) {
			LogUtil.si(PinpadBinder.class, "载入主密钥失败 " + ret);
			LogUtil.si(PinpadBinder.class, "Failed to load the main key " + ret);
			try {
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		KeyTools.SaveKey(index, 1, key);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(
				3,
				1,
				index,
				0,
				key,
				2);
		sTlk();
		return true;
	}

	private void sTlk() {
		LogUtil.si(PinpadBinder.class, "sTlk");
		Intent intent = new Intent("com.pos.action.instrance.backup.upload.tlk");
		// Notifies receivers of the backup-upload action that a new TLK was written; it is only
		// sent after a successful load.
		context.sendBroadcast(intent);
	}

	/**
	 * 进行序列号密钥的灌装
	 */
	private boolean loadSnk(){
		LogUtil.si(PinpadBinder.class, "loadSnk");
		// The serial number key is read from stored key slot 1, type 16, and loaded by SM4 into
		// slot 64 with type 6.
		String key = KeyTools.GetKeyString(1, 16);
		validateNull(key, "key");
		byte keyByte[] = BCDHelper.stringToBcd(key, key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnk长度为:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnk length is:" + key.length());
		LogUtil.si(PinpadBinder.class, "AIDLsnkbyte长度为:" + keyByte.length);
		LogUtil.si(PinpadBinder.class, "AIDLsnkbyte length is:" + keyByte.length);
			boolean ret = LoadKeySM4(
					0x00,
					0x00,
					6,
					64,
					keyByte.length,//keyLen
					keyByte,//pbEncKeyVal
					0x00,
					new byte[5]
			);
			if(ret){
				LogUtil.si(PinpadBinder.class, "序列号密钥载入成功！");
				LogUtil.si(PinpadBinder.class, "Serial number key loaded successfully!");
				/**设置写密钥的结果**/
				try {
					// The write result is reported only if the SDK version check passes; any
					// exception here is swallowed and the load still counts as successful.
					validateSdkVersion("2.1.26_20170608");
					mPosSecManager.PedSetWriteKeyResult(0x01,0);
				}catch (Exception e){}
		}else{
			LogUtil.se(PinpadBinder.class, "序列号密钥载入失败！");
			LogUtil.se(PinpadBinder.class, "Serial number key load failed!");
			return false;
		}
		return true;
	}

	@SneakyThrows
	private byte[] DukptBDK2IPEK(@NonNull byte[] bdk, @NonNull byte[] ksn)
	{
		byte[] mkey = BCDHelper.StrToBCD("C0C0C0C000000000C0C0C0C000000000");
		byte[] akey = BCDHelper.StrToBCD("FFFFFFFFFFFFFFE0");
		byte[] iv= BCDHelper.StrToBCD("0000000000000000");
		byte[] outData;
		PosByteArray posOutData1=new PosByteArray();
		PosByteArray posOutData2=new PosByteArray();
		int ret;

		outData = new byte[16];
		byte[] tempKsn;
		byte[] tempBdk;

		// The KSN needs at least 8 bytes because the first 8 are masked; the BDK must be 8 or 16
		// bytes, otherwise an exception is thrown through @SneakyThrows.
		if (ksn.length >= 8) {
			if (bdk.length == 8 || bdk.length == 16)	// Single | Double length key

			{
				tempKsn = new byte[16];
				for (int i = 0; i < 8; ++i) {
					// ANDs the first 8 KSN bytes with the mask FF..E0, clearing the low 5 bits of
					// the last byte; bytes 8..15 of tempKsn stay zero.
					tempKsn[i] = (byte) (akey[i] & ksn[i]);
				}

				String str;

				str="tempKsn:"+BCDHelper.bcdToString(tempKsn,0,tempKsn.length);
				LogUtil.si(PinpadBinder.class, str);

				tempBdk = new byte[16];
				for (int i = 0; i < bdk.length; ++i) {
					// XORs the BDK with the C0C0C0C0 variant mask so the second derivation uses a
					// different key; for an 8-byte BDK, bytes 8..15 of tempBdk stay zero.
					tempBdk[i] = (byte) (bdk[i] ^ mkey[i]);
				}

				str="tempBdk length:"+tempBdk.length;
				LogUtil.si(PinpadBinder.class, str);

				// The left IPEK half comes from the plain BDK, and the right half below from the
				// masked BDK; both use the same masked KSN and a zero IV.
				ret = mPosSecManager.PedCalcDesEx(3,
						bdk, tempKsn, iv,posOutData1);
				str="ret:"+ret;
				LogUtil.si(PinpadBinder.class, str);
				if (ret!=0)
				{
					return null;
				}
				str="ipek1 length:"+posOutData1.len;
				LogUtil.si(PinpadBinder.class, str);

				mPosSecManager.PedCalcDesEx(3,
						tempBdk, tempKsn, iv,posOutData2);
				str="ret:"+ret;
				LogUtil.si(PinpadBinder.class, str);
				if (ret!=0)
				{
					return null;
				}
				str="ipek2 length:"+posOutData2.len;
				LogUtil.si(PinpadBinder.class, str);

			}
			else {
				throw new Exception("tikvalue length error，must be 8 or 16");
			}

		}
		else {
			throw new Exception("ksn length error，must > 8");
		}

		// Joins the first 8 bytes of each result into a 16-byte IPEK, left half then right.
		// Returns null if either output is shorter than 8 bytes.
		if (posOutData2.len>=8 && posOutData1.len>=8)
		{
			System.arraycopy(posOutData1.buffer,0,outData,0,8);
			System.arraycopy(posOutData2.buffer,0,outData,8,8);
			String str="outData length:"+outData.length;
			LogUtil.si(PinpadBinder.class, str);
		}
		else
		{
			return null;
		}

		return outData;
	}

	private PublicKey getPublicKey(@NonNull byte[] key)
	{
		// Expects an X.509 SubjectPublicKeyInfo encoding; a bad spec or a missing RSA provider
		// returns null.
		X509EncodedKeySpec x509pub = new X509EncodedKeySpec(key);
		KeyFactory pubKeyFac = null;
		try
		{
			pubKeyFac = KeyFactory.getInstance("RSA");
			return pubKeyFac.generatePublic(x509pub);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private PrivateKey getPrivateKey(@NonNull byte[] key)
	{
		// Expects PKCS#8 encoding; a failure returns null instead of throwing.
		PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(key);

		KeyFactory keyFac = null;
		try
		{
			keyFac = KeyFactory.getInstance("RSA");
			return keyFac.generatePrivate(pkcs8);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private byte[] encryptByRSA(@NonNull Key key, @NonNull byte[] plainBytes)
	{
		byte[] encryptBytes = null;
		if (null != key && null != plainBytes)
		{
			try
			{
				Cipher cipher = Cipher.getInstance(AlgPaddingMode);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				// With PKCS#1 v1.5 padding, the plaintext must be at least 11 bytes shorter than
				// the modulus. On any error the exception is printed and null is returned.
				encryptBytes = cipher.doFinal(plainBytes, 0, plainBytes.length);

				LogUtil.si(PinpadBinder.class,
						"encryptByRSA:plainBytes length: " + plainBytes.length
						+ "\n encryptByRSA: encryptBytes: " + PosUtils.bytesToHexString(encryptBytes));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogUtil.se(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
		}
		return encryptBytes;
	}

	private byte[] decryptByRSA(@NonNull Key key, @NonNull byte[] encryptBytes)
	{
		byte[] plainBytes = null;
		if (null != key && null != encryptBytes)
		{
			try
			{
				Cipher cipher = Cipher.getInstance(AlgPaddingMode);
				cipher.init(Cipher.DECRYPT_MODE, key);
				// Returns null when decryption or padding checks fail.
				plainBytes = cipher.doFinal(encryptBytes, 0, encryptBytes.length);

				LogUtil.si(PinpadBinder.class,
						"decryptByRSA: encryptBytes: " + PosUtils.bytesToHexString(encryptBytes)
						+ "\n decryptByRSA: plainBytes length: " + (plainBytes == null ? 0 : plainBytes.length));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogUtil.se(PinpadBinder.class, "encryptByRSA:: invalid parameters!");
		}
		return plainBytes;
	}

	/**
	 * 计算MAC
	 *
	 */
	private byte[] mac(@NonNull String data,int index) throws Exception {
		// An odd-length hex string gets a trailing '0' so BCD packing yields whole bytes; "ABC"
		// becomes "ABC0", giving 2 bytes.
		if(data.length()%2!=0){
			LogUtil.si(PinpadBinder.class,"传入计算mac的数据长度为 "+data.length()+"非整数，需要补齐");
			LogUtil.si(PinpadBinder.class,"The data length of the incoming calculation of MAC is "+data.length()+"noninteger，need to be complemented");
			data+='0';
		}
		return mac(BCDHelper.stringToBcd(data, data.length()),index);
	}

	private byte[] mac(@NonNull byte[] data,int index) throws Exception {
		// Splits data into 8-byte blocks, zero-padding the last, and XORs them together; e.g. 20
		// bytes gives num = (20+7)/8 = 3 blocks, the last holding 4 data bytes and 4 zeros. Empty
		// data gives num = 0, leaving tmNum null, so the next step fails.
		int num = (data.length+7)/8;
		//分成8字节的tm[num]，最后一个tm可能会小于8字节，逐块异或
		byte[] tmNum = null;
		for (int i = 0; i < num; i++) {
			byte[]	tm = new byte[8];
			if(i!=num-1){
				System.arraycopy(data,i*8,tm,0,8);
			}else{
				System.arraycopy(data,i*8,tm,0,data.length-i*8);
			}
			if (i == 0) {
				tmNum = tm;
			}else{
				tmNum = PSAM.XOR(tmNum,tm);
			}
		}
		String TM2 = "TM2--edate:"+PSAM.bytes2HexString(tmNum);
		LogUtil.si(PinpadBinder.class, TM2);
		//TM2的最后8个字节转成十六进制字符串后的字节
		byte[] b =  PSAM.bytes2HexString(PSAM.subByte(tmNum ,tmNum.length - 8, tmNum.length)).getBytes();

		String TM3 = "TM2:"+PSAM.bytes2HexString(b);
		LogUtil.si(PinpadBinder.class, TM3);
		//TM3只取前8个字节 转成String
		String TM4 = PSAM.bytes2HexString(PSAM.subByte(b, 0, 8));

		String TM5 = "TM3:"+TM4;
		LogUtil.si(PinpadBinder.class, TM5);
		//TM3加密
		String TM6 = "encryptDataByindex:[index] = " + index + " [data] = " + TM4;
		LogUtil.si(PinpadBinder.class, TM6);
		String TM7 = encryptDataByindex(index, TM4);

		String TM8 = "TM4--das:"+TM7;
		LogUtil.si(PinpadBinder.class, TM8);
		byte[] tmpTM7 = PSAM.hexString2Bytes(TM7);
		String TM9 =  "TM4:"+PSAM.bytes2HexString(tmpTM7);
		LogUtil.si(PinpadBinder.class, TM9);
		//TM4和b的后8个字节异或
		byte[] tmpB2b = PSAM.XOR( tmpTM7,
				PSAM.subByte(b, 8, 16));

		//异或结果再加密
		String mac = encryptDataByindex(index, PSAM.bytes2HexString(tmpB2b));
		String TMA =  "TM5:"+mac;
		LogUtil.si(PinpadBinder.class, TMA);
		// The result is the first 8 characters of the hex string from encryptDataByindex, as ASCII
		// bytes, not 8 raw cipher bytes.
		byte[] mac_left =  PSAM.subByte(mac.getBytes(), 0, 8);

		return mac_left;
	}

	/**
	 * 计算MACSM4
	 *
	 */
	private byte[] macSM4(@NonNull String data, int index) throws Exception {
		// Same padding rule as mac(String, int): an odd-length hex string gets a trailing '0'
		// before BCD packing.
		if (data.length()%2!=0){
			LogUtil.si(PinpadBinder.class,"传入计算macSM4的数据长度为 "+data.length()+"非整数，需要补齐");
			LogUtil.si(PinpadBinder.class,"The data length of the incoming calculation of macSM4 is "+data.length()+"noninteger，need to be complemented");
			data += '0';
		}
		return macSM4(BCDHelper.stringToBcd(data,data.length()),index);
	}
}
