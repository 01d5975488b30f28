/*
 * Serializable row of one asset-history entry: the amount, fee and coin, when it happened, and
 * both a numeric type and its display name, plus a status carried as text.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a coin's asset history (deposit, withdrawal, award, dividend...).
 */
public class AssetRecord implements Serializable {
    private int fid;
    private BigDecimal fees;
    private BigDecimal amount;
    private String coinName;
    private int coinId;
    private String createTime;
    /**
     * type is the numeric kind and typeName its ready-made label; the class keeps no mapping
     * between them, so both must be set.
     */
    private int type;
    private String typeName;
    /**
     * Status is a String, not a code, so it is read back as received.
     */
    private String status;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFees(BigDecimal fees) {
        this.fees = fees;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public int getCoinId() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    /**
     * Returns createTime, set through setCreateTime.
     */
    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
