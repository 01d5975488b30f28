/*
 * Contract for a coin list that can be reloaded and read back.
 */
package com.alrolio.tftc.hallcoin.coins;

import java.util.List;

public interface CoinListSource {
    void refresh();
    List getCoins();
}
