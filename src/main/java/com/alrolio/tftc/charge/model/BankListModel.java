/*
 * Serializable record of one bound bank card: an int id plus bank name, card number, holder name
 * and address as strings, each with a plain getter and setter and no checks on the values.
 */
package com.alrolio.tftc.charge.model;

import java.io.Serializable;

/**
 * A bank card the user bound.
 */
public class BankListModel implements Serializable {
    /**
     * id stays 0 until setId runs, and the string fields stay null until set, since none has an
     * initial value.
     */
    private int id;
    private String bankname;
    private String cardnum;
    private String username;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
