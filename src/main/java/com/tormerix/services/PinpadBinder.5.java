package com.tormerix.services;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.MacUtil;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

/**
 * Security service
 */

public class PinpadBinder extends BaseService{
	private SpFunctions spdev = new SpFunctions();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

	/**
	 * Load the MAC working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadMacKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadWorkKey");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 4, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 4, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}
		}
		return false;
	}

	/**
	 * Load the MAC SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadMacKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadWorkKey");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 4, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,4,mkid),4,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the PIN working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadPinKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadPinKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 3, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 3, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}

				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the PIN SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadPinKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadPinKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 3, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 3, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,3,mkid),3,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the TD working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 * */
	@JavascriptInterface
	public boolean loadTDKeyByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadTDKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkOfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 6, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 6, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}
		}
		return false;
	}
	/**
	 * Load the TD SM4 working key of the given area under the master key mkid.
	 * @param
	 *  area: key storage area
	 *  mkid: the master key ID referenced by the work key
	 *  keyValue: key data (hex)
	 *  checkValue: key check value (hex), may be null
	 * @return
	 *   Load the key result
	 **/

	@JavascriptInterface
	public boolean loadTDKeySM4ByArea(int area, int mkid, @NonNull String keyValue,String checkValue) throws Exception{
		LogUtil.si(PinpadBinder.class, "loadTDKeyByArea");
		validateNull(keyValue,"keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception("The length of keyValue cannot be divisible by 2");
		}
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);

		if (LoadTmkSM4OfArea(area, mkid)) {
			if (checkValue != null) {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] checkData = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 6, 62, keyData.length, keyData, 1, checkData)) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}else {
				byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 6, 62, keyData.length, keyData, 0, new byte[5])) {
					return false;
				}
				addKeyOwner(area, mkid, 6, GlobalTransData.getInstance().appPackageName);
				return KeyTools.SaveKey(getKeyIndex(area,6,mkid),6,keyValue);
			}
		}
		return false;
	}

	/**
	 * Load the serial number key (SM4).
	 * @param
	 *  keyValue: key data (hex), length a multiple of 16
	 * @return
	 *   result
	 * */
	public boolean loadSnKey(@NonNull String keyValue){
		try {
			if (keyValue == null || keyValue.length()%16 != 0) {
				LogUtil.se(PinpadBinder.class, "序列号密钥格式错误！");
				LogUtil.se(PinpadBinder.class, "Key format error of serial number!");
				throw new Exception("Key format error of serial number!");
			}
			byte[] keyData = BCDHelper.stringToBcd(keyValue, keyValue.length());
			if (LoadKeySM4(0, 0, 6, 64, keyData.length, keyData, 0, new byte[5])) {
				LogUtil.si(PinpadBinder.class, "序列号密钥载入成功！");
				LogUtil.si(PinpadBinder.class, "Serial number key loaded successfully!");
				try{
					validateSdkVersion("2.1.26_20170608");
					mPosSecManager.PedSetWriteKeyResult(1,0);
				}catch (Exception e){
					// failures here are ignored
				}
				KeyTools.SaveKey(1,16,keyValue);
				return true;
			}else {
				LogUtil.se(PinpadBinder.class, "序列号密钥载入失败！");
				LogUtil.se(PinpadBinder.class, "Serial number key load failed!");
			}
			return false;
		} catch (Throwable thrown) {
			// rethrows checked exceptions without declaring them
			throw rethrow$(thrown);
		}
	}
	/**
	 * Calculate the SM4 MAC of the fixed device serial number followed by data, using the serial number key
	 * @param
	 *  deviceSn: serial number
	 *  data: data appended to the serial number
	 * @return
	 *   MAC result as a string, null when the MAC calculation fails
	 * */
	public String getEncryptedUniqueCode(@NonNull String deviceSn,@NonNull String data) throws Exception{
		if(deviceSn == null || data == null){
			LogUtil.se(PinpadBinder.class, "getEncryptedUniqueCode数据不对");
			LogUtil.se(PinpadBinder.class, "getEncryptedUniqueCode data is not correct");
			throw new Exception("getEncryptedUniqueCode data is not correct");
		}
		if (loadSnk()) {
			deviceSn = AppTools.getFixedDeviceSn(deviceSn);
			try {
				byte[] result = macSM4(deviceSn+data);
				LogUtil.si(getClass(), "计算MAC后的数据："+BCDHelper.hex2DebugHexString(result, result.length));
				LogUtil.si(getClass(), "Calculate the data after the MAC："+BCDHelper.hex2DebugHexString(result, result.length));
				return new String(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}else {
			throw new Exception("Load the sn key error");
		}
	}
	/**
	 * Encrypt the given data using the serial number key
	 * @param
	 *  data: data to encrypt (hex)
	 * @return
	 *   Ciphertext data (hex)
	 * */
	public String encryptDataBySnKey(@NonNull String data){
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] dataBytes = BCDHelper.stringToBcd(data, data.length());

		String msg = "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length);
		LogUtil.si(PinpadBinder.class, msg);

		outData = new byte[dataBytes.length];
		int result = spdev.PedDes(64, dataBytes.length, dataBytes, outData, 1);
		msg = "加密返回值为 " + result;
		LogUtil.si(PinpadBinder.class, msg);
		msg = "The encrypted return value is " + result;
		LogUtil.si(PinpadBinder.class, msg);

		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Calculate the KCV of the protection key
	 * @param
	 *  area: storage area
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForProtectKeyByArea(int area) throws Exception{
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		if (LoadTlkOfArea(area)) {
			return spdev.PedGetKcv(2, 61, 0, clearIV);
		}else{
			throw new Exception("Failed to load TLK");
		}
	}
	/**
	 * Calculate the KCV of the main key
	 * @param
	 *  area: storage area
	 *  mainkeyid: the master key number
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForMainKeyByArea(int area,int mainkeyid) throws Exception {
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mainkeyid,"mkid",1);
		validateMaxNumber(mainkeyid,"mkid",1000);
		if (LoadTmkOfArea(area,mainkeyid)) {
			return spdev.PedGetKcv(2, 62, 0, clearIV);
		}else{
			throw new Exception("Failed to load TMK");
		}
	}
	/**
	 * Calculate the KCV of the working key
	 * @param
	 *  area: storage area
	 *  mkid: the master key number referenced by the working key
	 *  keyType: key type
	 * @return
	 *   checkData:kcv
	 * */
	@JavascriptInterface
	public String calcKcvForWorkKeyByArea(int area, int mkid,int keyType) throws Exception {
		byte[] clearIV = new byte[9];
		clearIV[0] = 8;
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(mkid,"mkid",1);
		validateMaxNumber(mkid,"mkid",1000);
		if (!OwnerPermission(area,mkid,keyType)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, mkid)) {
					return spdev.PedGetKcv(2, 62, 0, clearIV);
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, mkid)) {
					return spdev.PedGetKcv(2, 62, 0, clearIV);
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, mkid)) {
					return spdev.PedGetKcv(2, 62, 0, clearIV);
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		return null;
	}


	/**
	 * Encrypt data with the working key
	 * @param
	 *  area: storage area
	 *  index: master key number
	 *  keyType: key type
	 *  data: data to encrypt (in hexadecimal)
	 * @return
	 *   Ciphertext data
	 * */
	@JavascriptInterface
	public String encryptDataByArea(int area, int index,int keyType,@NonNull String data) throws Exception {
		validateNull(data,"data");
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(index,"mkid",1);
		validateMaxNumber(index,"mkid",1000);
		if (!OwnerPermission(area,index,keyType)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] dataBytes = BCDHelper.stringToBcd(data, data.length());

		String msg = "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length);
		LogUtil.si(PinpadBinder.class, msg);

		outData = new byte[dataBytes.length];
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 1);
				}else {
					return null;
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}

		msg = "加密后的数据:";
		msg += BCDHelper.hex2DebugHexString(outData, outData.length);
		LogUtil.si(PinpadBinder.class, msg);
		msg = "Encrypted data:";
		msg += BCDHelper.hex2DebugHexString(outData, outData.length);
		LogUtil.si(PinpadBinder.class, msg);
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}
	/**
	 * Encrypt data with the working key in CBC mode
	 * @param
	 *  area: storage area
	 *  index: master key number
	 *  keyType: key type
	 *  data: data to encrypt (in hexadecimal), at least 16 characters
	 *  iv: initial vector (in hexadecimal), 16 characters
	 * @return
	 *   Ciphertext data
	 * */
	public String encryptDataCBCByArea(int area, int index,int keyType,@NonNull String data,@NonNull String iv) throws Exception {
		validateNull(data,"data");
		validateMinNumber(area,"area",1);
		validateMaxNumber(area,"area",60);
		validateMinNumber(index,"mkid",1);
		validateMaxNumber(index,"mkid",1000);
		validateEqual(iv.length(),"iv",16);
		validateMinNumber(data.length(),"data",16);
		if (!OwnerPermission(area,index,keyType)) {
			LogUtil.se(PinpadBinder.class, "用户非法，请添加owner列表");
			LogUtil.se(PinpadBinder.class, "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] outData = new byte[data.length()/2+data.length() % 2];
		byte[] tmpBuff = BCDHelper.stringToBcd(data, data.length());
		byte[] ivbuff = BCDHelper.stringToBcd(iv, iv.length());
		byte[] dataBytes = MacUtil.XorBcd(tmpBuff, ivbuff,8);

		String msg = "bcdData[" + dataBytes.length + "] :" + BCDHelper.hex2DebugHexString(dataBytes, dataBytes.length);
		LogUtil.si(PinpadBinder.class, msg);

		outData = new byte[dataBytes.length];
		switch (keyType) {
			case 3://TAK
				if (LoadTakOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			case 1://TPK
				if (LoadTpkOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			case 2://TEK
				if (LoadTekOfArea(area, index)) {
					spdev.PedDes(63, dataBytes.length, dataBytes, outData, 3);
				}else {
					return null;
				}
				break;
			default:
				throw new Exception("KeyType does not exist");
		}

		msg = "加密后的数据:";
		msg += BCDHelper.hex2DebugHexString(outData, outData.length);
		LogUtil.si(PinpadBinder.class, msg);
		msg = "Encrypted data:";
		msg += BCDHelper.hex2DebugHexString(outData, outData.length);
		LogUtil.si(PinpadBinder.class, msg);

		return BCDHelper.bcdToString(outData, 0, outData.length);
	}
}
