/*
 * Serializable entry for a coin picker: an int id, full name, short name and an optional deposit
 * address, each with a plain getter and setter.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A coin to choose for deposit, withdrawal or lending, with its deposit address where known.
 */
public class ChargeCoinModel implements Serializable {
    private int id;
    private String name;
    private String shortname;
    /**
     * Null until setAddress runs, so a coin without a known address reads back null.
     */
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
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
}
