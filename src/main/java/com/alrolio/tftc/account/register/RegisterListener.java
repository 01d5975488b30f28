/*
 * Callbacks a registration caller receives: success, failed, unauthorized, or a Volley error.
 */
package com.alrolio.tftc.account.register;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface RegisterListener {
    public void onSuccess(Bundle bundle);
    public void onError(VolleyError e);
    public void onFailed(Bundle bundle);
    public void onUnauthorized(Bundle bundle);
}
