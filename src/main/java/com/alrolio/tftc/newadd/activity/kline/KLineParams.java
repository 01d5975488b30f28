/*
 * Plain holder for a chart's title, symbol, digit count and color index; symbol can be set here
 * but has no getter.
 */
package com.alrolio.tftc.newadd.activity.kline;

public class KLineParams {
	private String title;
	private String symbol;
	private int digits;
	private int colorIndex;
	public String getTitle() {
		return title;
	}
	public void setDigits(int digits) {
		this.digits = digits;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getDigits() {
		return digits;
	}
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public int getColorIndex() {
		return colorIndex;
	}
}
