package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * EventBus event about a trade pair or coin. Its kind is set as tag, type or source and read as
 * tag, type, key or message; its id as value, id, coinId or tradeId and read as value, id, coinId
 * or symbol; its name as title, name or tradeName and read as coinName or tradePair. The int type
 * is the side (0 buy, 1 sell).
 */
public class TradeEvent implements Serializable {
    private String type;
    private String value;
    private String name;
    private int side;

    public String getType() {
        return type;
    }

    public String getTag() {
        return type;
    }

    public String getKey() {
        return type;
    }

    public String getMessage() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTag(String type) {
        this.type = type;
    }

    public void setSource(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return value;
    }

    public String getCoinId() {
        return value;
    }

    public String getSymbol() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String value) {
        this.value = value;
    }

    public void setCoinId(String value) {
        this.value = value;
    }

    public void setTradeId(String value) {
        this.value = value;
    }

    public String getCoinName() {
        return name;
    }

    public String getTradePair() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTradeName(String name) {
        this.name = name;
    }

    public int getSide() {
        return side;
    }

    public void setType(int side) {
        this.side = side;
    }
}
