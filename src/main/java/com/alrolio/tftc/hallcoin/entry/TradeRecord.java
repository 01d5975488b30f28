/*
 * Read-only market row built in one constructor call: id, money and coin lengths, last, high, low
 * and volume values, name fields, result and ratio. Only low and vol are rounded through
 * NumberUtil.roundFourDecimals; the other numbers keep full precision. No setters exist to change
 * any of them later.
 */
package com.alrolio.tftc.hallcoin.entry;

import com.alrolio.tftc.util.NumberUtil;

public class TradeRecord {
    private int id;
    private int moneyLen;
    private int coinLen;
    private double last;
    private double high;
    private double low;
    private double vol;
    private String name;
    private String shortName;
    private double result;
    private double ratio;

    /**
     * The parameters are primitive doubles, so the rounding helper always receives a number. For
     * example, a last of 1.234567 is stored unchanged, while low and vol pass through the helper
     * first.
     */
    public TradeRecord(int id, int money, int coin, String name, double last, double high, double low, double vol, String shortName, double result, double ratio) {
        this.id = id;
        this.moneyLen = money;
        this.coinLen = coin;
        this.shortName = name;
        this.last = last;
        this.high = high;
        this.low = NumberUtil.roundFourDecimals(low);
        this.vol = NumberUtil.roundFourDecimals(vol);
        this.name = shortName;
        this.result = result;
        this.ratio = ratio;
    }

    public int getMoneyLen() {
        return moneyLen;
    }

    public int getCoinLen() {
        return coinLen;
    }

    public double getLast() {
        return last;
    }

    public double getLow() {
        return low;
    }

    public double getVol() {
        return vol;
    }

    public String getName() {
        return name;
    }

    public double getResult() {
        return result;
    }

    public double getRatio() {
        return ratio;
    }

    public int getId() {
        return id;
    }

}
