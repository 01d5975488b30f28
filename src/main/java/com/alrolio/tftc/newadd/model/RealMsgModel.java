/*
 * Stores the verification fields as plain values with matching getters and setters; status is an
 * int that reads 0 when never set, and type is a String rather than a number.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The user's real-name verification: status, name, card number and card type.
 */
public class RealMsgModel implements Serializable {
    private int status;
    private String name;
    /**
     * A String kept as given, so leading zeros or letters survive; nothing here masks or checks
     * it.
     */
    private String cardNo;
    private String type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
