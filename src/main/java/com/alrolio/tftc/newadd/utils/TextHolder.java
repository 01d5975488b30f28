/*
 * Holds a single string that is set once at construction and only read afterwards.
 */
package com.alrolio.tftc.newadd.utils;

public class TextHolder {
    private String text;

    public TextHolder(String txt) {
        this.text =txt;
    }

    public String getText() {
        return text;
    }
}
