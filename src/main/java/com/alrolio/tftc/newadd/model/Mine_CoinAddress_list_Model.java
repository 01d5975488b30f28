/*
 * Pairs a coin, given by numeric id and name, with how many addresses are saved for it; each of
 * the three values is a plain field set and read one to one.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A coin with the number of withdrawal addresses the user saved for it.
 */
public class Mine_CoinAddress_list_Model implements Serializable {
    private int coin_id;
    private String coin_name;
    /**
     * An int that starts at 0 when never set, so an object built without setCoin_address_count
     * reads as having no saved addresses.
     */
    private int coin_address_count;

    public int getCoin_id() {
        return coin_id;
    }

    public void setCoin_id(int coin_id) {
        this.coin_id = coin_id;
    }

    public String getCoin_name() {
        return coin_name;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public int getCoin_address_count() {
        return coin_address_count;
    }

    public void setCoin_address_count(int coin_address_count) {
        this.coin_address_count = coin_address_count;
    }
}
