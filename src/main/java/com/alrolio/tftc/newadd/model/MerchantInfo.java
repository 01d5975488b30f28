package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The trade record of an advertiser: completed trades and completion rate in percent.
 */
public class MerchantInfo implements Serializable {
    private int completionRate;
    private int trades;

    public int getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public int getTradeCount() {
        return trades;
    }

    public void setTrades(int trades) {
        this.trades = trades;
    }
}
