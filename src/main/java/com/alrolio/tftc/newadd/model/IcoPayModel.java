/*
 * Serializable set of figures for one ICO payment, each with a plain getter and setter and no
 * cross-checks between price, coin and cny.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The figures of an ICO subscription: price, coins, CNY, gain and the signed nonce to pay with.
 */
public class IcoPayModel implements Serializable {
    /**
     * price, coin and cny are doubles, so decimals are binary approximations: 0.1 plus 0.2 gives
     * 0.30000000000000004.
     */
    private double price;
    private double coin;
    private double cny;
    /**
     * gain is an int, so it holds whole numbers only.
     */
    private int gain;
    /**
     * icosign and nonceStr are opaque strings stored as received.
     */
    private String icosign;
    private String nonceStr;
    /**
     * haveCny is false until setHaveCny(true) runs.
     */
    private boolean haveCny;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public double getCny() {
        return cny;
    }

    public void setCny(double cny) {
        this.cny = cny;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public String getIcosign() {
        return icosign;
    }

    public void setIcosign(String icosign) {
        this.icosign = icosign;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public boolean isHaveCny() {
        return haveCny;
    }

    public void setHaveCny(boolean haveCny) {
        this.haveCny = haveCny;
    }
}
