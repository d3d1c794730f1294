/*
 * Stores the terminal id, merchant id and merchant name in a private shared-preferences file, and
 * also pushes the merchant name into the EMV kernel's terminal parameters.
 */
package com.tormerix.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TermParam {
    private Context mContext;
    private static final String PREFERENCES = "term_file";
    private static final String TERM_ID = "termId";
    private static final String MERCHANT_ID = "MerchantID";
    private static final String MERCHANT_NAME = "MerchantName";
    private SharedPreferences mPrefs;
    /**
     * One editor is created in the constructor and reused by every setter; each setter commits
     * synchronously and ignores the returned success flag.
     */
    private SharedPreferences.Editor mEditor;
    public TermParam(Context context) {
        mContext = context;
        mPrefs=mContext.getSharedPreferences(PREFERENCES,Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }
    public String getTermId() {
        // Returns the built-in default until setTermId has stored a value; getMerchantId works the
        // same way with its own default.
        return mPrefs.getString(TERM_ID, "20151003");
    }
    public void setTermId(String termId) {
        mEditor.putString(TERM_ID, termId);
        mEditor.commit();
    }
    public String getMerchantId() {
        return mPrefs.getString(MERCHANT_ID, "812002510100001");
    }
    public void setMerchantId(String merchantId) {
        mEditor.putString(MERCHANT_ID, merchantId);
        mEditor.commit();
    }
    public String getMerchantName() {
        return mPrefs.getString(MERCHANT_NAME, "");
    }
    public void setMerchantName(String merchantName) {
        PosEmvCoreManager emvCoreManager;
        PosEmvParam stEMVParam;

        emvCoreManager = PosEmvCoreManager.getDefault();

        emvCoreManager.EmvEnvInit();
        stEMVParam = emvCoreManager.EmvGetTermPara();

        byte[] bName=null;
        try {
            bName=merchantName.getBytes("gb2312");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Zero-filling first clears any longer previous name; the copy then takes at most
        // MerchName.length bytes of the GB2312 encoding, so longer names are cut and shorter ones
        // stay zero-padded.
        Arrays.fill(stEMVParam.MerchName, (byte) 0);
        System.arraycopy(bName, 0, stEMVParam.MerchName, 0, Math.min(bName.length, stEMVParam.MerchName.length));
        emvCoreManager.EmvSetTermPara(stEMVParam);
        // Saved only after the kernel parameters are set, and the full string is stored even when
        // the kernel copy was truncated.
        mEditor.putString(MERCHANT_NAME, merchantName);
        mEditor.commit();
    }
}
