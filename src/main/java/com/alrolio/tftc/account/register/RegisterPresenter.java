/*
 * Sends a registration request through Volley and turns the server's JSON reply into calls on a
 * RegisterListener. submit asks the request factory for a JsonObjectRequest, attaches a response
 * handler and an error handler, sets its retry policy and queues it on the application's request
 * queue. On code 200 the handler copies the returned user info, token and secret key into the
 * UserSession before notifying the listener and saving user data. Network errors and replies that
 * throw while being read both reach the listener through onError.
 */
package com.alrolio.tftc.account.register;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RegisterPresenter implements RegisterCallback {
    /**
     * Holds only the most recent request; each call to submit replaces it.
     */
    private JsonObjectRequest request;
    private RegisterListener listener;
    private RegisterRequestFactory requestFactory;
    /**
     * Replaced with a new Bundle on every handled response, so a listener may keep the one it
     * receives.
     */
    private Bundle resultBundle;
    private Context context;
    private UserSession userSession;

    /**
     * The factory is always a RegisterRequestBuilder, and the session is fetched once here and
     * reused for every response.
     */
    public RegisterPresenter(RegisterListener listener, Context context) {
        this.listener = listener;
        requestFactory = new RegisterRequestBuilder();
        this.context = context;
        this.userSession = UserSession.getInstance();
    }

    @Override
    public void submit(String introUser, String loginName, String countryCode, String password, int loginType, String verifyCode, String extra1, String extra2) {
        request = requestFactory.buildRequest(introUser,loginName,countryCode,password,loginType,verifyCode,extra1,extra2,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only codes 200, 300 and 401 call the listener; any other code ends with
                    // no callback at all, and a parse failure is reported through onError.
                    switch (response.getInt("code")) {
                        case 200:
                            //Success
                            JSONObject root = new JSONObject(response.getString("data"));
                            JSONObject result = new JSONObject(root.getString("userinfo"));
                            int fshowid = result.getInt("fshowid");
                            // The nickname arrives URL-encoded and is decoded as UTF-8, so "a%20b"
                            // becomes "a b".
                            String fnickname = URLDecoder.decode(result.getString("fnickname"), "UTF-8");
                            String ftelephone = result.getString("ftelephone");
                            String femail = result.getString("femail");
                            // The literal text "null" is treated as no email and stored as an
                            // empty string.
                            if (femail == null || femail.equals("null"))
                                femail = "";
                            String fidentityno = result.getString("fidentityno");
                            // Booleans are stored as flags: true becomes 1 and false becomes 0.
                            int fgooglebind = result.getBoolean("fgooglebind") == true ? 1 : 0;
                            int fistelephonebind = result.getBoolean("fistelephonebind") == true ? 1 : 0;

                            String ftradepassword = result.getString("ftradepassword");
                            int istradepass = 0;
                            // The flag is 1 only when the trade password is non-blank and not the
                            // text "null"; "null" or "" both give 0.
                            if (StringUtil.isBlank(ftradepassword) || ftradepassword == null
                                    || ftradepassword.equals("null"))
                                istradepass = 0;
                            else
                                istradepass = 1;


                            int level = result.getInt("level");
                            String floginpassword = result.getString("floginpassword");
                            if (floginpassword == null || floginpassword.equals("null"))
                                floginpassword = "";
                            String floginname=result.getString("floginname");
                            // These two fields may be absent from the reply; a missing one
                            // defaults to 0.
                            int finvalidateintrocount = result.optInt("finvalidateintrocount",0);
                            int realValidateType = result.optInt("realValidateType",0);
                            userSession.setRecord(new AccountRecord(finvalidateintrocount, floginpassword, fshowid, fnickname, ftelephone, femail, 0, fgooglebind, fistelephonebind, istradepass, level ,realValidateType));
                            // Token and secret key come from the outer data object, not from
                            // userinfo.
                            UserSession.getInstance().setToken(root.getString("token"));
                            UserSession.getInstance().setUserId(root.getString("secretKey"));
                            userSession.setRecordFlag(true);
                            userSession.setAccount(floginname);

                            resultBundle = new Bundle();
                            // Every bundle this presenter sends carries type 2, whichever callback
                            // receives it.
                            resultBundle.putInt("type", 2);
                            listener.onSuccess(resultBundle);
                            // User data is saved after onSuccess returns, so the listener runs
                            // before the session is persisted.
                            MapUtil.saveUserData();
                            break;
                        case 300:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 2);
                            // The server's message is passed on so the caller can show why
                            // registration failed.
                            resultBundle.putString("msg", response.getString("msg"));
                            listener.onFailed(resultBundle);
                            break;
                        case 401:
                            resultBundle = new Bundle();
                            resultBundle.putInt("type", 2);
                            listener.onUnauthorized(resultBundle);
                            break;
                    }
                } catch (Exception e) {
                    // malformed responses are reported as errors
                    listener.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors are forwarded unchanged.
                listener.onError(error);
            }
        });
        // The retry policy must be set before queueing so it applies when the request is
        // dispatched.
        ErrorHandler.setRetryPolicy(request);
        // The request runs asynchronously; submit returns at once and the handlers above fire
        // later on Volley's delivery thread.
        BaseApplication.getRequestQueue().add(request);
    }
}
