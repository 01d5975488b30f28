/*
 * Read-only holder of a coin name and symbol; nothing here assigns either field.
 */
package com.alrolio.tftc.hallcoin.model;

public class CoinSymbolPair {
    private String name;
    private String symbol;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }
}
