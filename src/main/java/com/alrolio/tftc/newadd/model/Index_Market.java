/*
 * Serializable market row: a coin and trade name, price, CNY price, volume and rise as BigDecimal,
 * digit counts, type and flags. Its natural order sorts by rise from highest to lowest.
 */
package com.alrolio.tftc.newadd.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.math.BigDecimal;

public class Index_Market implements Serializable,Comparable {

    private String coin_name ;
    private String trade_name ;
    private BigDecimal price ;//最新价格
    private BigDecimal priceCNY;//最新折合人民币价格
    private boolean mining ;//是否矿机
    private BigDecimal total ;//成交量
    private int tradeId ;//tradeid
    /**
     * Digit counts for the CNY and coin figures, stored as given without range checks.
     */
    private int cnyDigit ;
    private int coinDigit ;
    private BigDecimal rose;//涨幅
    private int type ;
    private int isSelf ;
    private String type_name ;

    // 按涨幅从高到低排序
    @Override
    public int compareTo(@NonNull Object o) {
        // The raw Comparable signature accepts any object, but anything other than Index_Market
        // fails this cast with ClassCastException.
        Index_Market other = (Index_Market) o;
        // The other row's rise is compared to this one's, which reverses the order. With this at 3
        // and the other at 5, 5.compareTo(3) is positive, so this row sorts after it. A null rise
        // on either side throws NullPointerException. BigDecimal.compareTo ignores scale, so 1.0
        // and 1.00 compare as equal, yet equals is not overridden.
        return other.getRose().compareTo(rose);
    }

    public int getCnyDigit() {
        return cnyDigit;
    }

    public void setCnyDigit(int cnyDigit) {
        this.cnyDigit = cnyDigit;
    }

    public int getCoinDigit() {
        return coinDigit;
    }

    public void setCoinDigit(int coinDigit) {
        this.coinDigit = coinDigit;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * getMining and isMining return the same field.
     */
    public boolean getMining() {
        return mining;
    }

    public boolean isMining() {
        return mining;
    }

    public void setMining(boolean mining) {
        this.mining = mining;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public void setTrade_name(String trade_name) {
        this.trade_name = trade_name;
    }

    public BigDecimal getPriceCNY() {
        return priceCNY;
    }

    public void setPriceCNY(BigDecimal priceCNY) {
        this.priceCNY = priceCNY;
    }


    public String getCoin_name() {
        return coin_name;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public int getTradeId() {
        return tradeId;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public BigDecimal getRose() {
        return rose;
    }

    public void setRose(BigDecimal rose) {
        this.rose = rose;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }
}
