/*
 * Shows the user's total assets in BTC and CNY, a list of per-coin wallets and a toggle that hides
 * the totals. Loading is driven by EventBus. The fragment registers in onCreateView and calls
 * loadAssets only when a TextHolder event carrying "properpage" arrives. loadAssets posts a signed
 * request through xUtils and refills coinList, which is shared with CurrencyAdapter, from the
 * vwallet array. It then writes the truncated totals and refreshes the adapter, while codes 401
 * and 402 reset the session and open LoginActivity. The horizontal reward list is backed by a
 * RewardAdapter built with the constant 10.
 */
package com.alrolio.tftc.newadd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.newadd.adapter.CurrencyAdapter;
import com.alrolio.tftc.newadd.adapter.RewardAdapter;
import com.alrolio.tftc.newadd.activity.All_Coin_Type_Activity;
import com.alrolio.tftc.newadd.model.CoinWalletModel;
import com.alrolio.tftc.newadd.utils.TextHolder;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新版资产Fragment
 * */

public class NewProperFragment extends Fragment implements View.OnClickListener {

    private Context context;

    private View rootView = null;

    private TextView tvTitle;

    //全部币种
    private LinearLayout llAllCoinType;

    //是否隐藏资产
    private boolean eyesHidden = false;

    //隐藏资产布局
    private RelativeLayout eyesToggleLayout;
    //睁眼与闭眼图标
    private ImageView eyesOpenIcon;
    private ImageView eyesCloseIcon;
    private TextView tvEyesCloseOne;
    private TextView tvEyesCloseTwo;

    private TextView tvBtcAssets;
    private TextView tvCnyAssets;
    /**
     * Totals from the last code-200 response, built as BigDecimal from the JSON strings; they stay
     * null until the first successful load.
     */
    private BigDecimal cnyAssets;
    private BigDecimal usdAssets;
    private BigDecimal btcAssets;

    private String requestUrl;
    private SortedMap<String, String> params;


    //分享奖励
    private RecyclerView rewardList;
    private RewardAdapter rewardAdapter;

    //币种列表
    private RecyclerView currencyList;
    private CurrencyAdapter currencyAdapter;
    /**
     * Created with the fragment so it exists when initViews hands it to CurrencyAdapter;
     * loadAssets clears it and refills it in place.
     */
    private ArrayList<CoinWalletModel> coinList = new ArrayList<>();

    //跳转登陆
    private Intent loginIntent = null;

    /**
     * Runs on the main thread because of ThreadMode.MAIN; only the text "properpage" triggers a
     * reload, and any other TextHolder is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TextHolder textHolder) {
        if ("properpage".equals(textHolder.getText())){
            loadAssets();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        rootView = inflater.inflate(R.layout.fragment_proper_new, null);
        context = getActivity();
        //注册Eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            // onCreateView can run again for the same instance, while registration lasts until
            // onDestroy. EventBus throws when an already registered subscriber registers again,
            // hence the check.
            EventBus.getDefault().register(this);
        }

        initViews();

        return rootView;
    }

    public void initViews() {
        //设置标题属性
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setFocusable(true);

        //全部币种
        llAllCoinType = (LinearLayout) rootView.findViewById(R.id.ll_all_coin_type);
        llAllCoinType.setOnClickListener(this);

        //可用资产布局隐藏
        eyesToggleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_eyes_concroll);
        eyesToggleLayout.setOnClickListener(this);

        eyesOpenIcon = (ImageView) rootView.findViewById(R.id.iv_eyes_open);
        eyesCloseIcon = (ImageView) rootView.findViewById(R.id.iv_eyes_close);

        tvBtcAssets = (TextView) rootView.findViewById(R.id.tv_eyes_open_one);
        tvCnyAssets = (TextView) rootView.findViewById(R.id.tv_eyes_open_two);


        tvEyesCloseOne = (TextView) rootView.findViewById(R.id.tv_eyes_close_one);
        tvEyesCloseTwo = (TextView) rootView.findViewById(R.id.tv_eyes_close_two);

        rewardList = (RecyclerView) rootView.findViewById(R.id.rl_reward_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The reward list scrolls horizontally; the currency list below uses the default vertical
        // layout.
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        rewardList.setLayoutManager(linearLayoutManager);

        // Constructed with the constant 10; nothing in this class updates the reward adapter
        // afterwards.
        rewardAdapter = new RewardAdapter(getContext(), 10);
        rewardList.setAdapter(rewardAdapter);


        //币种列表
        currencyList= (RecyclerView) rootView.findViewById(R.id.rl_currency_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        currencyList.setLayoutManager(layoutManager);
        currencyAdapter = new CurrencyAdapter(getContext(), coinList);
        currencyList.setAdapter(currencyAdapter);

    }



    //加载资产 url = /app/v1/getUserCapital.shtml
    public void loadAssets() {
        //每次都去清理，再装入

        coinList.clear();

        requestUrl = ServerConfig.getApiUrl("/app/v1/getUserCapital.shtml?%s");
        // An empty parameter map, so the signed request for the getUserCapital path carries no
        // extra parameters.
        params = new TreeMap<>();

        //封装
        final RequestParams request = HttpUtil.buildSignedRequest("/app/v1/getUserCapital", params);

        //请求方法
        x.http().post(request, new Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                // Returning false tells xUtils not to accept a cached body, so the result comes
                // from the network call.
                return false;
            }

            //处理
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("NewProperFragment", "onSuccess: " + request.toString());
                    Log.e("NewProperFragment", "结果: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 200 touches the views. The nested data object supplies the three
                    // totals, and optString's "0" default keeps a missing total at zero.
                    if (jsonObject.getInt("code") == 200) {
                        cnyAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("cnyAssets", "0"));
                        btcAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("btcAssets", "0"));
                        usdAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("usdAssets", "0"));

                        // vwallet is required: if it is absent, getJSONArray throws, the catch
                        // below logs it, and the totals parsed above are never displayed.
                        JSONArray data = jsonObject.getJSONObject("data").getJSONArray("vwallet");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject coinMsg = data.getJSONObject(i);
                            CoinWalletModel coinWalletModel = new CoinWalletModel();
                            // Missing fields fall back to 0, empty strings or "0" amounts;
                            // isWithdraw defaults to true while isRecharge defaults to false.
                            coinWalletModel.setId(coinMsg.optInt("fid", 0));
                            coinWalletModel.setLogo(coinMsg.optString("flogo", ""));
                            coinWalletModel.setFrozen(new BigDecimal(coinMsg.optString("ffrozen", "0")));
                            coinWalletModel.setRealName(coinMsg.optString("frealname", ""));
                            coinWalletModel.setFirstTradeId(coinMsg.optInt("firstTradeId", 0));
                            coinWalletModel.setFirstType(coinMsg.optInt("firstType", 0));
                            coinWalletModel.setCoinId(coinMsg.optInt("fcoinid", 0));
                            coinWalletModel.setCoinName(coinMsg.optString("fcoinName", ""));
                            coinWalletModel.setShortName(coinMsg.optString("fshortname", ""));
                            coinWalletModel.setBorrow(new BigDecimal(coinMsg.optString("fborrow", "0")));
                            coinWalletModel.setTotal(new BigDecimal(coinMsg.optString("ftotal", "0")));
                            coinWalletModel.setUpdateTime(coinMsg.optString("fupdatetime", ""));
                            coinWalletModel.setWithdraw(coinMsg.optBoolean("isWithdraw", true));
                            coinWalletModel.setRecharge(coinMsg.optBoolean("isRecharge", false));
                            coinWalletModel.setLoginName(coinMsg.optString("floginname", ""));
                            coinWalletModel.setNickname(coinMsg.optString("fnickname", ""));

                            coinWalletModel.setCnyAsset(new BigDecimal(coinMsg.optString("cnyAsset", "0")));

                            coinList.add(coinWalletModel);
                        }
                        // DOWN truncates rather than rounds, so 1234.567 shows as 1234.56 CNY.
                        tvCnyAssets.setText(cnyAssets.setScale(2, RoundingMode.DOWN) + " CNY");
                        // A zero BigDecimal set to scale 8 would print as 0E-8, so zero gets a
                        // fixed string. Other values are truncated to 8 places, for example
                        // 0.123456789 becomes 0.12345678 BTC.
                        if (btcAssets.doubleValue() == 0.00000000) {
                            tvBtcAssets.setText("0.00000000 BTC");
                        } else {
                            tvBtcAssets.setText(btcAssets.setScale(8, RoundingMode.DOWN) + " BTC");
                        }
                        Log.e("NewProperFragment", "钱包长度: "+coinList.size() );
                        // A single refresh after the loop, once every wallet has been appended.
                        currencyAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getInt("code") == 401 || jsonObject.getInt("code") == 402) {
                        Log.e("NewProperFragment", "getlist: " + result);
                        // Codes 401 and 402 clear the session and open LoginActivity for a result
                        // with request code 10005, without showing a toast.
                        UserSession.getInstance().reset();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        // Any other code is only logged, and the text views keep their previous
                        // values.
                        Log.e("NewProperFragment", "getlist: " + result);
                    }
                } catch (JSONException e) {
                    // On a JSON failure the total text views keep their old values.
                    e.printStackTrace();
                    Log.e("NewProperFragment", "getlist: " + e.toString());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, with no message shown to the user.
                Log.e("NewProperFragment", "getlist: "+"资产首页网络错误" + ex.toString());
            }


        });

    }


    /**
     * The two ids are tested separately, and a click matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        //全部币种点击事件
        if (v.getId() == R.id.ll_all_coin_type) {
            // Opens the all-coins screen with a plain start; no result is expected back.
            Intent coinTypeIntent = new Intent(getContext(), All_Coin_Type_Activity.class);
            startActivity(coinTypeIntent);
        }

        //可用资产是否隐藏事件
        if (v.getId() == R.id.rl_eyes_concroll) {

//            检测隐藏状态，如果隐藏，则睁眼显示，闭眼图标消失，如果显示，则相反
            if (eyesHidden) {
                // eyesHidden true means the totals are hidden now, so this branch shows the amount
                // views and open-eye icon and hides the placeholders. The flag flips after either
                // branch.
                eyesOpenIcon.setVisibility(View.VISIBLE);
                eyesCloseIcon.setVisibility(View.GONE);
                tvEyesCloseTwo.setVisibility(View.GONE);
                tvEyesCloseOne.setVisibility(View.GONE);
                tvBtcAssets.setVisibility(View.VISIBLE);
                tvCnyAssets.setVisibility(View.VISIBLE);

            } else {
                eyesOpenIcon.setVisibility(View.GONE);
                eyesCloseIcon.setVisibility(View.VISIBLE);
                tvEyesCloseTwo.setVisibility(View.VISIBLE);
                tvEyesCloseOne.setVisibility(View.VISIBLE);
                tvBtcAssets.setVisibility(View.GONE);
                tvCnyAssets.setVisibility(View.GONE);
            }
            //切换状态
            eyesHidden = !eyesHidden;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this the fragment receives no more
        // TextHolder events.
        EventBus.getDefault().unregister(this);
    }
}
