/*
 * Sends identity verification requests built by VerifyApiImpl and turns each reply into a
 * VerifyView callback. The reply's "code" picks the callback: 200 sets the session record's type
 * to 1 and calls onSuccess, 300 calls onFailure with the server's "msg", 401 calls
 * onSessionExpired, and any other code calls nothing. The "type" key is 2 for the plain path and 3
 * for the SMS path, which RealVerifyActivity uses to decide what to show. Parse failures and
 * transport errors both end in onError.
 */
package com.alrolio.tftc.rlfr.real;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.user.UserSession;

import org.json.JSONObject;

public class VerifyPresenterImpl implements VerifyPresenter {
    private VerifyView view;
    private VerifyApi api;
    private UserSession session;
    /**
     * Shared by both paths; each reply assigns a new Bundle here before calling the view.
     */
    private Bundle resultBundle;
    private Context context;

    public VerifyPresenterImpl(VerifyView view, Context context) {
        this.view = view;
        this.session = UserSession.getInstance();
        this.api = new VerifyApiImpl();
        this.context = context;
    }

    /**
     * The success Bundle holds only "type"; no "msg" is added for 200.
     */
    @Override
    public void verifyIdentity(String name, String idenNo, String tradePwd, int idenType) {
        JsonObjectRequest request = api.requestIdentity(name, idenNo, tradePwd, idenType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case 200:
                            // The session record is updated before the view is called, so the view
                            // already sees the new type.
                            UserSession.getInstance().getRecord().setType(1);
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 2);
                            view.onSuccess(resultBundle);
                            break;
                        case 300:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 2);
                            resultBundle.putString("msg", response.getString("msg"));
                            view.onFailure(resultBundle);
                            break;
                        case 401:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 2);
                            resultBundle.putString("msg", response.getString("msg"));
                            view.onSessionExpired(resultBundle);
                            break;
                        default:
                            break;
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

        // ErrorHandler.setRetryPolicy runs on this request a second time, after VerifyApiImpl has
        // already applied it.
        ErrorHandler.setRetryPolicy(request);
        // Queuing sends the request; Volley delivers the callbacks on the main thread by default.
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Mirrors verifyIdentity, with the SMS code added and every Bundle tagged type 3.
     */
    @Override
    public void verifyIdentityBySms(String name, String idenNo, String tradePwd, String pcode, int idenType) {
        JsonObjectRequest request = api.requestIdentityBySms(name, idenNo, tradePwd, pcode, idenType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case 200:
                            UserSession.getInstance().getRecord().setType(1);
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 3);
                            view.onSuccess(resultBundle);
                            break;
                        case 300:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 3);
                            resultBundle.putString("msg", response.getString("msg"));
                            view.onFailure(resultBundle);
                            break;
                        case 401:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 3);
                            resultBundle.putString("msg", response.getString("msg"));
                            view.onSessionExpired(resultBundle);
                            break;
                        default:
                            break;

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

        ErrorHandler.setRetryPolicy(request);
        BaseApplication.getRequestQueue().add(request);
    }
}
