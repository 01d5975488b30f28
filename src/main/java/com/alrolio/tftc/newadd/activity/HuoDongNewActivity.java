/*
 * Screen where the user types a reward code and submits it to the server. A button click builds a
 * signed request with requestRewardCode and adds it to the shared Volley queue. The reply is
 * packed into a Message for the handler, which shows the result and then opens the record list,
 * sends the user to login, or shows the server text. Volley failures go to the same handler
 * through VolleyErrorHandler. The title-bar option button also opens the record list, and tapping
 * the background hides the keyboard.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 活动
 */
public class HuoDongNewActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Rebuilt on every request; being a TreeMap, the signature and the query string both walk the
     * parameters in the same sorted key order.
     */
    private SortedMap<String, String> requestParams;
    private LinearLayout container;
    ///////////////////////////////////////////////////////////////////////////
    // view
    ///////////////////////////////////////////////////////////////////////////
    private EditText codeInput;
    private Button submitButton;
    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private Intent intent = null;
    ///////////////////////////////////////////////////////////////////////////
    // life circle functions
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);
        this.context = this;
        initViews();
        updateLocale();

    }

    /**
     * Wires the submit button and the background container to this activity's onClick, and adds a
     * title-bar option button that opens the record list without sending any request.
     */
    private void initViews() {
        container = (LinearLayout) findViewById(R.id.layout_container);
        codeInput = (EditText) findViewById(R.id.init_cznum);
        submitButton = (Button) findViewById(R.id.czm_sure);
        setTitle(getResources().getString(R.string.text_czm_str));
        submitButton.setOnClickListener(this);
        container.setOnClickListener(this);
        setOptionButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, HuodongRecordActivity.class);
                startActivity(intent);
            }
        }, getResources().getDrawable(R.mipmap.option));
    }


    ///////////////////////////////////////////////////////////////////////////
    // private functions
    ///////////////////////////////////////////////////////////////////////////
    private void updateLocale() {
    }


    /**
     * Builds the request but does not send it; onClick adds it to the queue. The code map is
     * signed with the session token and user id under the "MD5" label. The same map becomes the
     * query string on the path, and ServerConfig turns that path into the full URL. The method is
     * POST even though the parameters travel in the URL.
     */
    public JsonObjectRequest requestRewardCode(String code) {
        requestParams = new TreeMap<String, String>();
        requestParams.put("code", code);
        String requestSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance()
                .getUserId(), requestParams, "MD5");

        String url = String.format("/app/v1/validateRewardCode.shtml?%s", NumberUtil.buildQueryString(requestParams));
        url = ServerConfig.getInstance().getApiUrl(url);

        com.android.volley.toolbox.SignedJsonObjectRequest jsonRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(requestSign, UserSession.getInstance().getToken(),
                Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A server reply always reaches the handler as what = 1, and the handler
                    // treats every other what value as a network error code.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;

                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));

                    // Both branches copy "msg". If "code" or "msg" is missing, org.json throws,
                    // the catch below only prints it, and no message is sent, so the handler never
                    // runs for that reply.
                    if (response.getInt("code") == 200) {
                        String message = response.getString("msg");
                        data.putString("msg", message);
                    } else {

                        data.putString("msg", response.getString("msg"));
                    }

                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        // The timeout policy is set on the request here so that every caller gets it before the
        // request is queued.
        VolleyErrorHandler.applyLongTimeoutPolicy(jsonRequest);
        return jsonRequest;
    }

    /**
     * The no-argument Handler binds to the thread that creates the activity, so the toasts and
     * activity starts below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();

            if (msg.what == 1) {
                Bundle data = msg.getData();
                if (data.getInt("code") == 200) {
                    ToastUtil.show(context, data.getString("msg"));
                    intent = new Intent(context, HuodongRecordActivity.class);
                    startActivity(intent);

                } else if (data.getInt("code") == 401 || data.getInt("code")
                        == 402) {
                    ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                    UserSession.getInstance().reset();
                    intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 10005);
                } else {
                    ToastUtil.show(context, data.getString("msg"));
                }
            } else {
                ErrorMessages.showNetworkError(context, null, msg.what);
            }
        }
    };


    ///////////////////////////////////////////////////////////////////////////
    // onActivityResult
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        // Drops clicks that come too soon after the last one, so a double tap does not submit the
        // same code twice.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.czm_sure:
                String codeStr = codeInput.getText().toString();

                // A blank or whitespace-only entry shows a prompt and sends nothing.
                if (StringUtil.isBlank(codeStr)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_input_czm));
                } else {
                    BaseApplication.getRequestQueue().add(requestRewardCode(codeStr));
                }
                break;

            // Tapping the background closes the soft keyboard by using the container's window
            // token.
            case R.id.layout_container:
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
    }
}
