/*
 * Lets the order screen start asynchronous loads and then read cached results: getters return what
 * the last reply stored, next to a settable page counter.
 */
package com.alrolio.tftc.hallcoin.trade;

import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.entry.TradeCoinInfo;

import java.util.List;

/**
 * 数据操作接口
 */
public interface TradeDataSource {
    TradeCoinInfo getCoinInfo();

    void loadCoinInfo(int coinId);

    void loadEntrusts(int coinId, int status, int pageNum);

    BalanceInfo getWalletInfo();

    void loadWallet(int coinId);

    List getEntrusts();

    void cancelEntrust(int id);

    int getPageNum();

    void setPageNum(int page);
}
