/*
 * Carries one table row as eight strings: level holds the name and the seven ordinal fields hold
 * the limits, read back through level-named getters.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The daily limits of one coin at VIP levels 0 to 6; the level key is the coin name.
 */
public class VipLimitItem implements Serializable {
    private String level;
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;
    private String seventhValue;

    /**
     * Returns level, which holds the coin name.
     */
    public String getCoinName() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Level N reads the (N+1)th value: level 0 is firstValue, level 6 is seventhValue.
     */
    public String getVip0Limit() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getVip1Limit() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getVip2Limit() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getVip3Limit() {
        return fourthValue;
    }

    public void setFourthValue(String fourthValue) {
        this.fourthValue = fourthValue;
    }

    public String getVip4Limit() {
        return fifthValue;
    }

    public void setFifthValue(String fifthValue) {
        this.fifthValue = fifthValue;
    }

    public String getVip5Limit() {
        return sixthValue;
    }

    public void setSixthValue(String sixthValue) {
        this.sixthValue = sixthValue;
    }

    /**
     * Returns seventhValue, the last of the seven.
     */
    public String getVip6Limit() {
        return seventhValue;
    }

    /**
     * Reads the same field as getVip6Limit.
     */
    public String getSeventhValue() {
        return seventhValue;
    }

    public void setSeventhValue(String seventhValue) {
        this.seventhValue = seventhValue;
    }
}
