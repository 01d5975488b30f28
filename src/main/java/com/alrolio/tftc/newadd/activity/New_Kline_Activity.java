/*
 * Shows a market screen with a candlestick chart, two depth curves, a depth table and a trade
 * list. onCreate styles the title bar and calls initViews, which loads local candle data into the
 * KLineView, wires the tabs that switch between the depth and trade panels, attaches adapters to
 * depthList and tradeList, configures both curve charts and then calls loadMarket. loadMarket
 * posts a signed request. On a 200 response it fills depthList and tradeList, pushes up to ten buy
 * and ten sell amounts into the two curve charts and notifies both adapters. The adapters hold the
 * same list instances that loadMarket changes in place, and the fields are never reassigned to new
 * lists.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.adapter.KLineDepthAdapter;
import com.alrolio.tftc.newadd.adapter.KLineDoneAdapter;
import com.alrolio.tftc.newadd.fragment.Kline_first_fragment;
import com.alrolio.tftc.newadd.fragment.Kline_second_fragment;
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.newadd.model.DepthItem2;
import com.alrolio.tftc.newadd.model.KLineDoneModel;
import com.alrolio.tftc.newadd.utils.CurveChart;
import com.alrolio.tftc.newadd.utils.CurveChart_two;
import com.alrolio.tftc.newadd.utils.KlineDataLoader;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.vinsonguo.klinelib.chart.KLineView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class New_Kline_Activity extends BaseActivity {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private Kline_first_fragment firstFragment;
    private Kline_second_fragment secondFragment;
    private RecyclerView depthRecycler;
    private RecyclerView tradeRecycler;
    private KLineView klineView;
    private CurveChart curveChart;
    private LinearLayout depthLayout;
    private LinearLayout tradeLayout;
    private String marketUrl;
    private ArrayList<DepthItem> buyItems=new ArrayList<>();
    private ArrayList<DepthItem> sellItems=new ArrayList<>();
    /**
     * Rows of the depth table, where row i holds the i-th buy level and the i-th sell level;
     * filled by loadMarket and shown by depthAdapter.
     */
    private ArrayList<DepthItem2> depthList = new ArrayList<>();
    private KLineDepthAdapter depthAdapter;
    private KLineDoneAdapter tradeAdapter;
    /**
     * Trades from successful loadMarket responses, appended in response order and shown by
     * tradeAdapter.
     */
    private ArrayList<KLineDoneModel> tradeList = new ArrayList<>();
    private SortedMap<String, String> signedParams;
    private CurveChart_two curveChartTwo;

    private void initViews() {
        klineView = (KLineView) findViewById(R.id.kline);
        klineView.setDateFormat("yyyy-MM-dd");
        showKlineVolume();
        // Candle data comes from KlineDataLoader with argument 7, not from the network; the market
        // request below feeds only the depth and trade views.
        List<com.vinsonguo.klinelib.model.HisData> list = KlineDataLoader.loadKline(this, 7);
        klineView.initData(list);
        klineView.setLimitLine();

        depthLayout = (LinearLayout) findViewById(R.id.ll_first);
        tradeLayout = (LinearLayout) findViewById(R.id.ll_second);
        // The depth panel starts visible and the trade panel hidden to match the first tab, which
        // TabLayout selects on add; the listener is set after the tabs are added, so it does not
        // fire for that initial selection.
        depthLayout.setVisibility(View.VISIBLE);
        tradeLayout.setVisibility(View.GONE);
        firstFragment = new Kline_first_fragment();
        secondFragment = new Kline_second_fragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_depth)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_transcation)));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their label text, not their position; a tab whose text
                // matches neither string leaves both panels as they are.
                if (tab.getText().equals(getResources().getString(R.string.text_depth))) {
                    depthLayout.setVisibility(View.VISIBLE);
                    tradeLayout.setVisibility(View.GONE);
                }
                if (tab.getText().equals(getResources().getString(R.string.text_transcation))) {
                    depthLayout.setVisibility(View.GONE);
                    tradeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        depthRecycler=(RecyclerView) findViewById(R.id.rl_depth);
        depthRecycler.setLayoutManager(new LinearLayoutManager(this));
        // depthAdapter is given depthList itself, so the table refreshes through in-place list
        // changes followed by notifyDataSetChanged.
        depthAdapter=new KLineDepthAdapter(depthList,this);
        depthRecycler.setAdapter(depthAdapter);


        tradeRecycler=(RecyclerView) findViewById(R.id.rl_kline_done);
        // This layout manager reports vertical scrolling as always available for the trade list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        tradeRecycler.setLayoutManager(linearLayoutManager);
        tradeAdapter=new KLineDoneAdapter(tradeList,this);
        tradeRecycler.setAdapter(tradeAdapter);

        curveChart = (CurveChart) findViewById(R.id.lineChart);
        curveChartTwo = (CurveChart_two) findViewById(R.id.lineChart_left);

        // Both charts are configured before loadMarket runs, so their settings are in place when
        // the response delivers values.
        setupCurveChart(curveChart);
        setupCurveChartTwo(curveChartTwo);
        loadMarket("23", curveChart, curveChartTwo);
    }

    /**
     * Configures the buy-side chart with zero padding, radius 1, a 0 to 0.10 range passed as
     * constants, line width 3 and the accent color.
     */
    public void setupCurveChart(CurveChart curveChart) {
        curveChart.setBrokenLineLTRB(0, 0, 0, 0);
        curveChart.setRadius(1);
        curveChart.setCircleWidth(1);
        curveChart.setMaxVlaue(0.10f);
        curveChart.setMinValue(0f);
        curveChart.setBrokenLineWidth(3);
        curveChart.setBrokenLineColor(R.color.colorAccent);
    }

    /**
     * Configures the sell-side chart with the same settings as setupCurveChart, except radius 0;
     * loadMarket does not change the range passed here.
     */
    public void setupCurveChartTwo(CurveChart_two curveChartTwo) {
        curveChartTwo.setBrokenLineLTRB(0, 0, 0, 0);
        curveChartTwo.setRadius(0);
        curveChartTwo.setCircleWidth(1);
        curveChartTwo.setMaxVlaue(0.10f);
        curveChartTwo.setMinValue(0f);
        curveChartTwo.setBrokenLineWidth(3);
        curveChartTwo.setBrokenLineColor(R.color.colorAccent);
    }

    /**
     * Requests market data for symbol and fills the depth rows, the trades and both curves on
     * success. depthList is cleared first, so row indexes in the handler start at 0 and sell rows
     * line up with the buy rows of this response. The buysellcount of 10 matches the length of the
     * curve arrays.
     */
    public void loadMarket(String symbol, final CurveChart curveChart, final CurveChart_two curveChartTwo){

        marketUrl = ServerConfig.getApiUrl("/app/v1/getMarket");
        depthList.clear();
        signedParams = new TreeMap<>();
        // The MD5 signature is built from the session token, the user ID and a new sorted map; the
        // same token is also sent as api_key.
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), signedParams, "MD5");
        final RequestParams request = new RequestParams(marketUrl);
        request.addBodyParameter("sign",sign);
        request.addBodyParameter("api_key",UserSession.getInstance().getToken());
        request.addBodyParameter("symbol", symbol);
        request.addBodyParameter("buysellcount","10");
        request.addBodyParameter("successcount","20");

        x.http().post(request, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("New_Kline_Activity", "错误返回码: " + "网络错误" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("New_Kline_Activity", "onSuccess: "+ request.toString());

                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code==200){
                        // There are ten slots per curve, one for each requested level. Levels past
                        // the tenth are not charted, and when there are fewer levels the remaining
                        // slots stay 0. Example: 3 buys with amounts 0.02, 0.05 and 0.01 give
                        // [0.02, 0.05, 0.01, 0, 0, 0, 0, 0, 0, 0].
                        float arr[]=new float[10];
                        float arrTwo[]=new float[10];
                        JSONObject data = res.getJSONObject("data");
                        JSONArray buys = data.getJSONArray("buys"); // buy
                        JSONArray sells = data.getJSONArray("sells");//sell

                        JSONArray trades = data.getJSONArray("trades");//done

                        // Each buy level becomes a new row with a 1-based index; a missing amount
                        // or price defaults to the string 0.
                        for (int i=0;i<buys.length();i++){
                            JSONObject object = buys.getJSONObject(i);
                            DepthItem2 model = new DepthItem2();
                            model.setBuyAmount(object.optString("amount", "0"));
                            model.setBuyPrice(object.optString("price", "0"));
                            model.setBuyIndex(String.valueOf(i+1));
                            depthList.add(model);
                            if (i < arr.length) {
                                arr[i]=parseAmount(model.getBuyAmount());
                            }
                        }

                        for (int i=0;i<sells.length();i++){

                            JSONObject object = sells.getJSONObject(i);
                            // sell rows reuse the buy row at the same index when there is one
                            DepthItem2 model = i < depthList.size() ? depthList.get(i) : null;
                            // When there are more sells than buys, the extra sells get rows with
                            // no buy fields. For example, 8 buys and 10 sells give 10 rows, and
                            // rows 9 and 10 hold sells only. When there are fewer sells, the
                            // trailing rows keep only buy data.
                            if (model==null){
                                model=new DepthItem2();
                                depthList.add(model);
                            }
                            model.setSellAmount(object.optString("amount","0"));
                            model.setSellPrice(object.optString("price","0"));
                            model.setSellIndex(String.valueOf(i+1));
                            if (i < arrTwo.length) {
                                arrTwo[i]=parseAmount(model.getSellAmount());
                            }
                        }

                        // Each trade keeps id, amount, price, time, en_type and type, defaulting
                        // to 0 or an empty string when a key is absent.
                        for (int i=0;i<trades.length();i++){

                            JSONObject object = trades.getJSONObject(i);
                            KLineDoneModel model=new KLineDoneModel();
                            model.setId(object.optInt("id",0));
                            model.setAmount(object.optString("amount","0"));
                            model.setPrice(object.optString("price","0"));
                            model.setTime(object.optString("time",""));
                            model.setEnType(object.optString("en_type",""));
                           model.setType(object.optString("type",""));
                            tradeList.add(model);
                        }

                        // Curves and adapters are updated only after all three arrays parse. A
                        // JSONException partway through, such as a missing buys key, skips these
                        // updates, but rows added before the failure stay in the lists.
                        curveChart.setValue(arr);
                        curveChartTwo.setValue(arrTwo);

                        depthAdapter.notifyDataSetChanged();
                        tradeAdapter.notifyDataSetChanged();

                    }else {
                        Log.e("New_Kline_Activity", "getlist: "+response );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("New_Kline_Activity", "getlist: "+e.toString() );
                }
            }
        });
    }

    /**
     * Converts an amount string to a float and turns unparseable or null input into 0, so one bad
     * level cannot abort the response; "0.05" gives 0.05f and "abc" gives 0f.
     */
    private static float parseAmount(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    /**
     * Queues showVolume on the view's message queue instead of calling it directly, so it runs
     * after initViews returns, once initData and setLimitLine have been applied.
     */
    private void showKlineVolume() {
        klineView.post(new Runnable() {
            @Override
            public void run() {
                klineView.showVolume();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__kline);
        setContainerBackground(R.color.kline_color);
        setTitleTextColor(R.color.white);
        setLogoResource(R.mipmap.back);
        setTitle("ETH/BTC");
        // Runs after setContentView, since initViews looks up every view by ID in this layout.
        initViews();

    }
}
