/*
 * Holds one payment method's details. Every field but fid can be written under both a plain and an
 * f-prefixed setter that store into the same field. Only the kind, name, account, QR code address,
 * bank name and branch can be read back, most of them under a getter named differently from the
 * field.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A way to pay an OTC order; payId is the kind (0 bank, 1 WeChat, 2 Alipay).
 */
public class OtcPayment implements Serializable {
    /**
     * fid has the single setter setFid and no getter; uid is written by setUid or setFuid.
     */
    private int fid;
    private int uid;
    /**
     * An int that starts at 0 when never set, and getPayType returns it unchanged, so an unset
     * payment reads as kind 0.
     */
    private int payId;
    private int status;
    /**
     * name is read through getAccountName; payName is a separate field, set by setPayName or
     * setFpayName, and has no getter.
     */
    private String name;
    private String account;
    /**
     * getQrCodeUrl returns the stored text as it is; nothing here checks that it is a URL.
     */
    private String qrCodeAddress;
    private String bankName;
    /**
     * branchInfo is read through getBranchName; remittanceInfo is set separately and has no
     * getter.
     */
    private String branchInfo;
    private String remittanceInfo;
    private String createTime;
    private String lastTime;
    private String payName;

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setFuid(int uid) {
        this.uid = uid;
    }

    public int getPayType() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public void setFpayid(int payId) {
        this.payId = payId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFstatus(int status) {
        this.status = status;
    }

    public String getAccountName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFname(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFaccount(String account) {
        this.account = account;
    }

    public String getQrCodeUrl() {
        return qrCodeAddress;
    }

    public void setQrCodeAddress(String qrCodeAddress) {
        this.qrCodeAddress = qrCodeAddress;
    }

    public void setFqrcodeaddress(String qrCodeAddress) {
        this.qrCodeAddress = qrCodeAddress;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setFbankname(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchInfo;
    }

    public void setBranchInfo(String branchInfo) {
        this.branchInfo = branchInfo;
    }

    public void setFbranchinfo(String branchInfo) {
        this.branchInfo = branchInfo;
    }

    public void setRemittanceInfo(String remittanceInfo) {
        this.remittanceInfo = remittanceInfo;
    }

    public void setFremittanceinfo(String remittanceInfo) {
        this.remittanceInfo = remittanceInfo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcreatetime(String createTime) {
        this.createTime = createTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setFlasttime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setFpayName(String payName) {
        this.payName = payName;
    }
}
