/*
 * Serializable market entry for one coin: id, names, last, high, low, volume and result values, a
 * share flag and URL, a selection flag, and two integer lengths, moneylen and coinlen. Every
 * constructor rounds volume through NumberUtil.roundFourDecimals, while setVol stores its value
 * unrounded. Every other field is stored as given.
 */
package com.alrolio.tftc.hallcoin.entry;

import com.alrolio.tftc.util.NumberUtil;

import java.io.Serializable;

public class HallCoinInfo implements Serializable {
	/**
	 * The constant is fixed at 1, so serialized instances stay readable as long as the field
	 * layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The field initializers give a no-argument instance id 0, empty names, 0.0 values and an
	 * empty URL. Getters return non-null values until a setter or constructor stores null.
	 */
	private int id = 0;
	private int moneylen,coinlen;
	private String name = "", shortname = "";
	private Double last = 0.0, high = 0.0, low = 0.0, vol = 0.0, result = 0.0;
	private int isShare = 0;

	/**
	 * The selection flag is not transient, so it is serialized along with the data.
	 */
	private boolean m_isSelected = false;
	private String m_url = "";

	public HallCoinInfo() {
	}

	/**
	 * This is the only constructor that sets isShare, moneylen and coinlen; the others leave them
	 * at 0.
	 */
	public HallCoinInfo(int money, int coin , int id, String name, String shortname, Double last,
			Double high, Double low, Double vol, Double result, int isshare,
			String shareurl) {
		this.id = id;
		this.name = name;
		this.shortname = shortname;
		this.last = last;
		this.high = high;
		this.low = low;
		this.vol = NumberUtil.roundFourDecimals(vol);
		this.result = result;
		this.isShare = isshare;
		this.m_url = shareurl;
		this.moneylen = money;
		this.coinlen = coin;
	}

	public HallCoinInfo(int id, String name, String shortname, Double last,
			Double high, Double low, Double vol, Double result) {
		super();
		this.id = id;
		this.name = name;
		this.shortname = shortname;
		this.last = last;
		this.high = high;
		this.low = low;
		this.vol = NumberUtil.roundFourDecimals(vol);
		this.result = result;
	}

	/**
	 * Same as the eight-argument form, but it also stores the share URL; isShare stays 0.
	 */
	public HallCoinInfo(int id, String name, String shortname, Double last,
			Double high, Double low, Double vol, Double result, String shareurl) {
		super();
		this.id = id;
		this.name = name;
		this.shortname = shortname;
		this.last = last;
		this.high = high;
		this.low = low;
		this.vol = NumberUtil.roundFourDecimals(vol);
		this.result = result;
		this.m_url = shareurl;
	}

	public boolean isM_isSelected() {
		return m_isSelected;
	}

	public void setM_isSelected(boolean m_isselected) {
		this.m_isSelected = m_isselected;
	}

	public String getM_url() {
		return m_url;
	}

	public void setM_url(String m_url) {
		this.m_url = m_url;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getCoinlen() {
		return coinlen;
	}

	public Double getHigh() {
		return high;
	}

	public int getId() {
		return id;
	}

	public int getIsShare() {
		return isShare;
	}

	public Double getLast() {
		return last;
	}

	public Double getLow() {
		return low;
	}

	public int getMoneylen() {
		return moneylen;
	}

	public String getName() {
		return name;
	}

	public Double getResult() {
		return result;
	}

	public String getShortname() {
		return shortname;
	}

	public Double getVol() {
		return vol;
	}

	public void setCoinlen(int coinlen) {
		this.coinlen = coinlen;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public void setLast(Double last) {
		this.last = last;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public void setMoneylen(int moneylen) {
		this.moneylen = moneylen;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(Double result) {
		this.result = result;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	/**
	 * Unlike the constructors, this stores vol without rounding.
	 */
	public void setVol(Double vol) {
		this.vol = vol;
	}

}
