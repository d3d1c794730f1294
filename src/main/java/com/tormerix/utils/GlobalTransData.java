/*
 * Holds process-wide transaction state in one lazily created instance: a few settings persisted in
 * the private preferences file global_data, plus public fields and an IC data list that live only
 * in memory. init must run before any preference getter or setter, since it creates the
 * preferences and editor they use, along with the current-transaction and terminal parameter
 * objects.
 */
package com.tormerix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerix.define.CurrTranParam;
import com.tormerix.define.TermParam;
import com.pos.sdk.security.PedRsaPinKey;

import java.util.ArrayList;
import java.util.List;

public class GlobalTransData {
	private static final String PREFERENCES = "global_data";
	private static final String KSNPARAM = "ksn_param";
	private static final String AIDINIT = "aid_init";
	private static final String CAPKINIT = "capk_init";
	private static final String PINPADMODE = "pinpad_mode";
	private static final String RFCOUNT = "rfcount";

	private static final String SETFONT = "setfont";

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private static GlobalTransData instance;

	private GlobalTransData() {
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static GlobalTransData getInstance() {
		if (instance == null) {
			instance = new GlobalTransData();
		}

		return instance;
	}

	public void init(Context context) {
		if (instance == null) {
			instance = new GlobalTransData();
		}

		mContext = context;

		mPrefs = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();

		mCurrTran = new CurrTranParam(mContext);
		mTerm = new TermParam(mContext);

		// Each init clears the amount of the current transaction.
		mCurrTran.setAmt(null);

	}

	public Context mContext;
	public CurrTranParam mCurrTran;
	public TermParam mTerm;

	public long ScanTimeout = 60;
	public int SearchCardTimeout = 60;
	public String spVersion = "";

	public boolean ifQSupport = true;

	public String apVersion = null;
	public String sdkVersion = null;
	public String appVersion = null;
	public String appPackageName = null;
	public String appName = null;

	public String amt = null;
	public int CardType;
	public boolean DetectM1 = false;

	/**
	 * Every setter commits at once, so the value is written out before it returns.
	 */
	public void setKsn(String ksn) {
		mEditor.putString(KSNPARAM, ksn);
		mEditor.commit();
	}

	public String getKsn() {
		// Without a stored value this returns a default of 32 characters.
		return mPrefs.getString(KSNPARAM, "11111111111111111111111111111111");
	}

	public void setAidInit(boolean ifaidint) {
		mEditor.putBoolean(AIDINIT, ifaidint);
		mEditor.commit();
	}

	public boolean getAidInit() {
		return mPrefs.getBoolean(AIDINIT, false);
	}

	public void setCapkInit(boolean ifcapkint) {
		mEditor.putBoolean(CAPKINIT, ifcapkint);
		mEditor.commit();
	}

	public boolean getCapkInit() {
		return mPrefs.getBoolean(CAPKINIT, false);
	}

	public void setPinpadMode(int pinpadmode) {
		mEditor.putInt(PINPADMODE, pinpadmode);
		mEditor.commit();
	}

	public int getPinpadMode() {
		return mPrefs.getInt(PINPADMODE, 1);
	}

	/**
	 * Read, add one, store: with no stored count the default 1 becomes 2.
	 */
	public void addRfCount() {
		int count = getRfcount();
		count++;
		setRfCount(count);
	}

	public void setRfCount(int rfcount) {
		mEditor.putInt(RFCOUNT, rfcount);
		mEditor.commit();
	}

	public int getRfcount() {
		return mPrefs.getInt(RFCOUNT, 1);
	}

	/**
	 * Kept in memory only; getIcData returns this list itself, so a caller that changes it changes
	 * the shared state.
	 */
	private List<String> icdata = new ArrayList<String>();

	public void clearIcData() {
		icdata.clear();
	}

	public void addIcData(String data) {
		icdata.add(data);
	}

	public List<String> getIcData() {
		return icdata;
	}

	public boolean ifEMV_LOAD_SPEC = false;
	public boolean ifEMV_LOAD_UNSPEC = false;

	public int PowerKeyCount = 0;

	public PedRsaPinKey pinKey = null;

	private static final String PIN_VERIFY_TYPE = "pin_verify_type";

	public void setPinVerifyType(int pin_verify_type) {
		mEditor.putInt(PIN_VERIFY_TYPE, pin_verify_type);
		mEditor.commit();
	}

	public int getPinVerifyType() {
		return mPrefs.getInt(PIN_VERIFY_TYPE, 0);
	}

	public String m_TRMD = "6CFF000000000000";

	public String AutoSelectAid = null;

}
