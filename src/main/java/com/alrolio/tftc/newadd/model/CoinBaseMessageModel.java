/*
 * Keeps one static list of CoinMessage for the whole process and answers lookups between coin id,
 * short name and symbol by a linear scan of that list.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoinBaseMessageModel implements Serializable {


    /**
     * Static, so it is not written out when an instance is serialized.
     */
    private static List<CoinMessage> coins;


    //设置
    public static void setInstance(List<CoinMessage> coins1) {
        // Keeps the caller's list reference, so later changes to that list show up in lookups.
        coins = coins1;
    }

    //获取
    public static List<CoinMessage> getInstance() {
        // Lookups read the field directly, so they see no coins until this or setInstance has run.
        if (coins == null) {
            coins = new ArrayList<>();
        }
        return coins;
    }

    //coinShortname返回coinid;

    public static int getCoinId(String coinShortname) {
        // Returns 0 when nothing matches. With duplicate short names the last match wins, because
        // the loop never stops early.
        int coinId = 0;
        if (coins != null) {
            for (int i = 0; i < coins.size(); i++) {
                String shortName = coins.get(i).getShortName();
                // A null short name matches only a null argument, so a null entry cannot throw
                // here.
                if (shortName == null ? coinShortname == null : shortName.equals(coinShortname)) {
                    coinId = coins.get(i).getCoinId();
                }
            }
        }
        return coinId;
    }

    //coinid返回symbol
    public static String getSymbol(int coinId) {
        // Returns an empty string when the id is absent. A repeated id yields the symbol of the
        // last entry.
        String symbol = "";
        if (coins != null) {
            for (int i = 0; i < coins.size(); i++) {
                if (coins.get(i).getCoinId() == coinId) {
                    symbol = coins.get(i).getSymbol();
                }
            }
        }
        return symbol;
    }

    //coinid返回shortname
    public static String getCoinShortName(int coinId) {
        String coinShortname = "";
        if (coins != null) {
            for (int i = 0; i < coins.size(); i++) {
                if (coins.get(i).getCoinId() == coinId) {
                    coinShortname = coins.get(i).getShortName();
                }
            }
        }
        return coinShortname;
    }


}
