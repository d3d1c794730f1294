package com.tormerix.define;

import android.content.Intent;

/**
 * Carries the online host reply back as Intent extras. Unlike InputPBOCInitData, these setters
 * return void, so calls cannot be chained.
 */
public class InputPBOCOnlineData extends BaseDecoration {
    /** 响应IC卡数据标识   IC_DATA_FLAG = "icData"*/
    public static final String IC_DATA_FLAG = "icData";
    /** 响应码标识    RESPONSE_CODE_FLAG = "respCode"*/
    public static final String RESPONSE_CODE_FLAG = "respCode";
    /**授权命令标识     AUTH_CODE_FLAG = "authCode"*/
    public static final String AUTH_CODE_FLAG = "authCode";
    /**是否联机标志     ONLINE_FLAG = "onlineFlag"*/
    public static final String ONLINE_FLAG = "onlineFlag";

    public InputPBOCOnlineData() {
        super(new Intent());
    }

    public InputPBOCOnlineData(Intent intent) {
        super(intent);
    }

    /**
     * 设置IC数据
     *
     * @param icData the data of IC
     */
    public void setICData(String icData) {
        intent.putExtra(IC_DATA_FLAG, icData);
    }

    /**
     * 获取IC数据
     *
     * @return IC data
     */
    public String getICData() {
        return intent.getStringExtra(IC_DATA_FLAG);
    }

    /**
     * 设置响应码
     *
     * @param resCode the code of response
     */
    public void setResponseCode(String resCode) {
        intent.putExtra(RESPONSE_CODE_FLAG, resCode);
    }

    /**
     * 获取响应码
     *
     * @return response code
     */
    public String getResponseCode() {
        return intent.getStringExtra(RESPONSE_CODE_FLAG);
    }

    /**
     * 设置命令
     *
     * @param authCode the code of authentication
     */
    public void setAuthCode(String authCode) {
        intent.putExtra(AUTH_CODE_FLAG, authCode);
    }

    /**
     * 获取命令
     *
     * @return auth code
     */
    public String getAuthCode() {
        return intent.getStringExtra(AUTH_CODE_FLAG);
    }

    /**
     * 设置联机
     *
     * @param onlineFlag true is online;false is not online
     */
    public   void setOnlineFlag(boolean onlineFlag){
        intent.putExtra(ONLINE_FLAG, onlineFlag);
    }

    /**
     * 是否联机
     *
     * @return online flag
     */
    public  boolean isOnline(){
        // Defaults to true, so an Intent that never set ONLINE_FLAG is read as online.
        return intent.getBooleanExtra(ONLINE_FLAG, true);
    }
}
