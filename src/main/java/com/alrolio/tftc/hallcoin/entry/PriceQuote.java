/*
 * Mutable quote snapshot holding best bid and ask plus last, open, high and low prices and volume.
 * Each is a primitive double that reads 0.0 until set. The setters store values without checks, so
 * nothing enforces bid below ask or low below high.
 */
package com.alrolio.tftc.hallcoin.entry;

public class PriceQuote {
    // 最高买价
    private double bidPrice;
    // 最低卖价
    private double askPrice;

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    /**
     * These five fields are plain primitives with paired accessors below, so a quote can be filled
     * field by field in any order.
     */
    private double lastPrice; // 最新成交价
    private double openPrice; // 开盘价
    private double highPrice; // 最高价
    private double lowPrice;  // 最低价
    private double volume;    // 成交量

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }
}
