/*
 * Keeps coin entries in memory in two generations: a current list that addCoin appends to, and a
 * previous list that archiveCoins fills from the current one before emptying it. Lookups by id can
 * run against either generation. getInstance creates one shared instance on its first call.
 */
package com.alrolio.tftc.hallcoin;

import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HallCoinStorage {

    private static HallCoinStorage instance;
    private BalanceInfo coinDetail;
    private List coins;
    private List previousCoins;

    private HallCoinInfo pendingCoin;
    private HallCoinInfo defaultCoin;

    private HallCoinStorage() {
        coins = new ArrayList();
        previousCoins = new ArrayList();
        previousCoins.addAll(coins);

        defaultCoin = new HallCoinInfo();
        pendingCoin = new HallCoinInfo();
        coinDetail = new BalanceInfo();
    }

    public static HallCoinStorage getInstance() {
        if (instance == null)
            instance = new HallCoinStorage();

        return instance;
    }

    private String tag = "HallCoinStorage";

    /**
     * Scans the list in insertion order and returns the first entry with a matching id, so when
     * ids repeat the earliest added entry wins. Returns null when nothing matches.
     */
    public HallCoinInfo findCoin(int id) {
        for(HallCoinInfo coin : (List<HallCoinInfo>) coins) {
            if (coin.getId() == id)
                return coin;
        }
        return null;
    }

    public void addCoin(HallCoinInfo coin) {
        coins.add(coin);
        LogUtil.debug(tag, String.format("coin num: %d", coins.size()));
    }

    public HallCoinInfo findPreviousCoin(int id) {
        for(HallCoinInfo coin : (List<HallCoinInfo>) previousCoins) {
            if (coin.getId() == id)
                return coin;
        }
        return null;
    }

    // moves the current coins to the previous list and empties the current one
    public void archiveCoins() {
        // Clearing first means the previous list holds only the entries that were current at the
        // latest call, not an accumulation of all earlier calls.
        previousCoins.clear();
        previousCoins.addAll(coins);
        coins.clear();
    }

    /**
     * Returns the live list rather than a copy, so later adds and archives show through it. The
     * lock is released as soon as the reference is returned.
     */
    public List getCoins() { 
    	synchronized (coins) {
    		return coins;
		}
    }

    /**
     * Returns -1 when no coins are held.
     */
    public int getFirstCoinId() {
        if (coins.size() > 0)
            return ((HallCoinInfo)coins.get(0)).getId();

        return -1;
    }

}
