package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * EventBus event that names the number of decimals the order lists show.
 */
public class DigitEvent implements Serializable {
    private String message;
    private int digit;

    public String getMessage() {
        return message;
    }

    public int getDigit() {
        return digit;
    }
}
