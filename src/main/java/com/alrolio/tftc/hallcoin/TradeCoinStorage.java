/*
 * Holds trade-coin state in one lazily created shared instance: the current trade info, a balance,
 * history and pending lists, and paging values that start at page 1 with a page size of 1. Setters
 * replace whole objects. Getters return the live references, so every caller reads and changes the
 * same state.
 */
package com.alrolio.tftc.hallcoin;

import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.entry.TradeCoinInfo;

import java.util.ArrayList;
import java.util.List;

public class TradeCoinStorage {

    private static TradeCoinStorage instance;
    private BalanceInfo coinDetail;
    private TradeCoinInfo tradeInfo;

    private List items;
    private List history;
    private List pending;

    private int page;
    private int pageSize;

    private TradeCoinStorage() {
        this.items = new ArrayList();
        this.history = new ArrayList();
        this.pending = new ArrayList();
        this.tradeInfo = new TradeCoinInfo();
        this.coinDetail = new BalanceInfo();
        this.page = 1;
        this.pageSize = 1;
    }

    public static TradeCoinStorage getInstance() {
        if (instance == null)
            instance = new TradeCoinStorage();

        // The lock covers only the return. The null check and the creation above run outside it.
        synchronized (instance) {
			return instance;
		}
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTradeInfo(TradeCoinInfo info) {
        this.tradeInfo = info;
    }

    public void setCoinDetail(BalanceInfo info) {
        this.coinDetail = info;
    }

    public TradeCoinInfo getTradeInfo() { return tradeInfo; }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public BalanceInfo getCoinDetail() { return coinDetail; }

    /**
     * Returns the list itself, not a copy. No method in this class adds to it, so whatever callers
     * add through this reference is its only content.
     */
    public List getPending() {
        return pending;
    }

    public List getHistory() {
        return history;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

 }
