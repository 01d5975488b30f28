package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * EventBus event that shows (value n) or hides (value -n) the red dot of order status n.
 */
public class RedDotEvent implements Serializable {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
