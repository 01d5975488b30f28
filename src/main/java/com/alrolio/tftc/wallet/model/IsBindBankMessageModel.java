/*
 * A serializable holder of bankNumber, address, payMaster and bankName strings plus an int
 * bankType, with plain getters and setters and no validation.
 */
package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

/**
 * IsBindBank的信息
 * 
 *
 */
public class IsBindBankMessageModel implements Serializable {
	private String bankNumber;
	private String address;
	private String payMaster;
	private String bankName;
	/**
	 * An unchecked int code with no constants or range defined here; it reads 0 when never set.
	 */
	private int bankType;

	public String getAddress() {
		return address;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public int getBankType() {
		return bankType;
	}

	public String getPayMaster() {
		return payMaster;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public void setBankType(int bankType) {
		this.bankType = bankType;
	}

	public void setPayMaster(String payMaster) {
		this.payMaster = payMaster;
	}

	
}
