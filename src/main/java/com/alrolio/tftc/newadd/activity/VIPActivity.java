/*
 * VIP level screen: it shows the purchase price passed in the Intent, sets the buy button's state
 * from the stored user's level, and lists per-level limits fetched from the server. initData sets
 * the title and calls setupViews. setupViews builds the loading toast and a horizontal list backed
 * by ruleItems, starts the asynchronous loadVipLevels request, then styles the button. The request
 * callback fills ruleItems, the same list the adapter holds, and refreshes the adapter.
 * resultHandler reacts to purchase results by updating the toast, the button, buyEnabled and the
 * session's VIP level.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.VipLimitAdapter;
import com.alrolio.tftc.newadd.model.VipLimitItem;
import com.alrolio.tftc.newadd.model.VipMsgModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends BaseActivity {
    private Button buyVipButton;
    private TextView priceText;
    private LinearLayout buyVipRemarkLayout;
    private net.steamcrafted.loadtoast.LoadToast loadToast;
    /**
     * Starts true. It is set to false when the user is already level 6 or after a successful
     * result in message what 0.
     */
    private boolean buyEnabled = true;
    private VipMsgModel vipMsgModel;
    private String vipLevelUrl;
    /**
     * A TreeMap keeps its keys in sorted order. Here it is created empty and passed to
     * HttpUtil.buildSignedRequest.
     */
    private SortedMap<String, String> sortedParams;
    private RecyclerView ruleRecyclerView;
    private VipLimitAdapter ruleAdapter;
    /**
     * The adapter is given this same list instance, so items added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<VipLimitItem> ruleItems = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitleRes(R.string.text_level_rule);
        setupViews();
    }

    private void setupViews() {
        vipMsgModel = new VipMsgModel();
        loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        loadToast.setText(getResources().getString(R.string.text_is_upload));
        loadToast.setBackgroundColor(getResources().getColor(R.color.tou_black));
        loadToast.setProgressColor(getResources().getColor(R.color.main_color));
        loadToast.setTextColor(getResources().getColor(R.color.white));
        // The loading toast is moved down by a quarter of the screen height, for example 1920 px
        // high gives an offset of 480 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        loadToast.setTranslationY(screenHeight / 4);
        buyVipButton = (Button) findViewById(R.id.btn_buy_vip);
        priceText = (TextView) findViewById(R.id.text_price);
        buyVipRemarkLayout = (LinearLayout) findViewById(R.id.buy_vip_remark);
        ruleRecyclerView = (RecyclerView) findViewById(R.id.r1_class_rule_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ruleRecyclerView.setLayoutManager(linearLayoutManager);
        ruleAdapter = new VipLimitAdapter(context, ruleItems);
        ruleRecyclerView.setAdapter(ruleAdapter);
        // The request runs asynchronously, so the list stays empty until onSuccess adds items. The
        // button setup below does not wait for it.
        loadVipLevels();
        String vipLevelPrice = getIntent().getStringExtra("buy_vip_price");
        priceText.setText(vipLevelPrice);
        // Level 6 shows the remark and the already-bought text, grays the button and turns
        // buyEnabled off, whatever price was passed.
        if (UserSession.getInstance().getRecord().getVipLevel() == 6) {
            buyVipRemarkLayout.setVisibility(View.VISIBLE);
            buyVipButton.setText(context.getResources().getString(R.string.text_vip6_have_buy));
            buyVipButton.setBackgroundResource(R.drawable.button_2raius_noclick_gray);
            buyVipButton.setTextColor(context.getResources().getColor(R.color.vip6_text_have_buy_color));
            buyEnabled = false;

        } else {

            // Below level 6 the button is restyled as buyable only when a non-blank price extra
            // was given. Otherwise it keeps its layout defaults and buyEnabled keeps its current
            // value.
            if (!StringUtil.isBlank(vipLevelPrice)) {
                buyVipRemarkLayout.setVisibility(View.VISIBLE);
                buyVipButton.setBackgroundResource(R.drawable.button_2raius_green_gray);
                buyVipButton.setText(context.getResources().getString(R.string.text_vip_buybuybuy));
                buyVipButton.setTextColor(context.getResources().getColor(R.color.white));
                buyEnabled = true;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip1;
    }

    /**
     * Posts a signed request to the getVipLevel path and, on code 200, turns each key of the
     * "data" object into one VipLimitItem. vipLevelUrl is built from ServerConfig but the request
     * itself comes from buildSignedRequest.
     */
    public void loadVipLevels() {

        vipLevelUrl = ServerConfig.getApiUrl("/app/v2/getVipLevel");
        sortedParams = new TreeMap<>();
        org.xutils.http.RequestParams params = HttpUtil.buildSignedRequest("/app/v2/getVipLevel", sortedParams);
        org.xutils.x.http().post(params,new org.xutils.common.Callback.CacheCallback<String>(){

            // Error, cancel and finish callbacks do nothing, so a failed request leaves the list
            // as it was with no message shown.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("code") == 200) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        Iterator iterator = jsonObject.keys();
                        // Each key becomes the item's level. The key's array values are assigned
                        // by position to the first through seventh values, and entries past index
                        // 6 are ignored.
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONArray jsonArray = (JSONArray) jsonObject.get(key);
                            VipLimitItem item = new VipLimitItem();
                            item.setLevel(key);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String value = jsonArray.getString(i);
                                if (i == 0) {
                                    item.setFirstValue(value);
                                } else if (1 == i) {
                                    item.setSecondValue(value);
                                } else if (2 == i) {
                                    item.setThirdValue(value);
                                } else if (3 == i) {
                                    item.setFourthValue(value);
                                } else if (4 == i) {
                                    item.setFifthValue(value);
                                } else if (5 == i) {
                                    item.setSixthValue(value);
                                } else if (6 == i) {
                                    item.setSeventhValue(value);
                                }
                            }
                            // An item is kept only when its seventh value is not the exact string
                            // "0.0". For example, an array ending in "0.0" is dropped, while one
                            // ending in "0" or "0.00" is kept.
                            if (!item.getSeventhValue().equals("0.0")){
                                ruleItems.add(item);
                            }
                        }
                        // Called once after all keys are processed, so the list redraws one time
                        // per successful response.
                        ruleAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public boolean onCache(String s) {
                // Returning false tells xUtils not to use a cached response, so onSuccess receives
                // only the network result.
                return false;
            }
        });
    }

    /**
     * dismissLoading runs first for every message. Both what 0 and what 1 read "code" and "msg"
     * from the data bundle, and both treat 401 and 402 as a forced logout that resets the session
     * and opens LoginActivity with request code 10005.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            Bundle bundle;
            switch (msg.what) {
                case 0:
                    bundle = msg.getData();
                    // A successful what 0 marks the purchase done: it disables buying, grays the
                    // button and sets the cached user record's VIP level to 6.
                    if (bundle.getInt("code") == 200) {
                        loadToast.success();
                        buyEnabled = false;
                        buyVipButton.setBackgroundColor(getResources().getColor(R.color.gray));
                        JsonParser parser = new JsonParser();
                        JsonObject asJsonObject = (JsonObject) parser.parse(vipMsgModel.getVipLevel());
                        UserSession.getInstance().getRecord().setVipLevel(6);
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {//重新登陆
                        loadToast.error();
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        loadToast.error();
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                case 1:
                    bundle = msg.getData();
                    // A successful what 1 only shows success and turns the button green, leaving
                    // buyEnabled and the stored level unchanged.
                    if (bundle.getInt("code") == 200) {
                        loadToast.success();
                        buyVipButton.setBackgroundColor(getResources().getColor(R.color.text_green));
                        JsonParser parser = new JsonParser();
                        JsonObject asJsonObject = (JsonObject) parser.parse(vipMsgModel.getVipLevel());
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {//重新登陆
                        loadToast.error();
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        loadToast.error();
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
            }
        }
    };
    /**
     * Replaced by each forced-logout branch of resultHandler before the login screen is started.
     */
    private Intent loginIntent = null;
}
