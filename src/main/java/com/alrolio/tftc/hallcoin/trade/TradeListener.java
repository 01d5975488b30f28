/*
 * Callbacks for request outcomes: success, server warning, network or parse failure, and
 * authentication failure.
 */
package com.alrolio.tftc.hallcoin.trade;

import android.os.Bundle;

import com.android.volley.VolleyError;

/**
 * 交易订单列表返回判断
 */
public interface TradeListener {
    void onSuccess(Bundle bundle);

    void onError(VolleyError error);

    void onWarning(Bundle bundle);

    void onAuthError(Bundle bundle);
}
