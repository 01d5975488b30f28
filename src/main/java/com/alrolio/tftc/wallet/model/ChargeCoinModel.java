/*
 * A serializable record of one coin deposit: the receiving address, the amount and fee as doubles,
 * and the status, creation time, last update time and confirmation count as strings. Getters and
 * setters copy values in and out with no checks or conversion.
 */
package com.alrolio.tftc.wallet.model;

import java.io.Serializable;

/**
 * 充币记录Model店
 * 
 *
 */
public class ChargeCoinModel implements Serializable {
	/** 充值虚拟币地址 */
	private String rechargeVirtualAddress;
	/** 充值的金额 */
	private double amount;
	/** 手续费 */
	private double fees;
	/** 状态 */
	private String status;
	/** 创建时间 */
	private String createTime;
	/** 最后一次更新时间 */
	private String lastUpdateTime;
	/**
	 * The confirmation count is a String, like the status and times, so this class never parses or
	 * compares it as a number; it reads null until set.
	 */
	private String fconfirmations;

	public double getAmount() {
		return amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFconfirmations() {
		return fconfirmations;
	}

	public double getFees() {
		return fees;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getRechargeVirtualAddress() {
		return rechargeVirtualAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFconfirmations(String fconfirmations) {
		this.fconfirmations = fconfirmations;
	}

	public void setFees(double fees) {
		this.fees = fees;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setRechargeVirtualAddress(String rechargeVirtualAddress) {
		this.rechargeVirtualAddress = rechargeVirtualAddress;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
