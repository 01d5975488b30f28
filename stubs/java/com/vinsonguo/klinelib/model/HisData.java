// Stand-in for the KLineLib library (com.vinsonguo.klinelib), which isn't served: written for this
// app, with just the members it and the stand-in's chart call. One candle: open, high, low, close,
// volume and its date (epoch milliseconds).
package com.vinsonguo.klinelib.model;

public class HisData {
    private double open;
    private double high;
    private double low;
    private double close;
    private long vol;
    private long date;

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public long getVol() {
        return vol;
    }

    public void setVol(long vol) {
        this.vol = vol;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
