/*
 * Callbacks a forgot-password screen implements to receive results from ForgetPwdPresenterImpl.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface ForgetPwdView {
    void onSuccess(Bundle data);

    void onError(VolleyError error);

    void onFailure(Bundle data);
}
