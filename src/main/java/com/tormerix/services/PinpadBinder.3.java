package com.tormerix.services;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GlobalDef;
import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.PinpadBeepManager;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class PinpadBinder extends BaseService {
	private OnPinInputListener pinpad_listener = null;
	private SpFunctions spdev = new SpFunctions();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	private GlobalTransData mPosApp = GlobalTransData.getInstance();

	private PinEventListener pinEventListener = new PinEventListener();
	private int keyBoardMode = 1;
	/** 乱序键盘模式下使用的随机键值 */
	private byte[] randomKeys = null;

	private int SpButtonNum = 0;
	private boolean ListenerLock = false;
	private boolean isDukptKey=false;//dukpt密钥类型标志
	private boolean ifDebufSN=false;
	/**
	 * 用指定索引的密钥加密数据
	 *
	 * @param dataBuf
	 *            输入字符串
	 *
	 * @return 加密后的字符串
	 * */

	private String encryptDataByindex(int keyIndex, @NonNull final String dataBuf) throws Exception {
		if (dataBuf == null)
			throw new Exception("Data should not be null");

		byte[] das;
		{// 加密数据(输入字符串)
			byte[] bcdData = new byte[dataBuf.length() / 2 + dataBuf.length() % 2];
			bcdData = BCDHelper.stringToBcd(dataBuf, dataBuf.length());
			LogUtil.si(PinpadBinder.class,
					"bcdData[" + bcdData.length + "] :" + BCDHelper.hex2DebugHexString(bcdData, bcdData.length));
			das = new byte[bcdData.length];

			spdev.PedDes(keyIndex, bcdData.length, bcdData, das, 1);

			LogUtil.si(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(das, das.length));
			LogUtil.si(PinpadBinder.class, "Encrypted data:" + BCDHelper.hex2DebugHexString(das, das.length));

		}
		return BCDHelper.bcdToString(das, 0, das.length);
	}
	private byte[] macSM4(@NonNull byte[] data, int keyType)throws Exception{
		byte[] tm1=null;
		LogUtil.si(PinpadBinder.class,"唯一标识计算数据bytes "+ BCDHelper.bcdToString(data, 0, data.length));
		LogUtil.si(PinpadBinder.class,"The unique identification of the calculated data bytes  "+BCDHelper.bcdToString(data, 0, data.length));
		int len=data.length;
		int m=(len+15)/16;
		int tm0Len=0;
		for(int i=0;i<m;i++){
			byte[] arrayTembuffer=new byte[16];
			if(i != m-1){
				System.arraycopy(data, tm0Len, arrayTembuffer, 0, 16);
				tm0Len += 16;
			}else{
				System.arraycopy(data, tm0Len, arrayTembuffer, 0, data.length-tm0Len);
			}
			if(i==0){
				tm1 = arrayTembuffer;
			}else{
				tm1 = PSAM.XOR(tm1, arrayTembuffer);
			}
		}
		LogUtil.si(PinpadBinder.class, "TM2--edate:"+PSAM.bytes2HexString(tm1));
		byte[] tm2 = PSAM.bytes2HexString(PSAM.subByte(tm1, 0, 16)).getBytes();
		LogUtil.si(PinpadBinder.class, "TM2:"+PSAM.bytes2HexString(tm2));
		String tm3 = PSAM.bytes2HexString(PSAM.subByte(tm2, 0, 16));
		LogUtil.si(PinpadBinder.class, "TM3:"+tm3);
		
		String TM4das=PinpadBinder.this.encryptDataByindex(keyType, tm3);
		LogUtil.si(PinpadBinder.class, "TM4--das:"+TM4das);
		byte[] tm4 = PSAM.hexString2Bytes(TM4das);
		LogUtil.si(PinpadBinder.class, "TM4:"+PSAM.bytes2HexString(tm4));
		byte[] tm5 = PSAM.XOR(tm4, PSAM.subByte(tm2, 16, 32));
		TM4das=PinpadBinder.this.encryptDataByindex(keyType, PSAM.bytes2HexString(tm5));
		LogUtil.si(PinpadBinder.class, "TM5:"+TM4das);
		
		return PSAM.subByte(TM4das.getBytes(), 0, 8);
	}
	@JavascriptInterface
	public void PinBeepStart() {
		PinpadBeepManager.getInstance().beep();
	}

	/**
	 * 改变当前键盘模式
	 * @param mode 要改变的键盘状态   必须是0或1  ; 0--乱序模式  1--固定模式  default-1
	 * 
	 */
	@JavascriptInterface
	public void setPinpadMode(int mode) throws Exception {
		if (mode != 0 && mode != 1) {
			throw new Exception("The pinpad mode went wrong");
		}
		GlobalTransData.getInstance().setPinpadMode(mode);
		PinpadBinder.this.keyBoardMode = mode;
	}

	/**
	 * 注册验证密码的事件监听
	 * 
	 * @param listener
	 *            事件监听入口
	 */
	@JavascriptInterface
	public void setOnPinInputListener(@NonNull OnPinInputListener listener) throws Exception {
		LogUtil.si(PinpadBinder.class, "setOnPinInputListener---0");
		if (listener != null) {
			if (pinpad_listener == null) {
				LogUtil.si(PinpadBinder.class, "pinpad_listener为空");
				LogUtil.si(PinpadBinder.class,"Pinpad_listener is empty");
				pinpad_listener = listener;
			} else {
				LogUtil.si(PinpadBinder.class, "pinpad_listener不为空");
				LogUtil.si(PinpadBinder.class, "Pinpad_listener isn't empty");
				pinpad_listener = listener;
			}
		} else {
			throw new Exception("The OnPinInputListener cannot be null");
		}
	}

	@JavascriptInterface
	public void inputOfflinePin(@NonNull byte[] pan, int timeOut) {

		mPosSecManager.registerListener(pinEventListener);

		ListenerLock = false;
		isDukptKey=false;
		String plainPin = "";

		int i;
		for (i = 0; i < pan.length; i++) {
			plainPin += pan[i];
			if (i < pan.length - 1) {
				plainPin += ',';
			}
		}
		LogUtil.si(PinpadBinder.class, "设置长度为 " + plainPin);
		LogUtil.si(PinpadBinder.class, "Set length to  " + plainPin);

		LogUtil.si(PinpadBinder.class, "卡槽为 1");
		LogUtil.si(PinpadBinder.class, "The slot for 1");

		int iRet;
		LogUtil.si(PinpadBinder.class, "timeout " + timeOut);
		if (timeOut < 0) {
			if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
				iRet = mPosSecManager.PedVerifyCipherPin(0, 0, 5 * 60 * 1000, plainPin,
						GlobalTransData.getInstance().pinKey);
			} else {
				iRet = mPosSecManager.PedVerifyPlainPin(0, 0, 5 * 60 * 1000, plainPin);
			}
		} else {
			// 不大于1000的超时按秒计算
			if (GlobalTransData.getInstance().getPinVerifyType() == 1) {
				iRet = mPosSecManager.PedVerifyCipherPin(0, 0,
						(timeOut > 1000 ? timeOut : timeOut * 1000), plainPin,
						GlobalTransData.getInstance().pinKey);
			} else {
				iRet = mPosSecManager.PedVerifyPlainPin(0, 0, (timeOut > 1000 ? timeOut : timeOut * 1000), plainPin);
			}
		}
		LogUtil.si(PinpadBinder.class, "PedVerifyPlainPin iRet = " + iRet);

	}

	@JavascriptInterface
	public boolean format() {
		int iRet = spdev.PedErase();
		if (KeyTools.GetKeyString(1, 16) != null) {
			try {
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1, 0);
			} catch (Exception e) {
			}
		}
		try {
			KeyTools.deleteAllPersistFiles();
		} catch (Exception e) {
		}
		if (iRet == 0) {
			LogUtil.si(PinpadBinder.class, "format() sucess");

			return true;
		}
		return false;
	}
	/**设置键盘布局包括取消按钮
	 *
	 * @param dataBuf
	 *            需要更改的键盘位置   长度必须是96或者104个字节，
	 * */
	public void setPinpadLayout(@NonNull byte[] dataBuf) {

		setPinpadLayout(dataBuf, false);
	}
	/**
	 *设置键盘布局包括取消按钮
	 * @param dataBuf
	 *            需要更改的键盘位置 @param cancleMode
	 *            =false不使用取消键，或=true使用取消键
	 * */
	@JavascriptInterface
	public void setPinpadLayout(@NonNull byte[] dataBuf,  boolean cancleMode) {
		try {
			byte[] dataBuffer;
			int iRet = -1;

			if (SpButtonNum == 0) {
				if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
					dataBuffer = new byte[96];
					if (dataBuf.length != 96) {
						throw new Exception("SetPinpadLayout error of key-value length");
					}
				} else {
					dataBuffer = new byte[104];
					if (dataBuf.length != 104 && dataBuf.length != 96) {
						throw new Exception("SetPinpadLayout error of key-value length");
					}
				}

			} else if (SpButtonNum == 12) {
				dataBuffer = new byte[96];
				if (dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else if (SpButtonNum == 13) {
				dataBuffer = new byte[104];
				if (dataBuf.length != 104 && dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
				dataBuffer = new byte[96];
				if (dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			} else {
				dataBuffer = new byte[104];
				if (dataBuf.length != 104 && dataBuf.length != 96) {
					throw new Exception("SetPinpadLayout error of key-value length");
				}
			}
			LogUtil.si(PinpadBinder.class, "layout.length:" + dataBuf.length);
			if (dataBuf.length == 96) {
				cancleMode = false;
			}
			LogUtil.si(PinpadBinder.class, "cancleMode:" + cancleMode);
			LogUtil.si(PinpadBinder.class, "ifSupportPinPadCancleMode():"
					+ Property.getInstance().ifSupportPinPadCancleMode());
			System.arraycopy(dataBuf, 0, dataBuffer, 0, dataBuf.length);
			// 键盘模式
			if (keyBoardMode == 0) {
				byte[] randomBuffer = new byte[dataBuffer.length];
				switchFixToRandomBytes(randomBuffer,dataBuffer, randomKeys);
				LogUtil.si(PinpadBinder.class,"inputOnlinePin:转换完成的乱序按键位置为 = "+BCDHelper.hex2DebugHexString(randomBuffer, randomBuffer.length));
				LogUtil.si(PinpadBinder.class,"InputOnlinePin: the switch completes the chaotic sequence key position = "+BCDHelper.hex2DebugHexString(randomBuffer, randomBuffer.length));
				if (Property.getInstance().ifSupportPinPadCancleMode()) {
					iRet = mPosSecManager.PedSetKeyLayoutEx(randomBuffer, 0,cancleMode);
				} else {
					iRet = mPosSecManager.PedSetKeyLayout(randomBuffer, 0);
				}
			} else {
				if (Property.getInstance().ifSupportPinPadCancleMode()) {
					iRet = mPosSecManager.PedSetKeyLayoutEx(dataBuffer, 0,cancleMode);
				} else {
					iRet = mPosSecManager.PedSetKeyLayout(dataBuffer, 0);
				}
			}
			LogUtil.si(PinpadBinder.class, "inputOnlinePin:PedSetKeyLayout iret = " + iRet);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 *
	 * 产生随机数
	 *
	 * @param uiLength
	 *            产生长度的位数
	 * @return 产生的随机数
	 */
	@JavascriptInterface
	public String getRandom(int uiLength) {
		PosByteArray random_u = spdev.getRandom(uiLength);
		LogUtil.si(PinpadBinder.class, "获取随机数byte为："+ BCDHelper.bcdToString(random_u.buffer, 0, random_u.buffer.length));
		LogUtil.si(PinpadBinder.class, "Get the random number byte is："+ BCDHelper.bcdToString(random_u.buffer, 0, random_u.buffer.length));
		return BCDHelper.bcdToString(random_u.buffer, 0, uiLength);

	}

	/**
	 * 取消密码输入
	 */
	@JavascriptInterface
	public void ClosePinpad() {
		mPosSecManager.PedCancelPinBlock();
	}

	@JavascriptInterface
	public boolean LoadKey(int wKeySrc, int ucSrcKeyIdx, int wKeyDst, int ucDstKeyIdx,
			int pKCV, @NonNull byte[] bufIn, int dataLen,
			byte[] checkBuf) {
		byte[] aucCheckBufIn = null;
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn:"+BCDHelper.hex2DebugHexString(bufIn, bufIn.length));
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);

		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType", GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		int ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx,
				0, pKCV, bufIn, dataLen, aucCheckBufIn);
		if (ret == 0) {
			LogUtil.si(PinpadBinder.class, "LoadKey:true");

			return true;
		}
		LogUtil.si(PinpadBinder.class, "LoadKey:false "+ret);

		return false;
	}
	@JavascriptInterface
	public int LoadKeyI(int wKeySrc, int ucSrcKeyIdx, int wKeyDst,
			int ucDstKeyIdx, int pKCV, @NonNull byte[] bufIn, int dataLen,
			byte[] checkBuf) {
		byte[] aucCheckBufIn = null;
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn:"+BCDHelper.hex2DebugHexString(bufIn, bufIn.length));
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);
		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType", GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		return spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx,
				0, pKCV, bufIn, dataLen, aucCheckBufIn);
	}
	/***
	 * 加载国密SM4密钥
	 *
	 * @return true成功,false失败
	 */
	@JavascriptInterface
	public boolean LoadKeySM4(int wKeySrc, int ucSrcKeyIdx, int wKeyDst, int ucDstKeyIdx,
							  int pKCV, @NonNull byte[] bufIn, int dataLen,
							  byte[] checkBuf) {
		byte[] aucCheckBufIn = null;
		aucCheckBufIn = new byte[(checkBuf == null ? 0 : checkBuf.length) + 1];

		LogUtil.si(PinpadBinder.class, "LoadKey:");
		LogUtil.si(PinpadBinder.class, "srcKeyType:"+wKeySrc+" srcKeyIdx:"+ucSrcKeyIdx+" dstKeyType:"+wKeyDst+" dstKeyIdx:"+ucDstKeyIdx+" dstKeyLen:"+pKCV+" bufIn:"+BCDHelper.hex2DebugHexString(bufIn, bufIn.length));
		LogUtil.si(PinpadBinder.class, "mode:" + dataLen);

		validateInclude(wKeySrc, "srcKeyType", GlobalDef.keyTypes);
		validateInclude(wKeyDst, "dstKeyType",GlobalDef.keyTypes);

		if (checkBuf != null) {
			LogUtil.si(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkBuf, checkBuf.length));
			aucCheckBufIn[0] = (byte) checkBuf.length;
			System.arraycopy(checkBuf, 0, aucCheckBufIn, 1, checkBuf.length);
		}
		int ret;
		if (ifDebufSN) {
			ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx, 0, pKCV, bufIn, dataLen, aucCheckBufIn);
		} else {
			ret = spdev.PedWriteKey(wKeySrc, ucSrcKeyIdx, wKeyDst, ucDstKeyIdx, 32, pKCV, bufIn, dataLen, aucCheckBufIn);
		}
		if (ret == 0) {
			LogUtil.si(PinpadBinder.class, "LoadKey:true");

			return true;
		}
		LogUtil.si(PinpadBinder.class, "LoadKey:false "+ret);

		return false;
	}
	@JavascriptInterface
	public PosByteArray GM_RAW(@NonNull byte[] indata) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			ret = mPosSecManager.GmTransmitData(indata, timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "GM_RAW interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}
	@JavascriptInterface
	public PosByteArray GM_SM2_Encrypt(@NonNull byte[] indata, @NonNull byte[] modul) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			ret = mPosSecManager.GmSM2Encrypt(indata,modul,timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "The GM_SM2_Encrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}
	@JavascriptInterface
	public PosByteArray GM_SM2_Decrypt(@NonNull byte[] indata, @NonNull byte[] modul) {
		PosByteArray timepinOut = new PosByteArray();
		int ret = -1;
		try {
			ret = mPosSecManager.GmSM2Decrypt(indata,modul,timepinOut);
		} catch (Exception e) {
			LogUtil.se(PinpadBinder.class, "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
			LogUtil.se(PinpadBinder.class, "GM_SM2_Decrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (ret == 0) {
			return timepinOut;
		}
		return null;
	}
}
