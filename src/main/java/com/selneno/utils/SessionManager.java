/*
 * Keeps a login session in a private shared-preferences file. createLoginSession writes the
 * logged-in flag with the mobile number and password, isLoggedIn and getUserDetails read them
 * back, and logoutUser wipes the file. All writes go through one Editor obtained in the
 * constructor and are committed synchronously.
 */
package com.selneno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    
    /**
     * One editor is reused for every write, and each commit applies everything put since the
     * previous one.
     */
    SharedPreferences.Editor editor;
    Context _context;
    
    // Shared pref mode
    int PRIVATE_MODE = 0;
    
    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHivePref";
    
  
    private static final String IS_LOGIN = "IsLoggedIn";
    
    public static final String KEY_MOBILE = "mobile";
    

    public static final String KEY_PASSWORD = "password";
    
    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    

    /**
     * Overwrites any earlier session; commit blocks until the values are written.
     */
    public void createLoginSession(String mobile,String password){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        
        // Storing mobile number in pref
        editor.putString(KEY_MOBILE, mobile);
        
        editor.putString(KEY_PASSWORD, password);
        
        // commit changes
        editor.commit();
    }
    
    public void checkLogin(){
        isLoggedIn();
    }
    
    /**
     * Keys that were never stored map to null values rather than being absent from the map.
     */
    public HashMap<String, String> getUserDetails(){
    	HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        
        return user;
    }
    
    /**
     * clear removes every key in this file, not only these three, so isLoggedIn returns false
     * afterwards.
     */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();    
    }
    
  
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

}
