/*
 * Serializable pair of strings for one fee row: the fee amount text and a value, which
 * ChoiceFeesActivity fills with the row index.
 */
package com.alrolio.tftc.charge.model;

import java.io.Serializable;

public class FeesInfosModel implements Serializable {

    private String fees;
    private String value;

    public String getFees() {
        return fees;
    }

    public String getValue() {
        return value;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
