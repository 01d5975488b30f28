package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A trade pair the user marked as a favourite.
 */
public class SelfSelectModel implements Serializable {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
