/*
 * Holds the account details that Gson fills from the server's keys through @SerializedName,
 * mapping them onto fields with generic names, such as "m_uid" into code and "vip" into count.
 * Many getters and setters are aliases over the same few fields, so setting one name changes what
 * every alias of that field returns. Fields without annotations, id, sequence, remark and checked,
 * are set only from code: id and sequence through the constructors, remark through setRemark or
 * setAccount, and checked through setChecked. UserSession keeps one instance and writes the login
 * account and the checked flag into it.
 */
package com.alrolio.tftc.rlfr.model;

import com.google.gson.annotations.SerializedName;

public class AccountRecord {
    private int id;
    @SerializedName("m_uid")
    private int code;
    @SerializedName("m_googlebind")
    private int level;
    @SerializedName("m_telvalidate")
    private int stage;
    /**
     * A String, unlike the int status fields, and read back by getTitle.
     */
    @SerializedName("mloginpass")
    private String title;
    @SerializedName("m_nickname")
    private String name;
    @SerializedName("m_realName")
    private String desc;
    @SerializedName("m_telephone")
    private String owner;
    /**
     * Card number slot, written by setSubtitle, setCardNum and the longer constructor.
     */
    @SerializedName("cardnum")
    private String subtitle;
    @SerializedName("m_email")
    private String category;
    @SerializedName("m_tradePassword")
    private int rank;
    @SerializedName("vip")
    private int count = 0;
    private int sequence;
    @SerializedName("m_realvalidate")
    private int type;


    /**
     * Holds the login account; UserSession.setAccount copies it here.
     */
    private String remark;
    /**
     * Not mapped from JSON; setChecked writes it, and isChecked, isLoggedIn and isLogin all read
     * it.
     */
    private boolean checked = false;

    public AccountRecord() {
    }

    /**
     * Sets every field except remark and checked, which keep null and false.
     */
    public AccountRecord(int id, String title, int code, String name, String owner, String category, int type, int level, int stage, int rank, String desc, String subtitle, int count, int sequence) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.owner = owner;
        this.category = category;
        this.type = type;
        this.level = level;
        this.stage = stage;
        this.rank = rank;
        this.desc = desc;
        this.subtitle = subtitle;
        this.count = count;

        this.title = title;
        this.sequence = sequence;
    }

    /**
     * Same as the other constructor except that desc and subtitle are left null.
     */
    public AccountRecord(int id, String title, int code, String name, String owner, String category, int type, int level, int stage, int rank, int count, int sequence) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.owner = owner;
        this.category = category;
        this.type = type;
        this.level = level;
        this.stage = stage;
        this.rank = rank;
        this.count = count;

        this.title = title;

        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getRank() {
        return rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setRemark(String loginAccount) {
        this.remark = loginAccount;
    }


    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getStage() {
        return stage;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getRemark() {
        return remark;
    }

    public int getCount() {
        return count;
    }

    // The same slots under the names that the screens use: code is the UID, count the VIP level,
    // level the Google binding, stage the phone binding, rank the trade password, type the
    // real-name status, name the nickname and desc the real name.

    public boolean isLoggedIn() {
        return checked;
    }

    /**
     * Same value as isLoggedIn and isChecked.
     */
    public boolean isLogin() {
        return checked;
    }

    public int getUid() {
        return code;
    }

    public int getUserId() {
        return code;
    }

    public int getVipLevel() {
        return count;
    }

    /**
     * The six getters from here to getPrimarySafeStatus all return level, so they all report the
     * "m_googlebind" value.
     */
    public int getGoogleStatus() {
        return level;
    }

    public int getGoogleBindStatus() {
        return level;
    }

    public int getGoogleAuthState() {
        return level;
    }

    public int getGoogleMode() {
        return level;
    }

    public int getGoogleCodeRequired() {
        return level;
    }

    public int getPrimarySafeStatus() {
        return level;
    }

    /**
     * The six getters from here to getSecondarySafeStatus all return stage, the "m_telvalidate"
     * value.
     */
    public int getPhoneStatus() {
        return stage;
    }

    public int getPhoneBindStatus() {
        return stage;
    }

    public int getPhoneAuthState() {
        return stage;
    }

    public int getPhoneCodeRequired() {
        return stage;
    }

    public int getIdentifyMode() {
        return stage;
    }

    public int getSecondarySafeStatus() {
        return stage;
    }

    public int getTradePwdStatus() {
        return rank;
    }

    public int getRealNameStatus() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return desc;
    }

    /**
     * setVipLevel, setVip and setCount all write count.
     */
    public void setVipLevel(int vipLevel) {
        this.count = vipLevel;
    }

    public void setVip(int vip) {
        this.count = vip;
    }

    /**
     * setIdentityStatus, setRealValidate and setType all write type.
     */
    public void setIdentityStatus(int identityStatus) {
        this.type = identityStatus;
    }

    public void setRealValidate(int realValidate) {
        this.type = realValidate;
    }

    /**
     * setPasswordStatus, setLoginPass and setTitle all write title, replacing the "mloginpass"
     * value.
     */
    public void setPasswordStatus(String passwordStatus) {
        this.title = passwordStatus;
    }

    public void setLoginPass(String loginPass) {
        this.title = loginPass;
    }

    /**
     * Writes code like setCode, so getUid, getUserId and getCode all change together.
     */
    public void setUid(int uid) {
        this.code = uid;
    }

    public void setNickname(String nickname) {
        this.name = nickname;
    }

    public void setTelephone(String telephone) {
        this.owner = telephone;
    }

    public void setEmail(String email) {
        this.category = email;
    }

    public void setGoogleBind(int googleBind) {
        this.level = googleBind;
    }

    public void setTelValidate(int telValidate) {
        this.stage = telValidate;
    }

    public void setTradePassword(int tradePassword) {
        this.rank = tradePassword;
    }

    public void setRealName(String realName) {
        this.desc = realName;
    }

    public void setCardNum(String cardNum) {
        this.subtitle = cardNum;
    }

    /**
     * Writes the same field as setRemark.
     */
    public void setAccount(String account) {
        this.remark = account;
    }
}
