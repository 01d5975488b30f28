/*
 * Serializable order-book level holding price, amount, side, a position string and a display name,
 * with getCount and getHandicap as extra reads of amount and name.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One price level of the order book; type 0 is a bid, 1 an ask. The name labels the level ("Bid 1").
 */
public class DepthItem implements Serializable {
    private BigDecimal price;
    private BigDecimal amount;
    /**
     * type is a plain int; nothing here rejects values other than 0 or 1.
     */
    private int type;
    private String position;
    private String name;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Same value as getAmount.
     */
    public BigDecimal getCount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Returns name; there is no getName, so the label is read only through this method.
     */
    public String getHandicap() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
