package com.alrolio.tftc.rlfr.real;

import com.android.volley.Response;
import com.android.volley.toolbox.l;

import org.json.JSONObject;

public interface VerifyApi {

    l requestIdentity(String name, String idenNo, String tradePwd, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    l requestIdentityBySms(String name, String idenNo, String tradePwd, String pcode, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
