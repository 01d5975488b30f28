/*
 * Carries one trade row as plain values: amount, price and time stay as the text the setters
 * receive, so any number formatting or arithmetic happens outside this class.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * One trade in the trade list of the K-line screen; type is "bid" or "ask", enType its label.
 */
public class KLineDoneModel implements Serializable {
    private int id;
    private String amount;
    private String price;
    private String time;
    private String type;
    private String enType;

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the value stored by setEnType under a different name, so code that looks for getEnType
     * will not find it.
     */
    public String getTypeLabel() {
        return enType;
    }

    public void setEnType(String enType) {
        this.enType = enType;
    }
}
