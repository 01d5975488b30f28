/*
 * An immutable withdrawal record: the constructor sets every field and the getters only read them
 * back.
 */
package com.alrolio.tftc.wallet.bean;

import java.io.Serializable;

/**
 * One coin withdrawal: time, status text, amount, fee, address and the id it is cancelled by.
 */
public class TxRecord implements Serializable {
	/**
	 * Time, status, amount and fee stay as the text handed in; nothing here parses or checks them.
	 */
	private String createTime;
	private String status;
	private String amount;
	private String fee;
	private String address;
	private int id;

	/**
	 * Arguments are stored as given, and null is accepted for any of the strings.
	 */
	public TxRecord(String createTime, String status, String amount, String fee, String address, int id) {
		this.createTime = createTime;
		this.status = status;
		this.amount = amount;
		this.fee = fee;
		this.address = address;
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public String getAmount() {
		return amount;
	}

	public String getFee() {
		return fee;
	}

	public String getAddress() {
		return address;
	}

	public int getId() {
		return id;
	}
}
