package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

/**
 * One cash withdrawal to a bank account. The record number is its id; the withdraw type is the
 * bank's name.
 */
public class CrashRecordModel implements Serializable {
	private int fid;
	private String account;
	private double amount;
	private String withdrawType;
	private String time;
	private double fee;
	private String status;

	public CrashRecordModel(int fid, String account, double amount, String withdrawType, String time, double fee, String status) {
		this.fid = fid;
		this.account = account;
		this.amount = amount;
		this.withdrawType = withdrawType;
		this.time = time;
		this.fee = fee;
		this.status = status;
	}

	public int getFid() {
		return fid;
	}

	public int getRecordNumber() {
		return fid;
	}

	public String getAccount() {
		return account;
	}

	public double getAmount() {
		return amount;
	}

	public String getWithdrawType() {
		return withdrawType;
	}

	public String getTime() {
		return time;
	}

	public double getFee() {
		return fee;
	}

	public String getStatus() {
		return status;
	}
}
