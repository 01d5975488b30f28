/*
 * A serializable data holder for a trade id, a user id, a record id, several bank name, owner,
 * number and address strings, and an amount. Each field has a plain getter and setter that store
 * or return the value with no validation, so unset strings read as null and unset ids as 0.
 */
package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

public class BankMessageModel implements Serializable {
	
	
	
	private int tradeId;
	private String fbankName;
	private int userId;
	private int id;
	private String fownerName;
	
	public int getTradeId() {
		return tradeId;
	}
	public String getFbankName() {
		return fbankName;
	}
	public int getUserId() {
		return userId;
	}
	public int getId() {
		return id;
	}
	public String getFownerName() {
		return fownerName;
	}
	public String getFbankNumber() {
		return fbankNumber;
	}
	public String getFbankAddress() {
		return fbankAddress;
	}
	public String getBankName() {
		return bankName;
	}
	public String getMoney() {
		return money;
	}
	private String fbankNumber;
	private String fbankAddress;
	private String bankName;
	/**
	 * The amount is kept as text, so no parsing or rounding happens here and callers convert it
	 * before any arithmetic.
	 */
	private String money;
	public void setTradeId(int tradeId) {
		this.tradeId = tradeId;
	}
	public void setFbankName(String fbankName) {
		this.fbankName = fbankName;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setFownerName(String fownerName) {
		this.fownerName = fownerName;
	}
	public void setFbankNumber(String fbankNumber) {
		this.fbankNumber = fbankNumber;
	}
	public void setFbankAddress(String fbankAddress) {
		this.fbankAddress = fbankAddress;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}
