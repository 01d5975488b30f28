package com.alrolio.tftc.newadd.utils;

/**
 * One candle of the bundled K-line data (read by Gson): its date as yyyy-MM-dd, prices and
 * volume.
 */
public class KlineRecord {
    private String date;
    private double open;
    private double close;
    private double high;
    private double low;
    private long volume;

    public String getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public long getVolume() {
        return volume;
    }
}
