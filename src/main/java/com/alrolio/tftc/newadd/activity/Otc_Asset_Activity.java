/*
 * Shows the user's OTC asset totals and a per-coin wallet list, with a toggle that swaps the shown
 * amounts for a hidden view. onCreate sets the layout, registers with EventBus and calls
 * initViews. initViews wires the eye toggle, a horizontal reward list and a vertical wallet list,
 * then calls loadOtcAssets. On a code 200 response, loadOtcAssets parses three BigDecimal totals,
 * rebuilds walletList in place and notifies the adapter built over that same list. A TextHolder
 * event with the text "properpage" reloads the data, and onDestroy unregisters from EventBus.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.OtcAssetAdapter;
import com.alrolio.tftc.newadd.adapter.RewardAdapter;
import com.alrolio.tftc.newadd.model.AssetModel;
import com.alrolio.tftc.newadd.utils.TextHolder;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTC  我的资产
 */

public class Otc_Asset_Activity extends BaseActivity implements View.OnClickListener {

    private View view = null;

    /**
     * Starts false, meaning the amounts are shown; each tap on the eye area flips it after
     * swapping which views are visible.
     */
    private boolean eyesHidden = false;

    //可用人民币 相对Btc  Usd汇率换算
    private BigDecimal cnyAssets;
    //可用BTC  相对Cny Usd汇率换算
    private BigDecimal btcAssets;
    //可用美元  相对Btc Cny汇率换算
    private BigDecimal usdAssets;

    //眼睛 显示状态切换
    private RelativeLayout eyesToggle;

    private ImageView eyesOpenIcon;
    private ImageView eyesCloseIcon;

    private TextView tvEyesOpenOne;
    private TextView tvEyesOpenTwo;
    private TextView tvEyesCloseOne;
    private TextView tvEyesCloseTwo;

    //获取当前可用资金的请求URL地址
    private String url;
    //接口 请求参数
    private SortedMap<String,String> requestParams;

    //奖励
    private RecyclerView rewardList;
    private RewardAdapter rewardAdapter;

    //币币数据类型
    private RecyclerView currencyList;
    private OtcAssetAdapter currencyAdapter;

    /**
     * The same list instance is handed to currencyAdapter, so loadOtcAssets clears and refills it
     * in place instead of replacing it.
     */
    private ArrayList<AssetModel> walletList = new ArrayList<AssetModel>();

    private Intent intent = null;

    private void initViews(){
        //是否隐藏 眼睛区域
        eyesToggle = (RelativeLayout) findViewById(R.id.rl_eyes_concroll);
        //对Layout设置监听事件
        eyesToggle.setOnClickListener(this);

        //左眼睛开启图标
        eyesOpenIcon = (ImageView) findViewById(R.id.iv_eyes_open);

        //左眼睛关闭图标
        eyesCloseIcon = (ImageView) findViewById(R.id.iv_eyes_close);

        tvEyesOpenOne = (TextView) findViewById(R.id.tv_eyes_open_one);
        tvEyesOpenTwo = (TextView) findViewById(R.id.tv_eyes_open_two);

        tvEyesCloseOne = (TextView) findViewById(R.id.tv_eyes_close_one);
        tvEyesCloseTwo = (TextView) findViewById(R.id.tv_eyes_close_two);

        //奖励部分的RecycleView
        rewardList = (RecyclerView) findViewById(R.id.rl_reward_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the reward items scroll sideways.
        mLayoutManager.setOrientation(0);
        rewardList.setLayoutManager(mLayoutManager);
        rewardAdapter = new RewardAdapter(this,10);
        rewardList.setAdapter(rewardAdapter);

        //币币流水数据类型的RecycleView
        currencyList = (RecyclerView) findViewById(R.id.rl_currency_list);
        currencyList.setLayoutManager(new LinearLayoutManager(this));
        currencyAdapter = new OtcAssetAdapter(this,walletList);
        currencyList.setAdapter(currencyAdapter);

        // Called last, after both adapters exist, because its success callback notifies
        // currencyAdapter.
        loadOtcAssets();
    }

    /**
     * 订阅EventBus
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TextHolder textholder) {
        // ThreadMode.MAIN delivers this on the main thread, where loadOtcAssets's callbacks touch
        // views; only the text "properpage" triggers a reload.
        String refreshText = textholder.getText();
        if ("properpage".equals(refreshText)) {
           loadOtcAssets();
        }
    }

    /**    OTC  币币流水 获得我的资产
     * 发送请求并解析  获取当前可用 人民币 BTC   美元汇率
     * */
    public void loadOtcAssets() {
        // 资产请求url
        url = ServerConfig.getApiUrl("/app/v1/otc/financial");
        // The endpoint is called with no parameters.
        requestParams = new TreeMap<String, String>();
        HttpRequestHelper.get("/app/v1/otc/financial", requestParams, new ApiCallback() {
            // An unauthorized reply is ignored here, so the screen keeps whatever it last showed.
            @Override
            public void onUnauthorized() {
                //Do nothing
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(activityContext,message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                try {
                    JSONObject map= new JSONObject(response);
                    // Only a body with code 200 updates the screen; any other code leaves the
                    // previous totals and list in place.
                    if(map.getInt("code") == 200) {
                        JSONObject jsonObject = map.getJSONObject("data");

                        //此JsonObjct 拿到人民币和BTC，USD转换汇率
                        cnyAssets = parseAmount(map.getJSONObject("data").optString("cnyAssets", "0"));
                        btcAssets = parseAmount(map.getJSONObject("data").optString("btcAssets", "0"));
                        usdAssets = parseAmount(map.getJSONObject("data").optString("usdAssets", "0"));

                        // Cleared before refilling so a reload triggered by an event does not
                        // append duplicates.
                        walletList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("userOtcWallet");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            AssetModel assetModel = new AssetModel();
                            // Missing wallet fields fall back to 0 for ints and amounts and "" for
                            // the coin name.
                            assetModel.setId(item.optInt("id", 0));
                            assetModel.setBtcPrice(new BigDecimal(item.optString("btcPrice", "0")));
                            assetModel.setCnyPrice(new BigDecimal(item.optString("cnyPrice", "0")));
                            assetModel.setUsdPrice(new BigDecimal(item.optString("usdPrice", "0")));
                            assetModel.setTotal(new BigDecimal(item.optString("total", "0")));
                            assetModel.setFrozen(new BigDecimal(item.optString("frozen", "0")));
                            assetModel.setCoinId(item.optInt("coinId", 0));
                            assetModel.setFcoinName(item.optString("fcoinName", ""));
                            assetModel.setFirstTradeId(item.optInt("firstTradeId", 0));
                            assetModel.setFirstType(item.optInt("firstType", 0));
                            walletList.add(assetModel);
                        }
                        // Only the CNY and BTC totals are displayed, in the second and first
                        // "open" text views.
                        tvEyesOpenTwo.setText(cnyAssets.toPlainString());
                        tvEyesOpenOne.setText(btcAssets.toPlainString());
                        currencyAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged, and the views keep their earlier values.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the string's scale, e.g. "12.50" stays 12.50 and toPlainString shows "12.50";
     * non-numeric text yields BigDecimal.ZERO.
     */
    private static BigDecimal parseAmount(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the all-coin-type row opens All_Coin_Type_Activity.
        if(view.getId() ==  R.id.ll_all_coin_type) {
            Intent intent = new Intent(Otc_Asset_Activity.this,All_Coin_Type_Activity.class);
            startActivity(intent);
        }

        if(view.getId() ==  R.id.rl_eyes_concroll) {
            // If the amounts are hidden, the open icon and amount texts come back; otherwise the
            // closed icon and placeholder texts replace them.
            if (eyesHidden) {
                eyesOpenIcon.setVisibility(View.VISIBLE);
                eyesCloseIcon.setVisibility(View.GONE);
                tvEyesCloseTwo.setVisibility(View.GONE);
                tvEyesCloseOne.setVisibility(View.GONE);
                tvEyesOpenOne.setVisibility(View.VISIBLE);
                tvEyesOpenTwo.setVisibility(View.VISIBLE);
            } else {
                eyesOpenIcon.setVisibility(View.GONE);
                eyesCloseIcon.setVisibility(View.VISIBLE);
                tvEyesCloseTwo.setVisibility(View.VISIBLE);
                tvEyesCloseOne.setVisibility(View.VISIBLE);
                tvEyesOpenOne.setVisibility(View.GONE);
                tvEyesOpenTwo.setVisibility(View.GONE);
            }
            // Flipped after the swap, so the flag always matches what is now visible.
            eyesHidden = !eyesHidden;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls need it.
        setContentView(R.layout.otc_asset_activity);
        // 注册EventBus
        EventBus.getDefault().register(this);
        setTitle(getResources().getString(R.string.text_otc_asset));
        // Runs after registration, so a refresh event posted while the first load is pending is
        // still received.
        initViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from holding this destroyed activity and calling Event
        // on it.
        super.onDestroy();
        //销毁方法中，取消EventBus订阅者的注册.
        EventBus.getDefault().unregister(this);
    }
}
