/*
 * Keeps a single, lazily created session for the signed-in user. Gson keys map onto it:
 * "m_account" into account, "m_userInfo" into record, "accessKey" into token and "secretKey" into
 * userId. The account is also mirrored into the record's remark. reset clears the record, its
 * checked flag, the nickname, the token and the user id.
 */
package com.alrolio.tftc.user;

import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.google.gson.annotations.SerializedName;

import com.alrolio.tftc.wallet.model.WalletData;

public class UserSession {

    private static UserSession instance;  //单例

    @SerializedName("m_account")
    private String account;

    private String nickname = "";

    @SerializedName("m_userInfo")
    private AccountRecord record = new AccountRecord();

    private String avatar = "";

    private WalletData wallet = new WalletData();

    @SerializedName("accessKey")
    private String token = "";

    @SerializedName("secretKey")
    private String userId = "";

    private double balance = 0.0;

    public static UserSession getInstance(){
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

    public void setRecord(AccountRecord recrod) {
        this.record = recrod;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRecordFlag(boolean flag) {
        this.record.setChecked(flag);
    }

    public String getToken() {
        return this.token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    /**
     * Stores the account in two places: this field and the current record's remark.
     */
    public void setAccount(String loginAccount) {
        this.account = loginAccount;
        record.setRemark(loginAccount);
    }

    /**
     * Works through getInstance and not this. The fresh record is installed before setRecordFlag,
     * so the false flag lands on it; account, avatar, wallet and balance keep their values.
     */
    public void reset() {
        UserSession.getInstance().setRecord(new AccountRecord());
        UserSession.getInstance().setRecordFlag(false);
        UserSession.getInstance().setNickname("");
        UserSession.getInstance().setToken("");
        UserSession.getInstance().setUserId("");
    }


    public AccountRecord getRecord() {
        return this.record;
    }
}
