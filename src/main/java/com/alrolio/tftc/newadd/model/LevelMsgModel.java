/*
 * Serializable holder for a user's level details: registration data, VIP level, score,
 * first-charge flag, several amounts as text, and a public raw map.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

//等级详情
public class LevelMsgModel implements Serializable {
    private String fcharge;
    private String reg;
    private String vipLevel;
    private String realname;
    private String email;
    private String phone;
    private String fexxchange;
    private String fbuyub;
    private String buyVipPrice;
    /**
     * Named AE, with getAE and setAE reading and writing it directly.
     */
    private int AE;

    /**
     * Public and raw-typed, so it can be changed or replaced from outside without going through
     * setMap. setMap accepts null, after which getMap returns null.
     */
    public Map map = new HashMap();

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getFlevel() {
        return flevel;
    }

    public void setFlevel(int flevel) {
        this.flevel = flevel;
    }

    /**
     * Declared among the methods, like fscore and firstcharge below. Field order does not affect
     * behaviour here.
     */
    private int flevel;

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }
    public int getAE() {
        return AE;
    }

    public void setAE(int ae) {
        this.AE = ae;
    }
    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
    /**
     * fscore and firstcharge are ints, while fcharge, fexxchange, fbuyub and buyVipPrice are
     * strings that are never parsed here.
     */
    private int fscore;

    public int getFscore() {
        return fscore;
    }

    public void setFscore(int fscore) {
        this.fscore = fscore;
    }
    private int firstcharge;

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public int getFirstcharge() {
        return firstcharge;
    }

    public void setFirstcharge(int firstcharge) {
        this.firstcharge = firstcharge;
    }

    public String getFcharge() {
        return fcharge;
    }

    public void setFcharge(String fcharge) {
        this.fcharge = fcharge;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFexxchange() {
        return fexxchange;
    }

    public void setFexxchange(String fexxchange) {
        this.fexxchange = fexxchange;
    }

    public String getFbuyub() {
        return fbuyub;
    }

    public void setFbuyub(String fbuyub) {
        this.fbuyub = fbuyub;
    }

    public String getBuyVipPrice() {
        return buyVipPrice;
    }

    public void setBuyVipPrice(String buyVipPrice) {
        this.buyVipPrice = buyVipPrice;
    }
}
