/*
 * Holds two mutable ints, both 0 until their setters are called.
 */
package com.alrolio.tftc.user;

public class IntPair {

    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
