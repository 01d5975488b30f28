/*
 * Read-only holder of a coin symbol and name; nothing here assigns either field.
 */
package com.alrolio.tftc.hallcoin.model;

public class CoinNamePair {
    private String symbol;
    private String name;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }
}
