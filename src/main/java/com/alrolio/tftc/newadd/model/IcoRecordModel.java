/*
 * Serializable record of one ICO entry with amounts, reward data, a time string and a username,
 * each set and read through plain accessors. Because two fields already begin with "get", their
 * getters come out as getGetcoin and getGetscore.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

public class IcoRecordModel implements Serializable{


    /**
     * getcoin is a double while getscore is an int, so only the coin amount can hold fractions.
     */
    private double getcoin;
    private int icoid;
    private double supportnum;
    /**
     * reward is an int while rewardtype is free text. Nothing links the two.
     */
    private int reward;
    private String rewardtype;
    private String time;
    private String username;
    private int getscore;

    public double getGetcoin() {
        return getcoin;
    }

    public int getIcoid() {
        return icoid;
    }

    public double getSupportnum() {
        return supportnum;
    }

    public int getReward() {
        return reward;
    }

    public String getRewardtype() {
        return rewardtype;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public int getGetscore() {
        return getscore;
    }

    public void setGetcoin(double getcoin) {
        this.getcoin = getcoin;
    }

    public void setIcoid(int icoid) {
        this.icoid = icoid;
    }

    public void setSupportnum(double supportnum) {
        this.supportnum = supportnum;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRewardtype(String rewardtype) {
        this.rewardtype = rewardtype;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGetscore(int getscore) {
        this.getscore = getscore;
    }

}
