/*
 * Holds the settings for one communication call (connection type, IP, port, timeout, URL, SSL flag
 * and cer value) together with its request parameters, which sit in two lists. Callers stage
 * key/value pairs with addHttpParams, may reorder them with sortParams, and then call
 * initHttpParams to copy them into the NameValuePair list that getHttpCommuParams returns.
 * clearHttpParams empties both lists.
 */
package com.tormerix.commu.define;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.SignHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 创建通讯参数类
 */
@SuppressWarnings("deprecation")
public class CommuParams {
	private int type = 0;//连接类型 
	private String ip = "192.168.0.1";//ip地址
	private int port = 8888;//端口号
	private int timeout = 60;//超时时间
	/**
	 * Filled only by initHttpParams through addHttpParam, never directly from addHttpParams.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Staging list: addHttpParams appends here, and sortParams rewrites it in place.
	 */
	private List<paramsBean> paramsBeans = new ArrayList<paramsBean>();
	private String URL = null;//HTTP通讯URL地址
	private boolean ifSSL = false;//是否启用SSL通讯
	private String cer = null;

	private void addHttpParam(String key, String value) {
		LogUtil.si(CommuParams.class, "addParam");
		params.add(new BasicNameValuePair(key, value));
	}

	public boolean getIfSSL() {
		return ifSSL;
	}

	public void setIfSSL(boolean ifssl) {
		this.ifSSL = ifssl;
	}

	public String getCer(){
		return this.cer;
	}

	public void setCer(String cer){
		this.cer = cer;
	}

	public CommuParams() {
		super();
	}

	public List<NameValuePair> getHttpCommuParams() {
		return params;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void clearHttpParams(){
		LogUtil.si(CommuParams.class, "clearParams");
		params.clear();
		paramsBeans.clear();
	}

	public void addHttpParams(String key,String value){
		LogUtil.si(CommuParams.class, "addParams");
		paramsBeans.add(new paramsBean(key, value));
	}

	/**
	 * Splits the staged pairs into parallel key and value arrays, hands them to SignHelper and
	 * rebuilds the list from the arrays SignHelper returns, so the new order is whatever
	 * SignHelper gives. The rebuild loop runs over keys1.length and assumes values1 is at least as
	 * long.
	 */
	public void sortParams(){
		String[] keys1 = new String[paramsBeans.size()];
		String[] values1 = new String[paramsBeans.size()];
		for (int i = 0; i < paramsBeans.size(); i++) {
			keys1[i] = paramsBeans.get(i).GetKey();
			values1[i] = paramsBeans.get(i).GetValue();
		}
		SignHelper signHelper = new SignHelper(keys1,values1);
		keys1 = signHelper.getKeys();
		values1 = signHelper.getValues();
		paramsBeans.clear();
		for(int i = 0 ; i < keys1.length ; i++){
			paramsBeans.add(new paramsBean(keys1[i], values1[i]));
		}
	}

	public List<paramsBean> getHttpParams(){
		return paramsBeans;
	}

	/**
	 * Appends every staged pair to params without clearing it first, so calling this twice with no
	 * clearHttpParams in between adds each pair twice.
	 */
	public void initHttpParams(){	
		String[] keys = new String[paramsBeans.size()];
		String[] values = new String[paramsBeans.size()];
		for (int i = 0; i < paramsBeans.size(); i++) {
			keys[i] = paramsBeans.get(i).GetKey();
			values[i] = paramsBeans.get(i).GetValue();
		}
		for(int i = 0 ; i < keys.length ; i++){
			addHttpParam(keys[i], values[i]);
		}
	}
}
