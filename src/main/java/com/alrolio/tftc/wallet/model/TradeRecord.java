/*
 * Holds one trade's order id, title, code, amounts, address, rate, note and its paid and
 * refundable flags, all set once by the constructor. The class has no setters, so a record keeps
 * those values for its lifetime.
 */
package com.alrolio.tftc.wallet.model;

import com.alrolio.tftc.util.NumberUtil;

public class TradeRecord {

	private int orderId;

	private String title;

	private String code;

	private double amount;

	private double fee;

	private double price;

	private double total;

	private String address;

	private double rate;

	private String note;

	private boolean paid;

	private boolean refundable;

	public TradeRecord(int orderId, String title, String code, double amount, double fee, double price, double total,
			String address, double rate, String note, boolean paid,boolean refundable) {
		this.orderId = orderId;
		this.title = title;
		this.code = code;
		// Amount and fee pass through NumberUtil.roundFourDecimals when stored, while price, total
		// and rate keep exactly the values given.
		this.amount = NumberUtil.roundFourDecimals(amount);
		this.fee = NumberUtil.roundFourDecimals(fee);
		this.price = price;
		this.total = total;
		this.address = address;
		this.rate = rate;
		this.note = note;
		this.paid = paid;
		this.refundable = refundable;
	}

	public boolean isPaid() {
		return paid;
	}

	public boolean isRefundable() {
		return refundable;
	}

	public String getNote() {
		return note;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public double getAmount() {
		return amount;
	}

	public double getFee() {
		return fee;
	}

}
