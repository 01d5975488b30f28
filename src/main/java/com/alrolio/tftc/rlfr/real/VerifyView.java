/*
 * Callbacks the identity screen implements; each Bundle carries a "type" naming which request
 * answered and, for failures, the server's "msg".
 */
package com.alrolio.tftc.rlfr.real;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface VerifyView {
    void onSuccess(Bundle data);

    void onError(VolleyError error);

    void onFailure(Bundle data);

    void onSessionExpired(Bundle data);
}
