/*
 * Holds one spot order for the order lists, with money values as BigDecimal and names and times as
 * text. Most fields are written by a plain setter and by an f-prefixed twin, so whichever is
 * called last sets the value. Several getters read a field under another name, such as getCoinId
 * for the trade id and getRemainCount for the unfilled count. The open flag can arrive as current
 * or as its inverse, history.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A spot order (open or past). The open list fills it under plain names, the history list under
 * the server's f-prefixed names; each pair of names holds one value.
 */
public class TradeCommissionOrder implements Serializable {
    /**
     * Order id, written by setId or setFid.
     */
    private int id;
    private int uid;
    /**
     * Trade pair id; getCoinId returns this field, not either side's coin id.
     */
    private int tradeId;
    /**
     * Coin ids of the pair's two sides, kept apart from tradeId.
     */
    private int buyCoinId;
    private int sellCoinId;
    private int status;
    /**
     * Display text for status, written by setStatusName or setFstatus_s.
     */
    private String statusName;
    private int type;
    private String typeName;
    private int matchType;
    /**
     * Last trade price, read back through getLastPrice.
     */
    private BigDecimal last;
    private BigDecimal price;
    private BigDecimal count;
    private BigDecimal amount;
    private BigDecimal stopPrice;
    private BigDecimal successAmount;
    /**
     * Part of count not yet filled, read back through getRemainCount.
     */
    private BigDecimal leftCount;
    /**
     * Fee charged, read through getFee; leftFees is a separate field with no getter in this class.
     */
    private BigDecimal fees;
    private BigDecimal leftFees;
    private int source;
    private String sourceName;
    /**
     * Both times are kept as the text given; createTime is read back through getTime.
     */
    private String lastUpdateTime;
    private String createTime;
    private String buySymbolName;
    private String sellSymbolName;
    private int uuidTime;
    private int agentId;
    /**
     * True for an open order; setHistory stores the inverse of its argument here.
     */
    private boolean current;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFid(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setFuid(int uid) {
        this.uid = uid;
    }

    /**
     * Returns tradeId.
     */
    public int getCoinId() {
        return tradeId;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public void setFtradeid(int tradeId) {
        this.tradeId = tradeId;
    }

    public void setBuyCoinId(int buyCoinId) {
        this.buyCoinId = buyCoinId;
    }

    public void setFbuycoinid(int buyCoinId) {
        this.buyCoinId = buyCoinId;
    }

    public void setSellCoinId(int sellCoinId) {
        this.sellCoinId = sellCoinId;
    }

    public void setFsellcoinid(int sellCoinId) {
        this.sellCoinId = sellCoinId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFstatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setFstatus_s(String statusName) {
        this.statusName = statusName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFtype(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * typeName, stopPrice, the two symbol names and uuidTime have only a plain setter, so they
     * stay null or zero when only the f-prefixed setters are called.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public void setFmatchtype(int matchType) {
        this.matchType = matchType;
    }

    public BigDecimal getLastPrice() {
        return last;
    }

    public void setLast(BigDecimal last) {
        this.last = last;
    }

    public void setFlast(BigDecimal last) {
        this.last = last;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Spelled setFprize, yet writes price like setPrice.
     */
    public void setFprize(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getCount() {
        return count;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setFcount(BigDecimal count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setFamount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(BigDecimal stopPrice) {
        this.stopPrice = stopPrice;
    }

    public BigDecimal getSuccessAmount() {
        return successAmount;
    }

    public void setSuccessAmount(BigDecimal successAmount) {
        this.successAmount = successAmount;
    }

    public void setFsuccessamount(BigDecimal successAmount) {
        this.successAmount = successAmount;
    }

    /**
     * Returns leftCount.
     */
    public BigDecimal getRemainCount() {
        return leftCount;
    }

    public void setLeftCount(BigDecimal leftCount) {
        this.leftCount = leftCount;
    }

    public void setFleftcount(BigDecimal leftCount) {
        this.leftCount = leftCount;
    }

    /**
     * Returns fees.
     */
    public BigDecimal getFee() {
        return fees;
    }

    public void setFees(BigDecimal fees) {
        this.fees = fees;
    }

    public void setFfees(BigDecimal fees) {
        this.fees = fees;
    }

    public void setLeftFees(BigDecimal leftFees) {
        this.leftFees = leftFees;
    }

    public void setFleftfees(BigDecimal leftFees) {
        this.leftFees = leftFees;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setFsource(int source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setFsource_s(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Spelled setFlastupdattime; writes lastUpdateTime.
     */
    public void setFlastupdattime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Returns createTime as text.
     */
    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcreatetime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the buy side's symbol name; getSellCoin below returns the sell side's.
     */
    public String getBuyCoin() {
        return buySymbolName;
    }

    public void setBuySymbolName(String buySymbolName) {
        this.buySymbolName = buySymbolName;
    }

    public String getSellCoin() {
        return sellSymbolName;
    }

    public void setSellSymbolName(String sellSymbolName) {
        this.sellSymbolName = sellSymbolName;
    }

    public void setUuidTime(int uuidTime) {
        this.uuidTime = uuidTime;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setFagentid(int agentId) {
        this.agentId = agentId;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * history true stores current false, so setCurrent and setHistory overwrite each other and the
     * last call wins.
     */
    public void setHistory(boolean history) {
        this.current = !history;
    }
}
