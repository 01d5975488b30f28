/*
 * Runs the forgot-password network steps: each call asks ForgetPwdModel for a Volley
 * JsonObjectRequest, turns the server reply into a Bundle for the ForgetPwdView, then adds the
 * request to the shared application queue. Replies carry an integer "code": 200 goes to onSuccess,
 * 300 goes to onFailure with the server's "msg", and any other code produces no callback. Parse
 * exceptions and transport errors both reach the view through onError as a VolleyError. The "type"
 * key tells the view which step answered: 1 for the account check, 3 for the password reset.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.util.LogUtil;

import org.json.JSONObject;

public class ForgetPwdPresenterImpl implements ForgetPwdPresenter {
    private ForgetPwdView view;
    private ForgetPwdApi api;
    private Context context;
    /**
     * Holds the most recent request; each call overwrites it, so only the last one stays reachable
     * from here.
     */
    private JsonObjectRequest request;
    /**
     * Each reply assigns a new Bundle here before calling the view, so a Bundle the view kept from
     * an earlier reply is not changed later.
     */
    private Bundle resultBundle;

    public ForgetPwdPresenterImpl(ForgetPwdView view, Context context) {
        this.view = view;
        // The model is created here, so the api is always ForgetPwdModel and can't be swapped
        // through the constructor.
        this.api = new ForgetPwdModel();
        this.context = context;
    }

    /**
     * Checks the account with the server. flag == 1 returns only the success message; any other
     * flag also reads the "data" field and copies isgoolebind, isphonebind and areacode into the
     * result.
     */
    @Override
    public void checkAccount(final int flag, String account) {
        request = api.queryUser(account, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    LogUtil.debug("requestCheckAccountV", response.toString());
                    switch (code) {
                        case 200:
                            if (flag == 1) {
                                resultBundle = new Bundle();
                                resultBundle.putInt("type", 1);
                                resultBundle.putString("msg", context.getResources().getString(R.string.text_jycg));
                            } else {
                                // data is read as a string and parsed again, so a data value that
                                // isn't JSON text throws and ends in onError.
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                resultBundle = new Bundle();
                                resultBundle.putInt("type", 1);
                                resultBundle.putString("msg", context.getResources().getString(R.string.text_jycg));
                                resultBundle.putBoolean("isgoolebind", jsonObject.getBoolean("isgoolebind"));
                                resultBundle.putBoolean("isphonebind", jsonObject.getBoolean("isphonebind"));
                                resultBundle.putString("areacode", jsonObject.getString("areacode"));
                            }
                            view.onSuccess(resultBundle);
                            break;
                        case 300:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 1);
                            resultBundle.putString("msg", response.getString("msg"));
                            view.onFailure(resultBundle);
                            break;
                        // Codes other than 200 and 300 are dropped here, and the view gets no
                        // callback at all.
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Missing "code", "msg" or data keys land here, so the view handles them on
                    // the same path as network errors.
                    view.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.onError(error);
            }
        });
        // Nothing is sent until the request is queued; the callbacks run when Volley delivers the
        // reply.
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Sends both verification codes, the new password twice and the mobile number in one request;
     * the server's "msg" is forwarded for both 200 and 300, tagged type 3.
     */
    @Override
    public void resetPassword(final String gCode, final String pCode, final String password, final String rePassword, final String mobile) {
        request = api.resetPassword(gCode, pCode, password, rePassword, mobile, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Logs the whole reply at error level before parsing.
                    Log.e("ForgetPwdPresenterImpl", "onResponse: " + response.toString());
                    int code = response.getInt("code");
                    switch (code) {
                        case 200:
                            resultBundle = new Bundle();
                            resultBundle.putString("msg", response.getString("msg"));
                            resultBundle.putInt("type", 3);
                            view.onSuccess(resultBundle);
                            break;
                        case 300:
                            resultBundle = new Bundle();
                            resultBundle.putString("msg", response.getString("msg"));
                            resultBundle.putInt("type", 3);
                            view.onFailure(resultBundle);
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.onError(error);
            }
        });
        BaseApplication.getRequestQueue().add(request);
    }

}
