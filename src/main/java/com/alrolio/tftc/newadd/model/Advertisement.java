/*
 * Serializable OTC advertisement built to be filled under either naming scheme. Most fields have
 * two setters and often two getters, all reading and writing the same private field, so whichever
 * key name arrives fills the one value. When both names of a pair are set, the later call wins.
 * Several fields, such as status, remark and the timestamps, are written here but have no getter.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An OTC advertisement. The list screens fill it under the server's f-prefixed names or under
 * plain names; each pair of names holds one value.
 */
public class Advertisement implements Serializable {
    private int id;
    private String limitPrice;
    /**
     * Advertisement id, filled by setFid or by setId and returned by getFid and getAdvertiseId.
     */
    private int fid;
    /**
     * Owner's user id, filled by setUid or setFuid and returned by getUid, getBusinessId and
     * getFuid.
     */
    private int uid;
    private int status;
    private int coinId;
    private String coinName;
    private int currency;
    private String currencyName;
    private int type;
    /**
     * Amounts and prices are BigDecimal, so decimal values such as 0.1 are kept exactly, which a
     * double could not do.
     */
    private BigDecimal amount;
    private BigDecimal price;
    /**
     * maxNum and minNum are also read as getMaxLimit and getMinLimit and set through setFmaxnum
     * and setFminnum.
     */
    private BigDecimal maxNum;
    private BigDecimal minNum;
    private BigDecimal successAmount;
    private BigDecimal lockedAmount;
    private int successCount;
    /**
     * Remaining quantity; getLeftCount and getMaxAmount both return it, so the largest amount a
     * screen reads is whatever is left.
     */
    private BigDecimal leftCount;
    private String remark;
    private String createTime;
    private String lastUpdateTime;
    private String tradePass;
    private String ip;
    private int authType;
    private String accountName;
    private String nickName;
    /**
     * Filled by setMerchantInfo or setOtcAccount and read back only through getTradeStats.
     */
    private MerchantInfo merchantInfo;
    /**
     * Payment methods the advertisement accepts, each settable under two names, for example
     * setBankPay and setBank.
     */
    private boolean bankPay;
    private boolean wechatPay;
    private boolean aliPay;

    /**
     * Writes fid rather than id, so both an "id" and an "fid" key become the advertisement id;
     * getFid returns whichever setter ran last.
     */
    public void setId(int id) {
        this.fid = id;
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = limitPrice;
    }

    public int getFid() {
        return fid;
    }

    public int getAdvertiseId() {
        return fid;
    }

    /**
     * setFid and setId overwrite each other: setId(5) followed by setFid(7) leaves 7.
     */
    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getUid() {
        return uid;
    }

    public int getBusinessId() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * setFuid lets an "fuid" key fill the same owner id as "uid".
     */
    public void setFuid(int uid) {
        this.uid = uid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFstatus(int status) {
        this.status = status;
    }

    public int getCoinId() {
        return coinId;
    }

    public int getFcoinid() {
        return coinId;
    }

    public void setCoinId(int coinId) {
        this.coinId = coinId;
    }

    public void setFcoinid(int coinId) {
        this.coinId = coinId;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setFcoinName(String coinName) {
        this.coinName = coinName;
    }

    public int getCurrency() {
        return currency;
    }

    /**
     * Currency code as an int, read as getCurrency or getFcurrency and set under both names.
     */
    public int getFcurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setFcurrency(int currency) {
        this.currency = currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * Returns currencyName; no separate field holds a limit currency.
     */
    public String getLimitCurrency() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getType() {
        return type;
    }

    public int getFtype() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFtype(int type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * amount takes values under both amount and famount; getAmount reads it.
     */
    public void setFamount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getFprice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setFprice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getMaxNum() {
        return maxNum;
    }

    public BigDecimal getMaxLimit() {
        return maxNum;
    }

    public void setMaxNum(BigDecimal maxNum) {
        this.maxNum = maxNum;
    }

    public void setFmaxnum(BigDecimal maxNum) {
        this.maxNum = maxNum;
    }

    public BigDecimal getMinNum() {
        return minNum;
    }

    public BigDecimal getMinLimit() {
        return minNum;
    }

    public void setMinNum(BigDecimal minNum) {
        this.minNum = minNum;
    }

    public void setFminnum(BigDecimal minNum) {
        this.minNum = minNum;
    }

    public void setSuccessAmount(BigDecimal successAmount) {
        this.successAmount = successAmount;
    }

    public void setFsuccessamount(BigDecimal successAmount) {
        this.successAmount = successAmount;
    }

    public void setLockedAmount(BigDecimal lockedAmount) {
        this.lockedAmount = lockedAmount;
    }

    public void setFlockedamount(BigDecimal lockedAmount) {
        this.lockedAmount = lockedAmount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setFsuccesscount(int successCount) {
        this.successCount = successCount;
    }

    public BigDecimal getLeftCount() {
        return leftCount;
    }

    /**
     * Same field as getLeftCount: with leftCount 150, both return 150.
     */
    public BigDecimal getMaxAmount() {
        return leftCount;
    }

    public void setLeftCount(BigDecimal leftCount) {
        this.leftCount = leftCount;
    }

    public void setFleftcount(BigDecimal leftCount) {
        this.leftCount = leftCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFremark(String remark) {
        this.remark = remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcreatetime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Timestamps are kept as strings exactly as received; no parsing happens here.
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFlastupdatetime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setTradePass(String tradePass) {
        this.tradePass = tradePass;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setFauthType(int authType) {
        this.authType = authType;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns null until one of the two merchant setters has run.
     */
    public MerchantInfo getTradeStats() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void setOtcAccount(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    /**
     * isBankPay and isBank read the same flag, which is false until set.
     */
    public boolean isBankPay() {
        return bankPay;
    }

    public boolean isBank() {
        return bankPay;
    }

    public void setBankPay(boolean bankPay) {
        this.bankPay = bankPay;
    }

    public void setBank(boolean bankPay) {
        this.bankPay = bankPay;
    }

    public boolean isWechatPay() {
        return wechatPay;
    }

    public boolean isWechat() {
        return wechatPay;
    }

    public void setWechatPay(boolean wechatPay) {
        this.wechatPay = wechatPay;
    }

    public void setWechat(boolean wechatPay) {
        this.wechatPay = wechatPay;
    }

    public boolean isAliPay() {
        return aliPay;
    }

    public boolean isAlipay() {
        return aliPay;
    }

    /**
     * setAliPay and setAlipay differ only in case, so the keys "aliPay" and "alipay" share one
     * flag.
     */
    public void setAliPay(boolean aliPay) {
        this.aliPay = aliPay;
    }

    public void setAlipay(boolean aliPay) {
        this.aliPay = aliPay;
    }

    /**
     * Boxes the int uid, so the result is never null; an owner id that was never set reads as 0.
     */
    public Integer getFuid() {
        return uid;
    }
}
