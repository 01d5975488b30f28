/*
 * A lazily created singleton that collects TradeRecord entries along with a total and a rate.
 * addProperty appends one record and passes the new list size to LogUtil.debug; clear sets total
 * and rate back to 0 and empties the list. getProperties returns the live list, not a copy.
 */
package com.alrolio.tftc.wallet.model;

import com.alrolio.tftc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertyCache {
	private static PropertyCache instance;
	
	private double total =0.00;
	private double rate = 0.00;
	private List<TradeRecord> properties = new ArrayList<TradeRecord>();

	/**
	 * PropertyCache construction
	 */
	private PropertyCache() {

	}

	public static PropertyCache getInstance() {

		if (instance == null) {
			instance = new PropertyCache();
		}
		return instance;

	}

	public void setTotal(double total) {
		this.total = total;
	}

	public void addProperty(TradeRecord tradeRecord) {
		properties.add(tradeRecord);

		LogUtil.debug("property size : ", "" + properties.size());

	}

	public void clear() {
		total = 0.00;
		rate = 0.00;
		properties.clear();
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public List<TradeRecord> getProperties() {
		return properties;
	}

}
