/*
 * Serializable coin balance for the OTC wallet whose one derived value, getCnyValue, multiplies
 * the stored balance by the stored per-coin CNY price.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One coin of the OTC wallet. The prices are per coin, so the CNY value is total × cnyPrice.
 */
public class AssetModel implements Serializable {
    private int id;
    private BigDecimal btcPrice;
    /**
     * cnyPrice is the only price this class uses in a computation.
     */
    private BigDecimal cnyPrice;
    private BigDecimal usdPrice;
    private BigDecimal total;
    private BigDecimal frozen;
    private int coinId;
    private String coinName;
    private int firstTradeId;
    private int firstType;

    public void setId(int id) {
        this.id = id;
    }

    public void setBtcPrice(BigDecimal btcPrice) {
        this.btcPrice = btcPrice;
    }

    public void setCnyPrice(BigDecimal cnyPrice) {
        this.cnyPrice = cnyPrice;
    }

    public void setUsdPrice(BigDecimal usdPrice) {
        this.usdPrice = usdPrice;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Returns total, the same value as getTotal; frozen is not subtracted.
     */
    public BigDecimal getAvailable() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getFrozen() {
        return frozen;
    }

    public void setFrozen(BigDecimal frozen) {
        this.frozen = frozen;
    }

    public int getCoinId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public String getCoinName() {
        return coinName;
    }

    public String getFcoinName() {
        return coinName;
    }

    /**
     * The coin name is set only through setFcoinName and read through getCoinName or getFcoinName.
     */
    public void setFcoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setFirstTradeId(int firstTradeId) {
        this.firstTradeId = firstTradeId;
    }

    public void setFirstType(int firstType) {
        this.firstType = firstType;
    }

    /**
     * BigDecimal multiply adds the scales: total 2.5 times cnyPrice 40000 gives 100000.0. If
     * either field is still null, the call throws NullPointerException, so both must be set first.
     */
    public BigDecimal getCnyValue() {
        return total.multiply(cnyPrice);
    }
}
