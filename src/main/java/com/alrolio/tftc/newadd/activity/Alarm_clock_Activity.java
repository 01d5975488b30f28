/*
 * Lets the user turn a price alarm for one trading pair on or off. The launching intent supplies
 * the current state, pair id, title and earlier high and low prices, which initViews puts on
 * screen. A tap on the button either closes the alarm or, after checking both prices, opens it.
 * Each way sends a signed xUtils POST, and a 200 reply updates the state, returns result code 2
 * with the title and pair id, and finishes.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.DoubleUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Alarm_clock_Activity extends BaseActivity implements OnClickListener {


    private TextView startAlarmButton;
    private String tradeId;

    private String tradeName;//标题
    private String highPrice;
    private String lowPrice;
    /**
     * Holds the "priceLock" extra; "1" means the alarm is on, which picks the button label and the
     * action a tap takes.
     */
    private String alarmStatus;
    private EditText highPriceInput;
    private EditText lowPriceInput;

    /**
     * Reads all extras before looking up views; the high and low prices, if present, are shown in
     * the two inputs so the user edits the previous limits.
     */
    private void initViews() {

        alarmStatus = getIntent().getStringExtra("priceLock");
        tradeId = getIntent().getStringExtra("tradeid");
        tradeName = getIntent().getStringExtra("tradeName");
        highPrice = getIntent().getStringExtra("high");
        lowPrice = getIntent().getStringExtra("low");
        startAlarmButton = (TextView) findViewById(R.id.tv_start_alarm);
        startAlarmButton.setOnClickListener(this);

        highPriceInput = (EditText) findViewById(R.id.et_top);
        lowPriceInput = (EditText) findViewById(R.id.et_low);
        highPriceInput.setText(highPrice);
        lowPriceInput.setText(lowPrice);

//        添加根据不同的状态，来改变内容
        if ("1".equals(alarmStatus)) {
            startAlarmButton.setText(getResources().getString(R.string.text_close));

        } else {

            startAlarmButton.setText(getResources().getString(R.string.kline_open));

        }
    }


    /**
     * Reassigned to a new TreeMap by each request method before it is passed to SignUtils.sign.
     */
    private SortedMap<String, String> sortedParams;

    /**
     * The signature comes from the session token, user id, the sorted map and "MD5". It is sent as
     * "sign" together with api_key, the pair id, both prices and fisopen "true"; the call returns
     * before the reply arrives.
     */
    public void openAlarm(String fmaxprice, String fminprice) {
        String url = ServerConfig.getApiUrl("/app/v1/openPriceClock");


        sortedParams = new TreeMap<String, String>();
        sortedParams = new TreeMap<String, String>();
        //拼接签名 提交post
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), sortedParams, "MD5");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("api_key", UserSession.getInstance().getToken());
        params.addBodyParameter("fcoinid", tradeId);
        params.addBodyParameter("fmaxprice", fmaxprice);
        params.addBodyParameter("fminprice", fminprice);
        params.addBodyParameter("fisopen", "true");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mJson = new JSONObject(result);
                    // Only a 200 code changes anything: the state becomes "1", the label switches
                    // to close, and the activity finishes with its result. Other codes and
                    // unparseable replies leave the screen unchanged.
                    if (mJson.getInt("code") == 200) {
                        alarmStatus = "1";
                        startAlarmButton.setText(getResources().getString(R.string.text_close));
                        ToastUtil.show(Alarm_clock_Activity.this, "Open successfully");
                        Intent mIntent = new Intent();
                        mIntent.putExtra("title", tradeName);
                        mIntent.putExtra("trade_id", tradeId);
                        // Result code 2 with "title" and "trade_id" tells the caller which pair's
                        // alarm changed.
                        setResult(2, mIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancellation and completion have empty handlers, so a failed request
            // shows nothing to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            // Returning false declines the cached response.
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Sends only the pair id and fisopen "false", with no prices, under the same signing scheme as
     * openAlarm. On a 200 reply it resets both inputs to "0" before finishing with result code 2.
     */
    public void closeAlarm() {

        String url = ServerConfig.getApiUrl("/app/v1/closePriceClock");

        sortedParams = new TreeMap<String, String>();
        sortedParams = new TreeMap<String, String>();
        //拼接签名 提交post
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), sortedParams, "MD5");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("api_key", UserSession.getInstance().getToken());
        params.addBodyParameter("fcoinid", tradeId);
        params.addBodyParameter("fisopen", "false");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mJson = new JSONObject(result);
                    if (mJson.getInt("code") == 200) {
                        alarmStatus = "0";
                        startAlarmButton.setText(getResources().getString(R.string.kline_open));
                        highPriceInput.setText("0");
                        lowPriceInput.setText("0");
                        ToastUtil.show(Alarm_clock_Activity.this, "Close successfully");
                        Intent mIntent = new Intent();
                        mIntent.putExtra("title", tradeName);
                        mIntent.putExtra("trade_id", tradeId);
                        setResult(2, mIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    /**
     * Content view and title bar are set before initViews, which looks up views in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_clock);
        this.setContainerBackground(R.color.white);
        this.setTitleColor(R.color.black);
        this.setBackButtonVisible(true);
        this.setTitle(getResources().getString(R.string.text_aralmclock_remind_title));
        this.setLogoResource(R.mipmap.icon_arrow_left);
        initViews();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_start_alarm:

                // When the state is "1", the tap closes the alarm without reading the price
                // fields.
                if (alarmStatus.equals("1")) {
                    closeAlarm();
                } else {

                    String top = highPriceInput.getText().toString();
                    String bottom = lowPriceInput.getText().toString();

                    // Both fields must be non-empty. Text that does not parse becomes 0 through
                    // parseDoubleOrDefault, so "abc" is treated as a price of 0.
                    if (!"".equals(top) && !"".equals(bottom)) {
                        double maxP = DoubleUtil.parseDoubleOrDefault(top, 0);
                        double minP = DoubleUtil.parseDoubleOrDefault(bottom, 0);


                        // Equal prices are allowed. Example: high "5" and low "8" gives 5 < 8 and
                        // a toast; high "8" and low "5" calls openAlarm("8.0", "5.0"), since
                        // String.valueOf(double) adds ".0".
                        if (maxP < minP) {
                            ToastUtil.show(this, "Price is mandatory");
                        } else {

                            openAlarm(String.valueOf(maxP), String.valueOf(minP));

                        }
                    } else {
                        ToastUtil.show(this, "Price is mandatory");
                    }
                }
                break;
        }
    }
}
