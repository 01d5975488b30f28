/*
 * Shows a coin's withdrawal limits. It reads the extras "id" and "coinname", posts the id under
 * "symbol" to /app/v1/coinLimit, and fills the daily, minimum and maximum text views from the
 * reply. Each value is followed by the coin name. initViews finds the views before it calls
 * loadLimits, because the callback writes into them.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额度说明界面
 */
public class Quota_Activity extends BaseActivity {
    private TextView dayLimitView;
    private TextView minLimitView;
    private TextView maxLimitView;
    /**
     * Set before the request is made; it is appended as the unit after each limit.
     */
    private String coinName;

    private void initViews() {
        String id = getIntent().getStringExtra("id");
        coinName = getIntent().getStringExtra("coinname");

        dayLimitView = (TextView) findViewById(R.id.day_limit);
        minLimitView = (TextView) findViewById(R.id.min_limit);
        maxLimitView = (TextView) findViewById(R.id.max_limit);
        loadLimits(id);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(getResources().getString(R.string.text_limit_specification));

        // 加载额度说明数据
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quota;
    }

    public void loadLimits(String coin) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("symbol", NumberUtil.identity(coin));

        HttpRequestHelper.post("/app/v1/coinLimit", sortedMap, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                // nothing to do here
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> obj) {
                try {
                    // The "data" value is turned into text and parsed as a JSONObject; a parse
                    // error is printed and the three views keep their earlier text.
                    JSONObject json = new JSONObject(obj.get("data").toString());
                    // An empty default means a missing field shows only the unit, so with coinName
                    // "ABC" and no minWithdraw the view shows "ABC".
                    String minWithdraw = json.optString("minWithdraw", "");
                    String maxWithdraw = json.optString("maxWithdraw", "");
                    String withdrawDayLimit = json.optString("withdrawDayLimit", "");

                    dayLimitView.setText(withdrawDayLimit + coinName);
                    minLimitView.setText(minWithdraw + coinName);
                    maxLimitView.setText(maxWithdraw + coinName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
