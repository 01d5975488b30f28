/*
 * Shows one coin's price chart and market summary, and keeps both current by polling while the
 * screen is in the foreground. onResume starts a one-second Timer whose task only posts a message.
 * ActivityHandler runs that message on the main thread and calls reloadData, which fires the
 * market-summary and candle requests and posts a sticky TradeEvent. The summary callback fills the
 * header texts and the collect icon. The candle callback parses rows into KLineEntity objects and
 * replaces the chart's whole data set. onPause stops the Timer, and so does a 401 on the candle
 * request; a successful login result restarts it.
 */
package com.alrolio.tftc.newadd.activity.kline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.activity.kline.adapter.TabPagerAdapter;
import com.alrolio.tftc.newadd.activity.kline.fragment.DepthFragment;
import com.alrolio.tftc.newadd.activity.kline.fragment.TransactionFragment;
import com.alrolio.tftc.newadd.activity.kline.widget.DepthViewPager;
import com.alrolio.tftc.newadd.activity.kline.widget.KLineMenuView;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.github.fujianlian.klinechart.KLineChartAdapter;
import com.github.fujianlian.klinechart.KLineChartView;
import com.github.fujianlian.klinechart.KLineEntity;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class KLineActivity extends BaseActivity implements View.OnClickListener {
    private KLineChartView chartView;
    private KLineChartAdapter chartAdapter;
    private KLineMenuView menuView;

    private TextView closeText;
    private TextView cnyText;
    private TextView ratioText;
    private TextView highText;
    private TextView lowText;
    private TextView volumeText;

    private Button buyButton;
    private Button sellButton;

    /**
     * Index into both periodLabels and periodSeconds, so the two lists must keep the same length
     * and order; the tab at position 2, for example, sends step 900.
     */
    private int periodIndex = 0;
    private List<String> periodLabels = Arrays.asList("1分", "5分", "15分", "30分", "1小时", "日线", "周线");
    private List<String> periodSeconds = Arrays.asList("60", "300", "900", "1800", "3600", "86400", "604800");

    /**
     * Created during construction, which happens on the main thread, so it binds to the main
     * looper and timer ticks reach the UI thread through it.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Both are null whenever polling is stopped. stopRefresh clears them because a cancelled
     * Timer, or a TimerTask that was already scheduled, cannot be scheduled again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * Read from the "coinid" extra, or -1 when it is absent. It picks the matching row from the
     * market list and is sent as symbol or trade id in requests.
     */
    private int coinId;
    private String coinName;
    /**
     * Set from the server's "isSelf" value on every summary refresh; it decides both the icon and
     * the type that toggleCollect sends.
     */
    private int collectFlag;

    private int dataSize = 100;

    private List<String> tabTitles = Arrays.asList("深度", "成交");
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private DepthViewPager klineViewPager;

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_trade_collect)
    ImageView iv_trade_collect;
    @BindView(R.id.tv_trade_name)
    TextView tv_trade_name;
    @BindView(R.id.rl_title)
    RelativeLayout rl_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kline_newest;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ImmersionBar.with(this).statusBarColor(R.color.main_title_color).init();
        ImmersionBar.setTitleBar(this, rl_title);
        coinId = getIntent().getIntExtra("coinid", -1);
        coinName = getIntent().getStringExtra("name");
        tv_trade_name.setText(coinName);
        initViews();
    }

    private void initViews() {
        iv_back.setOnClickListener(this);
        iv_trade_collect.setOnClickListener(this);
        tv_trade_name.setOnClickListener(this);
        menuView = findViewById(R.id.tab_kline);
        menuView.setData(periodLabels);
        // Picking a period only changes periodIndex and reloads the candles; later timer ticks
        // also use the new step.
        menuView.setOnTabSelectListener(new KLineMenuView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                periodIndex = position;
                chartView.setMainDrawLine(true);
                loadKLine();
            }
        });

        initChart();

        closeText = (TextView) findViewById(R.id.tv_close);
        cnyText = (TextView) findViewById(R.id.tv_cny);
        ratioText = (TextView) findViewById(R.id.tv_ratio);
        highText = (TextView) findViewById(R.id.tv_high);
        lowText = (TextView) findViewById(R.id.tv_low);
        volumeText = (TextView) findViewById(R.id.tv_24hour);
        buyButton = (Button) findViewById(R.id.btn_buy);
        sellButton = (Button) findViewById(R.id.btn_sell);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tl_kline);
        klineViewPager = (DepthViewPager) findViewById(R.id.vp_kline);
        fragments = new ArrayList<Fragment>();
        fragments.add(new DepthFragment());
        fragments.add(new TransactionFragment());
        // The tabs take their titles from tabTitles by position, so its order must match the
        // fragments list: depth first, then transactions.
        klineViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), context, fragments, tabTitles));
        tabLayout.setupWithViewPager(klineViewPager);

    }

    /**
     * Requests the whole market list with no parameters and updates the header only from the row
     * whose coinid equals coinId. Other rows are skipped, and when no row matches, nothing
     * changes.
     */
    private void loadIndexMarket() {
        SortedMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post("/app/v1/getIndexMarket", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                List<Map<String, Object>> dataList = new ArrayList<>();
                dataList.addAll((Collection) data.get("data"));

                for (Map<String, Object> map : dataList) {
                    if (coinId == Integer.valueOf(MapUtil.getStringOrEmpty(map, "coinid"))) {
                        BigDecimal ratio = new BigDecimal(MapUtil.getStringOrDefault(map, "rose", "0"));
                        // HALF_DOWN rounds an exact tie toward zero: a rose of 1.235 shows as
                        // 1.23%, while 1.2351 shows as 1.24%.
                        ratio = ratio.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        BigDecimal close = new BigDecimal(MapUtil.getStringOrDefault(map, "price", "0"));


                        // cnyDigit (default 2) sets the decimal places for price, high and low;
                        // with cnyDigit 4, a price of 0.123456 shows as 0.1235.
                        closeText.setText("" + close.setScale(Integer.valueOf(MapUtil.getStringOrDefault(map, "cnyDigit", "2")), BigDecimal.ROUND_HALF_DOWN));
                        ratioText.setText(ratio.toPlainString() + "%");
                        // Falling prices are shown in green, rising or unchanged in red
                        if (ratio.compareTo(BigDecimal.ZERO) < 0) {
                            closeText.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                            ratioText.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
                        } else {
                            closeText.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                            ratioText.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
                        }

                        // The CNY estimate is price times priceCNY, truncated rather than rounded:
                        // 2.5 × 7.1039 = 17.75975, shown as ≈17.75 CNY.
                        BigDecimal cny = close.multiply(new BigDecimal(MapUtil.getStringOrEmpty(map, "priceCNY")));
                        cnyText.setText("≈" + cny.setScale(2, BigDecimal.ROUND_DOWN) + " CNY");

                        BigDecimal high = new BigDecimal(MapUtil.getStringOrEmpty(map, "high"));
                        highText.setText("" + high.setScale(Integer.valueOf(MapUtil.getStringOrDefault(map, "cnyDigit", "2")), BigDecimal.ROUND_HALF_DOWN));
                        BigDecimal low = new BigDecimal(MapUtil.getStringOrEmpty(map, "low"));
                        lowText.setText("" + low.setScale(Integer.valueOf(MapUtil.getStringOrDefault(map, "cnyDigit", "2")), BigDecimal.ROUND_HALF_DOWN));

                        volumeText.setText(MapUtil.getStringOrEmpty(map, "total"));

                        // The icon is reset on every poll, so it follows the server's value after
                        // each refresh, not only after toggleCollect.
                        collectFlag = Integer.valueOf(MapUtil.getStringOrDefault(map, "isSelf", "0"));
                        if (collectFlag == 1) {
                            iv_trade_collect.setImageResource(R.mipmap.img_trade_collected);
                        } else {
                            iv_trade_collect.setImageResource(R.mipmap.img_trade_collect);
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initChart() {
        chartAdapter = new KLineChartAdapter();
        chartView = (KLineChartView) findViewById(R.id.kLineChartView);
        chartView.setAdapter(chartAdapter);
        chartView.setDateTimeFormatter(new com.github.fujianlian.klinechart.formatter.DateFormatter());
        chartView.setGridRows(4);
        chartView.setGridColumns(4);

        chartView.setSelectedYLineColor(getResources().getColor(R.color.chart_sel_y_color));
        chartView.setSelectedYLineWidth(getResources().getDimension(R.dimen.dp_6));
    }

    /**
     * Fetches candles for the selected period and coin. The response's "data" entry is a JSON
     * string rather than a parsed array, so it is parsed here.
     */
    private void loadKLine() {
        chartView.setMainDrawLine(false);
        SortedMap<String, String> params = new TreeMap<>();
        params.put("step", periodSeconds.get(periodIndex));
        params.put("symbol", "" + coinId);
        HttpRequestHelper.post("/app/v1/getKLine", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // End the chart's refresh state and stop polling so the 401 is not repeated every
                // second. Then open login with request code 10005, which onActivityResult uses to
                // resume polling.
                chartView.refreshEnd();
                stopRefresh();
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String msg) {
                chartView.refreshEnd();
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    String kLineStr = (String) data.get("data");
                    JSONArray jsonArray = new JSONArray(kLineStr);
                    List<KLineEntity> dataList = new ArrayList<>();
                    // Each row: time, then five numeric values of the candle
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray tmpArray = jsonArray.getJSONArray(i);
                        KLineEntity k = new KLineEntity();
                        // Column 0 is the time, turned into the chart's date label. Columns 1 to 5
                        // are read as open, high, low, close and volume, each through its string
                        // form so both numeric and quoted values parse.
                        k.Date = DateUtil.formatShortTime("" + tmpArray.get(0));
                        k.Open = Float.valueOf(tmpArray.get(1).toString());
                        k.High = Float.valueOf(tmpArray.get(2).toString());
                        k.Low = Float.valueOf(tmpArray.get(3).toString());
                        k.Close = Float.valueOf(tmpArray.get(4).toString());
                        k.Volume = Float.valueOf(tmpArray.get(5).toString());
                        dataList.add(k);
                    }
                    // Reached only when every row parses; on a JSONException the chart keeps its
                    // previous data and the refresh state is not ended.
                    applyKLineData(dataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Posts a refresh message to the handler once a second
    private void startRefresh() {
        // A non-null task means polling is already running. Returning here keeps onResume and a
        // login result from scheduling the task a second time, which would throw.
        if (refreshTask != null) {
            return;
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it only hands message 1 to the
                    // handler instead of touching views or starting requests itself.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (refreshTimer != null) {
            // A zero delay gives one immediate tick, so data appears as soon as the screen
            // resumes; further ticks follow every 1000 ms.
            refreshTimer.schedule(refreshTask, 0, 1000);
        }
    }

    /**
     * Does nothing when polling is already stopped. Cancelling discards future runs, but a tick
     * message already queued on the handler still runs once.
     */
    private void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login opened by the candle 401 path restarts polling;
        // other results, including code 201 from the quotes screen, are not handled here.
        if (requestCode == 10005 && resultCode == RESULT_OK) {
            startRefresh();
        }
    }

    /**
     * Replaces rather than appends: each tick clears the adapter and adds the full fetched series,
     * so the chart always mirrors the latest response. The loading indicator is shown only while
     * the chart is still empty, which is the first load.
     */
    private void applyKLineData(List<KLineEntity> list) {
        if (chartAdapter.getCount() == 0) {
            chartView.justShowLoading();
        }
        chartAdapter.clearData();
        chartAdapter.addFooterData(list);
        chartView.refreshEnd();
    }

    /**
     * One refresh cycle. The two requests are independent, so their callbacks may arrive in either
     * order.
     */
    private void reloadData() {
        loadIndexMarket();
        loadKLine();
    }

    /**
     * Sends type 1 when the coin is currently collected and 0 otherwise. collectFlag and the icon
     * change only in the success callback, after the server answers.
     */
    private void toggleCollect() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("tradeid", "" + coinId);
        params.put("type", collectFlag == 1 ? "1" : "0");
        HttpRequestHelper.post("/app/v2/coin/addself", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                if (collectFlag == 1) {
                    collectFlag = 0;
                    iv_trade_collect.setImageResource(R.mipmap.img_trade_collect);
                    ToastUtil.show(context, "取消收藏成功");
                } else {
                    collectFlag = 1;
                    iv_trade_collect.setImageResource(R.mipmap.img_trade_collected);
                    ToastUtil.show(context, "收藏成功");
                }
                // Broadcasts the new state as an "addSelf" event to any EventBus subscriber, with
                // isSelect carrying the flag after it was flipped.
                EventMessage eventMessage = new EventMessage();
                Map<String, String> map = new HashMap<>();
                map.put("tradeId", "" + coinId);
                map.put("isSelect", "" + collectFlag);
                eventMessage.setType("addSelf");
                eventMessage.setData(map);
                EventBus.getDefault().post(eventMessage);
            }
        });
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        super.onEvent(eventMessage);
        // A kLineFinish event closes this screen.
        if (eventMessage.getType().equals("kLineFinish")) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground and restarts in onResume, so no
        // ticks run while it is paused.
        stopRefresh();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startRefresh();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_trade_collect:
                toggleCollect();
                break;
            case R.id.tv_trade_name:
                intent = new Intent(context, QuotesDetailActivity.class);
                intent.putExtra("type", "kline");
                startActivityForResult(intent, 201);
                break;
            // Buy and sell open the same main screen with flag 3 and the coin's id and name; they
            // differ only in type, 0 for buy and 1 for sell.
            case R.id.btn_buy:
                intent = new Intent(KLineActivity.this, TftcMainActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("type", 0);
                intent.putExtra("trade_id", coinId);
                intent.putExtra("title", coinName);
                startActivity(intent);
                break;
            case R.id.btn_sell:
                intent = new Intent(KLineActivity.this, TftcMainActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("type", 1);
                intent.putExtra("trade_id", coinId);
                intent.putExtra("title", coinName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Holds the activity only weakly, so queued tick messages do not keep a finished activity
     * alive; a message that arrives after the activity is collected is dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KLineActivity activity = (KLineActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Reload market and chart data, then ask the depth view to refresh
                    activity.reloadData();
                    TradeEvent event = new TradeEvent();
                    event.setType("kLineDepth");
                    event.setCoinId("" + activity.coinId);
                    event.setName(activity.coinName);
                    // Sticky, so a subscriber that registers later still receives the most recent
                    // kLineDepth event with this coin's id and name.
                    EventBus.getDefault().postSticky(event);
                    break;
            }
        }
    }
}
