package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A coin of the cached coin list: id, trading symbol and short name.
 */
public class CoinMessage implements Serializable {
    private int coinId;
    private String symbol;
    private String shortName;

    public int getCoinId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
