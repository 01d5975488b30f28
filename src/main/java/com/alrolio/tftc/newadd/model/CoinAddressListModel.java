/*
 * Serializable saved withdrawal address: its id, address and remark can be read back, while the
 * coin's name and short name are only set.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A saved withdrawal address of a coin.
 */
public class CoinAddressListModel implements Serializable {
    /**
     * Address entry id, 0 until set.
     */
    private int id;
    private String name;
    private String shortname;
    private String address;
    /**
     * Remark shown with the address; null until setRemark runs.
     */
    private String remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
