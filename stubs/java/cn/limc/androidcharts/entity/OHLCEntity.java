// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it calls. One candle: open, high, low, close and its date.
package cn.limc.androidcharts.entity;

public class OHLCEntity implements IStickEntity {
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final long date;

    public OHLCEntity(double open, double high, double low, double close, long date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
    }

    public double getOpen() {
        return open;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    @Override
    public long getDate() {
        return date;
    }
}
