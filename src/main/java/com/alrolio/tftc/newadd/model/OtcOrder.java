/*
 * Holds one OTC order, with money values as BigDecimal, times as strings and one long timestamp.
 * Each setter writes one field, and many fields have several setters and getters that reach the
 * same value, so a later write under any name replaces an earlier one. The one derived value is
 * getAmountText, which turns amount into text.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * An OTC order. The screens fill it under the server's f-prefixed names or under plain names, and
 * read it under the names of what they show (the counterparty as account or trader, the reference
 * as code, the order number as num); each group of names holds one value.
 */
public class OtcOrder implements Serializable {
    /**
     * id is the order's int key, read as getId or getFid; orderId is a separate String, read as
     * getOrderId, getOrderNum or getNum.
     */
    private int id;
    private String orderId;
    private int advertiseId;
    private int businessId;
    private int userId;
    /**
     * reference is stored as an int, so leading zeros are not kept; getCode and getPayCode return
     * the same value as getReference.
     */
    private int reference;
    private int coinId;
    private String coinName;
    /**
     * currency is the int id and currencyName is the String, but getCurrency returns currencyName
     * while setCurrency writes the int, so the getter and setter named currency do not round-trip.
     */
    private int currency;
    private String currencyName;
    /**
     * type can be written by setType, setFtype or setTradeType, and getType returns whichever was
     * written last.
     */
    private int type;
    /**
     * status is read by both getStatus and getStage; statusBackup and statusText are separate
     * fields that no status setter updates.
     */
    private int status;
    private int statusBackup;
    private String statusText;
    /**
     * price, count and amount are BigDecimal and start null; nothing here computes amount from
     * price and count, so the three agree only as far as the values set agree.
     */
    private BigDecimal price;
    private BigDecimal count;
    private BigDecimal amount;
    private String createTime;
    private String payTime;
    private String completeTime;
    private BigDecimal fees;
    /**
     * uid and userId are separate ints: setUid and setFuid write uid, while setUserId and
     * setFuserid write userId.
     */
    private int uid;
    /**
     * setUsername is the only setter for username; getAccount and getTraderName return the same
     * value as getUsername.
     */
    private String username;
    /**
     * showPaid and showAllow default to false; setShowpaid and setShowallow differ from
     * setShowPaid and setShowAllow only in case and write the same fields.
     */
    private boolean showPaid;
    private boolean showAllow;
    /**
     * createTimeStamp, a String, and createTimeLong, a long, are independent of createTime and of
     * each other; setting one does not update the others.
     */
    private String createTimeStamp;
    private long createTimeLong;
    /**
     * The list is stored by reference exactly as passed, so later changes to the caller's list
     * show through; it starts null and has no getter here.
     */
    private ArrayList<OtcPayment> payments;

    public int getId() {
        return id;
    }

    public int getFid() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFid(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderId;
    }

    public String getNum() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * setForderId and setForderid differ only in case, and both write orderId.
     */
    public void setForderId(String orderId) {
        this.orderId = orderId;
    }

    public void setForderid(String orderId) {
        this.orderId = orderId;
    }

    public void setAdvertiseId(int advertiseId) {
        this.advertiseId = advertiseId;
    }

    public void setFadvertise(int advertiseId) {
        this.advertiseId = advertiseId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public int getBusId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    /**
     * setFbussinessid writes businessId; getBusId returns the same value as getBusinessId.
     */
    public void setFbussinessid(int businessId) {
        this.businessId = businessId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFuserid(int userId) {
        this.userId = userId;
    }

    public int getReference() {
        return reference;
    }

    public int getCode() {
        return reference;
    }

    public int getPayCode() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public void setFreference(int reference) {
        this.reference = reference;
    }

    public int getCoinId() {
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

    public String getCoin() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setCurrencyId(int currency) {
        this.currency = currency;
    }

    public void setFcurrency(int currency) {
        this.currency = currency;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrency() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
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

    public void setTradeType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public int getStage() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFstatus(int status) {
        this.status = status;
    }

    public void setStatusBackup(int statusBackup) {
        this.statusBackup = statusBackup;
    }

    public void setFstatusbackup(int statusBackup) {
        this.statusBackup = statusBackup;
    }

    public String getStateText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setFprice(BigDecimal price) {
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

    public String getCreateTime() {
        return createTime;
    }

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcreatetime(String createTime) {
        this.createTime = createTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setFpaytime(String payTime) {
        this.payTime = payTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setFcompletetime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setFees(BigDecimal fees) {
        this.fees = fees;
    }

    public void setFfees(BigDecimal fees) {
        this.fees = fees;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setFuid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccount() {
        return username;
    }

    public String getTraderName() {
        return username;
    }

    public String getPaidText() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setShowPaid(boolean showPaid) {
        this.showPaid = showPaid;
    }

    public void setShowpaid(boolean showPaid) {
        this.showPaid = showPaid;
    }

    public void setShowAllow(boolean showAllow) {
        this.showAllow = showAllow;
    }

    public void setShowallow(boolean showAllow) {
        this.showAllow = showAllow;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(String createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    public void setCreateTimeLong(long createTimeLong) {
        this.createTimeLong = createTimeLong;
    }

    public void setPayments(ArrayList<OtcPayment> payments) {
        this.payments = payments;
    }

    /**
     * String.valueOf turns a null amount into the text "null" rather than an empty string;
     * otherwise it gives BigDecimal.toString, which keeps the scale (12.50 gives "12.50") and can
     * use exponent form (a value with scale -3 and unscaled value 1 gives "1E+3").
     */
    public String getAmountText() {
        return String.valueOf(amount);
    }
}
