/*
 * A serializable holder of amount, time, bankName and statu strings and an int orderid, each with
 * a plain getter and setter.
 */
package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

public class RechargeRecordModel implements Serializable {
	/**
	 * The amount is stored as text, so no number formatting or rounding is applied here.
	 */
	private String amount;
	private String time;
	private String bankName;
	private int orderid;
	private String statu;

	public String getAmount() {
		return amount;
	}

	public String getBankName() {
		return bankName;
	}

	public int getOrderid() {
		return orderid;
	}

	public String getStatu() {
		return statu;
	}

	public String getTime() {
		return time;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
