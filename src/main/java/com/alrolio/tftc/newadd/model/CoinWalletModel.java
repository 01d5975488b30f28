/*
 * Serializable wallet row that accepts server keys under more than one name, such as fid and id or
 * nickName and nickname, and exposes several fields through alternate getters; its CNY figure is
 * taken as sent rather than computed here.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One coin of the user's exchange wallet. total is the available balance, as the server sends it.
 */
public class CoinWalletModel implements Serializable {
    private int id;
    private String logo;
    /**
     * frozen is kept apart from total, which getTotal and getAvailable both return unchanged.
     */
    private BigDecimal frozen;
    private String realName;
    private int firstTradeId;
    private int firstType;
    private int coinId;
    private String coinName;
    private String shortName;
    /**
     * Borrowed amount, a BigDecimal like the other balances so decimals stay exact.
     */
    private BigDecimal borrow;
    private BigDecimal total;
    private String updateTime;
    /**
     * withdraw and recharge are per-coin flags set from the server data.
     */
    private boolean withdraw;
    private boolean recharge;
    private String loginName;
    private String nickName;
    private BigDecimal cnyAsset;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * setFid writes id, so "fid" and "id" keys land in one field; the later call wins.
     */
    public void setFid(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public BigDecimal getFrozen() {
        return frozen;
    }

    public void setFrozen(BigDecimal frozen) {
        this.frozen = frozen;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Returns firstTradeId; no field named tradeId exists.
     */
    public int getTradeId() {
        return firstTradeId;
    }

    public void setFirstTradeId(int firstTradeId) {
        this.firstTradeId = firstTradeId;
    }

    public void setFirstType(int firstType) {
        this.firstType = firstType;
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

    /**
     * getName is another read of coinName; shortName is a separate field.
     */
    public String getName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setBorrow(BigDecimal borrow) {
        this.borrow = borrow;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getAvailable() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWithdraw(boolean withdraw) {
        this.withdraw = withdraw;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * setNickName and setNickname differ only in case, so the keys "nickName" and "nickname" fill
     * the same field.
     */
    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns cnyAsset exactly as set; unlike AssetModel.getCnyValue, nothing multiplies the
     * balance here, and it is null until setCnyAsset runs.
     */
    public BigDecimal getCny() {
        return cnyAsset;
    }

    public void setCnyAsset(BigDecimal cnyAsset) {
        this.cnyAsset = cnyAsset;
    }
}
