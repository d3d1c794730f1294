/*
 * Serializable value holder for one transaction-history entry. It is filled once through the
 * ten-argument constructor and then read or changed through plain getters and setters. Being
 * Serializable lets an instance pass through Java serialization, so every field it holds must stay
 * serializable.
 */
package com.zalnetor;

import java.io.Serializable;

public class M_TransactionHistory implements Serializable {

	/**
	 * Fields are package-private, so classes in com.zalnetor can read them directly without going
	 * through the getters.
	 */
	String transactionCode;
	boolean tranType; 
	String tranDate;
	float tranAmount;
	String description;
	String benificiaryCust;
	String tranTime;
	String approvalCode;
	String isRefund;
	String refundMode;
	
	
	

	/**
	 * Argument order differs from field order: isRefund comes before approvalCode. Callers must
	 * pass those two in this order, because both are Strings and a swap would not be caught.
	 */
	public M_TransactionHistory(String transactionCode, boolean tranType,
			String tranDate, float tranAmount, String description,
			String benificiaryCust, String tranTime, String isRefund,
			String approvalCode, String refundMode) {
		super();
		this.transactionCode = transactionCode;
		this.tranType = tranType;
		this.tranDate = tranDate;
		this.tranAmount = tranAmount;
		this.description = description;
		this.benificiaryCust = benificiaryCust;
		this.tranTime = tranTime;
		this.isRefund = isRefund;
		this.approvalCode = approvalCode;
		this.refundMode = refundMode;
	}

	public String getTranTime() {
		return tranTime;
	}

	public void setTranTime(String tranTime) {
		this.tranTime = tranTime;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	public String getTransactionCode() {
		return transactionCode;
	}
	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}
	public boolean getTranType() {
		return tranType;
	}
	public void setTranType(boolean tranType) {
		this.tranType = tranType;
	}
	public String getTranDate() {
		return tranDate;
	}
	public void setTranDate(String tranDate) {
		this.tranDate = tranDate;
	}
	public float getTranAmount() {
		return tranAmount;
	}
	public void setTranAmount(float tranAmount) {
		this.tranAmount = tranAmount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBenificiaryCust() {
		return benificiaryCust;
	}
	public void setBenificiaryCust(String benificiaryCust) {
		this.benificiaryCust = benificiaryCust;
	}
	public String getIsRefund() {
		return isRefund;
	}
	public void setIsRefund(String isRefund) {
		this.isRefund = isRefund;
	}
	public String getRefundMode() {
		return refundMode;
	}
	public void setRefundMode(String refundMode) {
		this.refundMode = refundMode;
	}
	

}
