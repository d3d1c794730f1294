/*
 * Holds an APDU response split into its data part and its status word. Each is a PosByteArray that
 * stays null until the two-argument constructor or a setter supplies it.
 */
package com.tormerix.define;

import com.pos.sdk.utils.PosByteArray;

/**
 * Apdu返回数据
 * 
 * 
 */
public class ApduResult {
	private PosByteArray rep = null;// 数据部分
	private PosByteArray sw = null;// 状态码

	public ApduResult() {

	}

	public ApduResult(PosByteArray rep, PosByteArray sw) {
		this.rep = rep;
		this.sw = sw;
	}

	/**
	 * 获取返回信息
	 * 
	 * @return 返回信息
	 */
	public PosByteArray getRep() {
		return rep;
	}

	/**
	 * 设招返回信息
	 * 
	 * @param rep
	 */
	public void setRep(PosByteArray rep) {
		this.rep = rep;
	}

	/**
	 * 获取返回码
	 * 
	 * @return 返回码
	 */
	public PosByteArray getSw() {
		return sw;
	}

	/**
	 * 设置返回码
	 * 
	 * @param sw
	 *            　返回码
	 */
	public void setSw(PosByteArray sw) {
		this.sw = sw;
	}
}
