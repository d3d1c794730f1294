package com.belrivio.functions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers around Android SharedPreferences. Every pair takes the file name and the key from
 * the caller, so a value is found only when save and get use the same pair. The method names do
 * not set any storage of their own: two differently named methods given the same file and key
 * overwrite each other. Each entry holds one type. Reading a key with getString after it was saved
 * with putBoolean, or the other way round, throws ClassCastException instead of returning the
 * default.
 */
public class SaveUtils {

    /**
     * This is the same file name as PREFERENCE_FILENAME. Callers that pass KEY_PREF_NAME to the
     * methods that take a file name read and write the same store as saveBoolData and getBoolData.
     */
    public  static  String KEY_PREF_NAME = "PREFERENCE";
    public  static  String KEY_ORDER_ID_AMOUNT = "ORDERID_AMOUNT";
    public  static  String KEY_ORDER_ID_ADDITIONAL_DATA = "ORDER_ID_ADDITIONALDATA";
    public  static  String KEY_FILE_NAME = "PREF";
    public  static  String KEY_SPLIT_COUNT = "SPLIT_COUNT";
    public  static  String KEY_TOTAL_DIVIDED_AMOUNT = "TOTAL_DIVIDED_AMOUNT";
    public  static  String KEY_SPLIT_AMOUNT = "SPLIT_AMOUNT";
    public  static  String KEY_INPUT_AMOUNT = "INPUT_AMOUNT";
    public  static  String KEY_TIP_AMOUNT = "TIP_AMOUNT";
    public  static  String KEY_DIVIDED_TIP_AMOUNT = "DIVIDED_TIP_AMOUNT";
    public  static  String KEY_DIVIDED_INPUT_AMOUNT = "DIVIDED_INPUT_AMOUNT";
    public  static  String KEY_IS_SPLIT_TRANSACTION = "IS_SPLIT_TRANSACTION";
    public  static  String KEY_MENU_PRAMETERS = "MENU_PARAMETERS";
    public  static  String KEY_LOGIN_MCC_CODE = "MCC_CODE";
    public  static  String KEY_LOGIN_SPLIT = "LOGIN_SPLIT";
    public  static  String KEY_LOAD_CONFIG = "LOAD_CONFIG";
    public  static  String KEY_TOPUP_OTP = "TOPUP_OTP";
    public  static  String KEY_WITHDRAW_OTP = "WITHDRAW_OTP";

    /**
     * This is the one file used by saveBoolData and getBoolData, which take no file name. Renaming
     * it moves those flags to a new, empty file, so every later read returns the caller's default.
     */
    private static String PREFERENCE_FILENAME = "PREFERENCE";
    public static String IS_KEY_LOADED = "IS_KEY_LOADED";
    public static String IS_PARAM_LOADED = "IS_PARAM_LOADED";
    //SaveData
    public static void saveData(String FILE_NAME, Context _context, String _strKey, String _strValue) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = _context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();//Pointer used to work with the "shared preference"
        editor.putString(_strKey, _strValue);
        editor.apply();
    }
    //GetData
    public static String getData(String FILE_NAME, Context context, String _strKey, String _strDefaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save boolean data type
    public static void saveBoolData(Context _context, String _strKey, boolean _strValue) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = _context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);//to gain access to the shared preference
        editor = pref.edit();//it gains pointer to the shared preference
        editor.putBoolean(_strKey, _strValue);
        editor.apply();
    }

    //Get boolean Data
    public static boolean getBoolData(Context context, String _strKey, boolean _strDefaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        return sp.getBoolean(_strKey, _strDefaultValue);
    }

    //Save and get session key
    //Save session key
    public static void saveSessionKey(String FILE_NAME,Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        // Changing this to apply() would return before the disk write. Code that reads the value
        // from another process, or right after the app restarts, could then miss it.
        editor.commit();//Data saved in the form of a String
    }
    //Get session key
    public static String getSessionKey(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get terminal ID
    //Save terminal ID
    public static void saveTerminalID(String FILE_NAME,Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get terminal ID
    public static String getTerminalID(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }


    //Save and get merchant ID
    //Save merchant ID
    public static void saveMerchantID(String FILE_NAME,Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get merchant ID
    public static String getMerchantID(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get device no
    //Save device no
    public static void saveDeviceNo(String FILE_NAME,Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get device no
    public static String getDeviceNo(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get merchant name
    //Save merchant Name
    public static void saveMerchantName(String FILE_NAME,Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get merchant Name
    public static String getMerchantName(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }



    /**
     * Writes with commit(), unlike the apply() group that starts at saveReversalData. The call
     * blocks until the value is on disk.
     */
    public static void saveDeviceBluetoothAddress(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    public static String getDeviceBluetoothAddress(String FILE_NAME,Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user lastname
    //Save user last name
    public static void saveUserLastName(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get user last name
    public static String getUserLastName(String FILE_NAME, Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user date of birth
    //Save user DOB
    public static void saveUserDOB(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get user DOB
    public static String getUserDOB(String FILE_NAME, Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user emailID
    //Save user emailID
    public static void saveUserEmailId(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get user emailID
    public static String getUserEmailId(String FILE_NAME, Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user customer ID
    //Save user customer ID
    public static void saveUserCustomerId(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey, _strValue);
        editor.commit();//Data saved in the form of a String
    }
    //Get user customer ID
    public static String getUserCustomerId(String FILE_NAME, Context context, String _strKey, String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user balance
    //Save user Balance
    public static void saveUserBalance(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get user Balance
    public static String getUserBalance(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user card number
    //Save user Card no
    public static void saveUserCardNumber(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get user Card no
    public static String getUserCardNumber(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get expiry date
    //Save expiry date
    public static void saveUserExpiryDate(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get expiry date
    public static String getUserExpiryDate(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user mobile number
    //Save user mobile number
    public static void saveUserMobileNumber(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get user mobile number
    public static String getUserMobileNumber(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get user password
    //Save user password
    public static void saveUserPassword(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        // Stored as plain text under the caller's key, the same as every other string in this
        // class. No transformation is applied here.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get user password
    public static String getUserPassword(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get transaction key
    //Save transKey
    public static void saveTransKey(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        // The value is stored exactly as given. Any encoding it needs must be done before this
        // call, and undone after getTransKey.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get transKey
    public static String getTransKey(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get Sale Transaction info
    //Save saleInfo
    public static void saveSaleInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get saleInfo
    public static String getSaleInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get PreAuthSale Transaction info
    //Save preAuthsale info
    public static void savePreAuthSaleInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get preAuthsale info
    public static String getPreAuthSaleInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get DMT Transaction info
    //Save DMT info
    public static void saveDMTInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get DMT info
    public static String getDMTInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get mini-ATM Transaction info
    //Save mini-ATM info
    public static void saveMiniATMInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get mini-ATM info
    public static String getMiniATMInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get PrepaidPlus Transaction info
    //Save PrepaidPlus info
    public static void savePrepaidPlusInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get PrepaidPlus info
    public static String getPrepaidPlusInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get RewardPlus Transaction info
    //Save RewardPlus info
    public static void saveRewardPlusInfoSession(String FILE_NAME,Context context,String _strKey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get RewardPlus info
    public static String getRewardPlusInfoSession(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get Location Parameter from applications
    //Save location Data
    public static void saveLocation(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get location data
    public static String getLocation(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get City Parameter from applications
    //Save city Data
    public static void saveCity(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get city data
    public static String getCity(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get terminal-id Parameter from applications
    //Save terminal id
    public static void saveTID(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get terminal id
    public static String getTID(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get merchant name Parameter from applications
    //Save merchant name
    public static void saveMname(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get merchant name
    public static String getMname(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }
    //Save and get reversal required parameter

    //Save reversal reuired data
    public static void saveReversal(String FILE_NAME, Context context ,String _strkey , String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strkey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get reversal required data
    public static String getReversal(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save current application version parameter
    //Save app version
    public static void saveVersionCode(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Save and get reversal tags parameter
    //Save reversal tags
    public static void saveReversalTags(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get reversal tags
    public static String getReversalTags(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get reversal tags values parameter
    //Save reversal tags values
    public static void saveReversalTagValue(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get reversal tags values
    public static String getReversalTagsValue(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get void tags parameter
    //Save void tags
    public static void saveVoidTags(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get void required data
    public static String getVoidTags(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get EMISALE mobile number parameter
    //Save EMISALE mobile number
    public static void saveEMISALEMobileNumber(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get EMISALE required data
    public static String getEMISALEMobileNumber(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get EMISALE emailID
    //Save EMISALE emailID
    public static void saveEMISALEEmailID(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get EMISALE required data
    public static String getEMISALEEmailID(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get customer name parameter
    //Save customer name
    public static void saveCustomerName(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get customer name required data
    public static String getCustomerName(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get checksum parameter
    //Save checksum
    public static void saveChecksum(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get checksum required data
    public static String getChecksum(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get card type parameter
    //Save cardType
    public static void saveCardType(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putString(_strKey,_strValue);
        editor.commit();//Data saved in the form of a String
    }

    //Get cardType required data
    public static String getCardType(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey, _strDefaultValue);
    }

    //Save and get Key loaded status

    //Save KeyLoaded status
    public static void saveIsKeyLoaded(String FILE_NAME, Context context, String _strKey, boolean _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putBoolean(_strKey,_strValue);
        editor.commit();//Data saved in the form of a boolean
    }

    //Get KeyLoaded status
    public static boolean getIsKeyLoaded(String FILE_NAME,Context context,String _strKey,boolean _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getBoolean(_strKey, _strDefaultValue);
    }

    //Save and get Parameter loaded status

    //Save ParamLoaded status
    public static void saveIsParamLoaded(String FILE_NAME, Context context, String _strKey, boolean _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit(); //Pointer used to work with the "shared preference
        editor.putBoolean(_strKey,_strValue);
        editor.commit();//Data saved in the form of a boolean
    }

    //Get ParamLoaded status
    public static boolean getIsParamLoaded(String FILE_NAME,Context context,String _strKey,boolean _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getBoolean(_strKey, _strDefaultValue);
    }

    //Reversal data
    public static void saveReversalData(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();

    }

    public static String getReversalData(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //Addditional data tags
    public static void saveAdditionalData(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();

    }

    public static String getAdditionalData(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //Addditional data tags value
    public static void saveAdditionalDataValue(String FILE_NAME, Context context, String _strkey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();

    }

    public static String getAdditionalDataValue(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //Addditional data tags label
    public static void saveAdditionalLabel(String FILE_NAME, Context context, String _strkey, String _strValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();

    }

    public static String getAdditionalLabel(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //Auth
    public static void saveAuth(String FILE_NAME,Context context ,String _strkey , String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getAuth(String FILE_NAME,Context context ,String _strKey ,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //Stan
    public static void saveStan(String FILE_NAME,Context context ,String _strkey , String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getStan(String FILE_NAME,Context context ,String _strKey ,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    //SENO
    public static void saveSENo(String FILE_NAME,Context context ,String _strkey , String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getSENo(String FILE_NAME,Context context ,String _strKey ,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }


    //String
    public static void saveStringData(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getStringData(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }


    //Tip Adjustment
    public static void saveTipAdjustment(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getTipAdjustment(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    /**
     * The same body as saveOrderId. Only the key the caller passes keeps an order ID and its value
     * apart.
     */
    public static void saveOrderIdValue(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getOrderIdValue(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveOrderId(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getOrderId(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }



    public static void saveLoginCode(String FILE_NAME,Context context, String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getLoginCode(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveSID(String FILE_NAME,Context context ,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getSID(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveDID(String FILE_NAME,Context context,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getDID(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveRID(String FILE_NAME,Context context ,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getRID(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveRetailerBalance(String FILE_NAME,Context context ,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getRetailerBalance(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveUserName(String FILE_NAME,Context context,String _strkey,String _starValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_starValue);
        editor.apply();
    }

    public static String getUserName(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveRetalerCode(String FILE_NAME,Context context ,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getRetailerCode(String FILE_NAME,Context context ,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveForgotMob(String FILE_NAME,Context context,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getForgotMob(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveBeneficiaryName(String FILE_NAME,Context context,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

    public static String getBeneficiaryName(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    public static void saveRetBal(String FILE_NAME,Context context,String _strkey,String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_strValue);
        editor.apply();
    }

            public static String getRetBal(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

            public static void saveUserProfileImage(String FILE_NAME,Context context,String _strkey,String _starValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strkey,_starValue);
        editor.apply();
    }

            public static String getUserProfileImage(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }
        //retname
                public static void saveRetName(String FILE_NAME,Context context,String _strkey,String _strValue)
        {
            SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sp.edit();
            editor.putString(_strkey,_strValue);
            editor.apply();
        }

                public static String getRetName(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
        {
            SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            return sp.getString(_strKey,_strDefaultValue);
        }
//Retmobno
            public static void saveRetMobNo(String FILE_NAME,Context context,String _strkey,String _strValue)
        {
            SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sp.edit();
            editor.putString(_strkey,_strValue);
            editor.apply();
        }

                public static String getRetMobNo(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
        {
            SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
            return sp.getString(_strKey,_strDefaultValue);
        }

        //email


            public static void saveRetEmail(String FILE_NAME,Context context,String _strkey,String _strValue)
{
SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
SharedPreferences.Editor editor=sp.edit();
editor.putString(_strkey,_strValue);
editor.apply();
        }

            public static String getRetEmail(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
{
SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
    return sp.getString(_strKey,_strDefaultValue);
}

//userfirstname


            public static void saveUserFirstname(String FILE_NAME,Context context,String _strkey,String _strValue)
{
SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
SharedPreferences.Editor editor=sp.edit();
editor.putString(_strkey,_strValue);
editor.apply();
        }

                    public static String getUserFirstName(String FILE_NAME,Context context,String _strKey,String _strDefaultValue)
{
SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
    return sp.getString(_strKey,_strDefaultValue);
}
            /**
             * The flag is written with apply(). A login state set just before the process ends may
             * not be on disk at the next start.
             */
            public static void saveLoginSessionPref(String FILE_NAME,Context context,String _strKey, boolean _value)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(_strKey,_value);
        editor.apply();
    }

    /**
     * The default is fixed at false. A missing key, a new file name or cleared data all read as
     * not logged in.
     */
    public static boolean getLoginSessionFromPref(String FILE_NAME,Context context, String _strKey)
    {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return pref.getBoolean(_strKey,false);
    }

    //Prefrence for discount
    public static void saveDiscountforNayara(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strKey,_strValue);
        editor.commit();
    }

    public static String getDiscountforNayara(String FILE_NAME, Context context ,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }

    /**
     * The port number is kept as a string. Parsing it and checking its range are left to the
     * caller.
     */
    public static void savePortNo(String FILE_NAME, Context context, String _strKey, String _strValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(_strKey,_strValue);
        editor.apply();
    }

    /**
     * Returns the saved text unchanged, or the default. An empty string is returned as is, so
     * callers parsing it as a number must check for that first.
     */
    public static String getPortNo(String FILE_NAME, Context context ,String _strKey,String _strDefaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.getString(_strKey,_strDefaultValue);
    }
}
