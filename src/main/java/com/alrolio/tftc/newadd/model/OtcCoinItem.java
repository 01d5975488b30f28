/*
 * Keeps a tradable coin's record but exposes only the coin: getId reads coinId rather than fid or
 * tradeId, and getName reads coinName.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A coin that can be traded over the counter; its id is the coin id.
 */
public class OtcCoinItem implements Serializable {
    /**
     * fid, tradeId, type and status are written by their setters but have no getters here.
     */
    private int fid;
    private int tradeId;
    private int coinId;
    private String coinName;
    private int type;
    private int status;

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * setFid writes a different field, so a value set through setFid never appears here; only
     * setCoinId changes what this getter returns.
     */
    public int getId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public String getName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
