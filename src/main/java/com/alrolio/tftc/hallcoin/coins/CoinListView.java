/*
 * Callbacks through which a coin list loader reports loads, messages and errors.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface CoinListView {
    void onLoaded(Bundle msg);
    void onError(VolleyError error);
    void onMessage(Bundle msg);
}
