/*
 * Serializable pair of book levels kept entirely as strings, so price, amount and level number are
 * shown as received, with no rounding or parsing here.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * One row of the K-line depth list: the bid and the ask of the same level, with their level numbers.
 */
public class DepthItem2 implements Serializable {
    private String buyIndex;
    private String buyAmount;
    private String buyPrice;
    private String sellIndex;
    private String sellAmount;
    /**
     * Fields are null until set, so a row with only a bid leaves all three sell fields null.
     */
    private String sellPrice;

    /**
     * Returns buyIndex; the level number is set as buyIndex but read as getBuyNum.
     */
    public String getBuyNum() {
        return buyIndex;
    }

    public void setBuyIndex(String buyIndex) {
        this.buyIndex = buyIndex;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    /**
     * The ask side splits the same way: set as sellIndex, read as getSellNum.
     */
    public String getSellNum() {
        return sellIndex;
    }

    public void setSellIndex(String sellIndex) {
        this.sellIndex = sellIndex;
    }

    public String getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(String sellAmount) {
        this.sellAmount = sellAmount;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }
}
