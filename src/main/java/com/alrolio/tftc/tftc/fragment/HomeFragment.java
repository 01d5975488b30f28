/*
 * Builds the home tab: an image carousel, a vertical notice ticker, a paged strip of featured
 * markets with a matching indicator row, and three market lists that the user switches between.
 * initData wires the views and adapters first and then calls loadAllData, which fetches the
 * banners, runs three notice requests one after another, and starts two timers. Timer tasks do not
 * touch views; they post message 0 or 1 to FragmentHandler, which calls the loaders (featured
 * strip every 3 s, the three lists every 10 s). Each loader clears and refills a list field that
 * an adapter displays, then notifies that adapter. The timers stop in onDestroyView or when one of
 * their requests fails.
 */
package com.alrolio.tftc.tftc.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.hallcoin.adapter.BannerAdapter;
import com.alrolio.tftc.newadd.adapter.IndexMarketRecyclerAdapter;
import com.alrolio.tftc.newadd.activity.NoticeDetailActivity;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.newadd.model.BannerModel;
import com.alrolio.tftc.newadd.model.NoticeModel;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.adapter.BigGainPagerAdapter;
import com.alrolio.tftc.tftc.adapter.IndicatorAdapter;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.taobao.library.VerticalBannerView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.scrollview)
    NestedScrollView scrollview;

    @BindView(R.id.tv_first_gain)
    TextView tv_first_gain;
    @BindView(R.id.tv_second_self)
    TextView tv_second_self;
    @BindView(R.id.tv_new_gain)
    TextView tv_new_gain;
    @BindView(R.id.rl_gain)
    RecyclerView rl_gain;
    @BindView(R.id.rl_self)
    RecyclerView rl_self;
    @BindView(R.id.rl_new_gain)
    RecyclerView rl_new_gain;
    @BindView(R.id.tv_check_all)
    TextView tv_check_all;
    @BindView(R.id.tv_quotes_details)
    TextView tv_quotes_details;

    /**
     * Gain, self and newGain adapters display gainMarkets, selfMarkets and newMarkets; the loaders
     * refill those same list objects in place and then call notifyDataSetChanged, so replacing a
     * list field would break that pairing.
     */
    private IndexMarketRecyclerAdapter gainAdapter;
    private IndexMarketRecyclerAdapter selfAdapter;
    private IndexMarketRecyclerAdapter newGainAdapter;

    @BindView(R.id.vp_big_gain)
    ViewPager vp_big_gain;
    @BindView(R.id.rl_big_gain)
    RecyclerView rl_big_gain;
    /**
     * pagerAdapter and marketAdapter are both built on pagerMarkets, so one refresh in
     * loadIndexMarkets feeds both the pager and its indicator row.
     */
    private BigGainPagerAdapter pagerAdapter;
    private IndicatorAdapter marketAdapter;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.home_banner)
    BGABanner home_banner;
    /**
     * banners and bannerUrls are filled in parallel by loadBanners, so index i in the carousel
     * maps to banners.get(i) when a slide is clicked.
     */
    private ArrayList<BannerModel> banners = new ArrayList<>();
    private List<String> bannerUrls = new ArrayList<>();

    @BindView(R.id.vertical_banner)
    VerticalBannerView vertical_banner;
    private BannerAdapter noticeAdapter;
    /**
     * Collects notices from three successive requests; only the first request clears it, and the
     * second and third append to it.
     */
    private ArrayList<NoticeModel> notices = new ArrayList<>();

    private ArrayList<Index_Market> gainMarkets = new ArrayList<>();
    private ArrayList<Index_Market> selfMarkets = new ArrayList<>();
    private ArrayList<Index_Market> newMarkets = new ArrayList<>();
    private ArrayList<Integer> tabIds = new ArrayList<>();
    private ArrayList<Index_Market> pagerMarkets = new ArrayList<>();

    /**
     * Set to false only after a non-empty gain list has been posted as an event, so the event
     * fires once per fragment instance. If the first responses are empty, the next refresh tries
     * again.
     */
    private boolean firstLoad = true;


    /**
     * The horizontal indicator row and the pager read the same pagerMarkets list. Selecting a page
     * forwards its index to the indicator adapter so the highlighted entry follows the swipe.
     */
    private void setupBigGain() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rl_big_gain.setLayoutManager(layoutManager);
        marketAdapter = new IndicatorAdapter(getContext(), pagerMarkets);
        rl_big_gain.setAdapter(marketAdapter);
        pagerAdapter = new BigGainPagerAdapter(pagerMarkets, context);
        vp_big_gain.setAdapter(pagerAdapter);
        vp_big_gain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                marketAdapter.setSelectedPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupScrollTitle() {
        // One-element array so the lambdas below can write and read the banner height, which is
        // only known after layout. Until the posted runnable runs it stays 0.
        int[] mHomeHeadHeight = new int[1];
        ImmersionBar.setTitleBar(this, tv_title);
        // post defers reading the height until the banner has been laid out; reading it directly
        // here would give 0.
        home_banner.post(() -> mHomeHeadHeight[0] = home_banner.getHeight());

        // View.setOnScrollChangeListener exists only from API 23. Below that the title bar stays
        // in whatever state the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fade the title bar in while the banner scrolls out of view
            scrollview.setOnScrollChangeListener((View.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY > 0) {
                    tv_title.setVisibility(View.VISIBLE);
                    // With height 0 (not yet measured) and scrollY > 0 this test is false, so the
                    // else branch sets full opacity and the division is never reached with a zero
                    // divisor. Example: height 600, scrollY 300 gives 255*300/600 = 127 after
                    // integer division.
                    if (scrollY < mHomeHeadHeight[0]) {
                        tv_title.getBackground().setAlpha(255 * scrollY / mHomeHeadHeight[0]);
                    } else {
                        tv_title.getBackground().setAlpha(255);
                    }
                } else {
                    tv_title.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The banner timer's first run fires immediately (delay 0), so the featured strip loads
     * without waiting a period. The notice chain runs independently of both timers.
     */
    private void loadAllData() {
        loadBanners();
        loadNoticesFirst();
        startBannerTimer();
        startMarketTimer();
    }

    /**
     * The timers refresh this tab's views, so they stop with them.
     */
    @Override
    public void onDestroyView() {
        stopBannerTimer();
        stopMarketTimer();
        super.onDestroyView();
    }

    /**
     * Timers and tasks are kept so the stop methods can cancel them. A cancelled Timer or
     * TimerTask cannot be scheduled again, so each is set to null and rebuilt on the next start.
     */
    private Timer bannerTimer;
    private TimerTask bannerTask;
    private Timer marketTimer;
    private TimerTask marketTask;

    /**
     * Stops any previous timer first so repeated calls never leave two timers posting the same
     * message. Period 1*1000*3 = 3000 ms.
     */
    private void startBannerTimer() {
        stopBannerTimer();
        if (bannerTimer == null) {
            bannerTimer = new Timer();
        }
        if (bannerTask == null) {
            // Runs on the Timer's background thread, so it only posts message 0; the handler
            // performs the request and the view updates.
            bannerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    messageHandler.sendMessage(message);
                }
            };
        }
        // Always true after the lines above; schedule throws IllegalStateException if given a
        // cancelled task, which the stop-then-recreate order prevents.
        if (bannerTimer != null) {
            bannerTimer.schedule(bannerTask, 0L, 1 * 1000 * 3);
        }
    }

    /**
     * Cancelling the Timer drops its queued runs, and cancelling the task stops a pending
     * execution. Nulling both makes the start methods build fresh objects and makes repeated stop
     * calls harmless.
     */
    private void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    /**
     * Same pattern as startBannerTimer, with message 1 and a period of 1*1000*10 = 10000 ms. One
     * message refreshes all three market lists.
     */
    private void startMarketTimer() {
        stopMarketTimer();
        if (marketTimer == null) {
            marketTimer = new Timer();
        }
        if (marketTask == null) {
            marketTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }
            };
        }
        if (marketTimer != null) {
            marketTimer.schedule(marketTask, 0L, 1 * 1000 * 10);
        }
    }

    private void stopMarketTimer() {
        if (marketTimer != null) {
            marketTimer.cancel();
            marketTimer = null;
        }
        if (marketTask != null) {
            marketTask.cancel();
            marketTask = null;
        }
    }

    /**
     * Created with the field initializers, so it exists before initData starts either timer.
     */
    private FragmentHandler messageHandler = new FragmentHandler(this);

    /**
     * Static nested class with a weak reference, so queued messages do not hold the fragment in
     * memory. A message that arrives after the fragment is collected is ignored.
     */
    static class FragmentHandler extends Handler {
        @SuppressWarnings("rawtypes")
        WeakReference fragmentRef;

        @SuppressWarnings("unchecked")
        public FragmentHandler(Fragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment homeFragment = (HomeFragment) fragmentRef.get();
            if (homeFragment == null) {
                return;
            }
            // what 0 comes from the banner timer and refreshes the featured strip. what 1 comes
            // from the market timer and starts three independent requests whose responses may
            // arrive in any order. Other values are ignored.
            switch (msg.what) {
                case 0:
                    homeFragment.loadIndexMarkets();
                    break;
                case 1:
                    homeFragment.loadGainMarkets();
                    homeFragment.loadDownMarkets();
                    homeFragment.loadNewCoinMarkets();
                    break;
            }
        }
    }

    /**
     * Installs the image loader and the click delegate. Called once from initData and again after
     * each banner load.
     */
    private void setupBanner() {
        home_banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView view, String model, int position) {
                // Images are center-cropped and shown without Glide's fade animation. Each model
                // string is an image URL taken from a banner's fvalue.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                requestOptions.dontAnimate();
                Glide.with(getActivity())
                        .load(model)
                        .apply(requestOptions)
                        .into(view);
            }
        });

        // 设置轮播图点击事件
        home_banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Only links with exactly one "id=" open a notice. "…detail?id=42" splits into
                // ["…detail?", "42"] and sends id "42". A link without "id=" gives one element,
                // and one with two gives three; both are ignored.
                String[] ids = banners.get(position).getLinkUrl().split("id=");
                if (ids.length == 2) {
                    Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                    intent.putExtra("id", ids[1]);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a new adapter over the accumulated notices each time it runs and restarts the ticker.
     * Called only after the third notice request succeeds with at least one notice.
     */
    private void showNoticeBanner() {
        noticeAdapter = new BannerAdapter(notices);
        vertical_banner.setAdapter(noticeAdapter);
        vertical_banner.start();
    }

    /**
     * Fetches the featured markets with an empty parameter map. A failed request shows the error
     * and stops the banner timer, so the strip stops refreshing until startBannerTimer runs again.
     */
    private void loadIndexMarkets() {
        String path = "/app/indexmarketFilter";
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post(path, params, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                stopBannerTimer();
            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Cleared before parsing, so a parse error part-way leaves only the
                        // entries read so far. The catch block still notifies both adapters so
                        // they match that shortened list.
                        pagerMarkets.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject marketJson = dataArray.getJSONObject(i);
                            Index_Market market = new Index_Market();
                            market.setCoin_name(marketJson.optString("tradeName"));
                            // A missing "rose" gives new BigDecimal("") and a
                            // NumberFormatException, which ends the loop and goes to the catch
                            // below. The scale of 2 with ROUND_HALF_DOWN turns 1.235 into 1.23 and
                            // 1.236 into 1.24.
                            market.setRose(new BigDecimal(marketJson.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            market.setTotal(new BigDecimal(marketJson.optString("total")));
                            market.setPrice(new BigDecimal(marketJson.optString("price")));
                            market.setPriceCNY(new BigDecimal(marketJson.optString("priceCNY")));
                            market.setCnyDigit(marketJson.optInt("cnyDigit", 2));
                            market.setType(marketJson.optInt("type", 0));
                            market.setType_name(marketJson.optString("typename"));
                            // getInt, unlike the opt calls, throws JSONException when tradeId is
                            // missing or not numeric, which also ends the loop.
                            market.setTradeId(marketJson.getInt("tradeId"));
                            pagerMarkets.add(market);
                        }
                        marketAdapter.notifyDataSetChanged();

                        pagerAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    marketAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    /**
     * Fills the list shown under tv_new_gain. A failure shows the error and stops the market
     * timer, which also ends the gain and down-market refreshes, since they share that timer.
     */
    private void loadNewCoinMarkets() {
        String path = "/app/v2/newCoinMarket";
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post(path, params, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                stopMarketTimer();
            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Cleared before parsing. A response with any code other than 200 leaves
                        // the previous entries in place, while a parse error leaves a partial list
                        // without notifying the adapter.
                        newMarkets.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject marketJson = dataArray.getJSONObject(i);
                            Index_Market market = new Index_Market();
                            market.setCoin_name(marketJson.optString("tradeName"));
                            market.setRose(new BigDecimal(marketJson.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            market.setTotal(new BigDecimal(marketJson.optString("total")));
                            market.setPrice(new BigDecimal(marketJson.optString("price")));
                            market.setPriceCNY(new BigDecimal(marketJson.optString("priceCNY")));
                            market.setCnyDigit(marketJson.optInt("cnyDigit", 2));
                            market.setType(marketJson.optInt("type", 0));
                            market.setType_name(marketJson.optString("typename"));
                            market.setTradeId(marketJson.getInt("tradeId"));
                            newMarkets.add(market);
                        }
                        // Logs how many entries were parsed under a fixed tag before the list is
                        // redrawn.
                        LogUtil.info("--- nums ", "" + newMarkets.size());
                        newGainAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }


    /**
     * Fills the list shown under tv_second_self from the down-market endpoint. The parsing and
     * failure handling match loadNewCoinMarkets.
     */
    private void loadDownMarkets() {
        String path = "/app/v2/downMarket";
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post(path, params, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                stopMarketTimer();
            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        selfMarkets.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject marketJson = dataArray.getJSONObject(i);
                            Index_Market market = new Index_Market();
                            market.setCoin_name(marketJson.optString("tradeName"));
                            market.setRose(new BigDecimal(marketJson.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            market.setTotal(new BigDecimal(marketJson.optString("total")));
                            market.setPrice(new BigDecimal(marketJson.optString("price")));
                            market.setPriceCNY(new BigDecimal(marketJson.optString("priceCNY")));
                            market.setCnyDigit(marketJson.optInt("cnyDigit", 2));
                            market.setType(marketJson.optInt("type", 0));
                            market.setType_name(marketJson.optString("typename"));
                            market.setTradeId(marketJson.getInt("tradeId"));
                            selfMarkets.add(market);
                        }
                        // Logs the parsed count with the same tag as the new-coin loader, so the
                        // two log lines differ only by their count.
                        LogUtil.info("--- nums ", "" + selfMarkets.size());
                        selfAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    /**
     * Reads "data" as an object keyed by trade pair, not as an array. Each key becomes the trade
     * name, and the key with "_" replaced by "/" becomes the displayed coin name, e.g. "BTC_USDT"
     * gives "BTC/USDT".
     */
    private void loadGainMarkets() {
        String path = "/app/v2/getIndexMarket";
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post(path, params, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                stopMarketTimer();
            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        gainMarkets.clear();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Entries are added in the JSON object's key iteration order. Sorting
                        // happens only after the first-load event, so that event uses the first
                        // key read, not the first row the user sees.
                        Iterator<String> keys = dataObject.keys();
                        while (keys.hasNext()) {
                            String marketHash = keys.next();
                            JSONObject marketJson = dataObject.getJSONObject(marketHash);
                            Index_Market market = new Index_Market();
                            market.setCoin_name(marketHash.replace("_", "/"));
                            market.setMining(marketJson.optBoolean("mining", false));
                            market.setRose(new BigDecimal(marketJson.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            market.setTotal(new BigDecimal(marketJson.optString("total")));
                            market.setPrice(new BigDecimal(marketJson.optString("price")));
                            market.setPriceCNY(new BigDecimal(marketJson.optString("priceCNY")));
                            market.setCnyDigit(marketJson.optInt("cnyDigit", 2));
                            market.setType(marketJson.optInt("type", 0));
                            market.setType_name(marketJson.optString("typename"));
                            market.setTradeId(marketJson.getInt("tradeId"));
                            market.setTrade_name(marketHash);
                            gainMarkets.add(market);
                        }
                        // On the first load, post the first trade pair as an event
                        if (firstLoad && !gainMarkets.isEmpty()) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("btcTrade");
                            Map<String, String> map = new HashMap<>();
                            map.put("tradeId", String.valueOf(gainMarkets.get(0).getTradeId()));
                            map.put("tradeName", String.valueOf(gainMarkets.get(0).getCoin_name()));
                            eventMessage.setParams(map);
                            // postSticky keeps the event in EventBus so subscribers that register
                            // later still receive the first trade pair's id and name.
                            EventBus.getDefault().postSticky(eventMessage);
                            firstLoad = false;
                        }
                        // Orders the list by Index_Market's natural ordering before the gain list
                        // is redrawn.
                        Collections.sort(gainMarkets);
                        gainAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    /**
     * The order matters: layout managers and adapters must exist before loadAllData, because the
     * response callbacks call notifyDataSetChanged on these adapters. Only the gain list starts
     * visible, matching the first tab.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setupScrollTitle();
        setupBanner();
        rl_self.setLayoutManager(new LinearLayoutManager(getContext()));
        rl_gain.setLayoutManager(new LinearLayoutManager(getContext()));
        rl_new_gain.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole page,
        // including these lists.
        rl_self.setNestedScrollingEnabled(false);
        rl_gain.setNestedScrollingEnabled(false);
        rl_new_gain.setNestedScrollingEnabled(false);
        gainAdapter = new IndexMarketRecyclerAdapter(gainMarkets, getContext());
        selfAdapter = new IndexMarketRecyclerAdapter(selfMarkets, getContext());
        newGainAdapter = new IndexMarketRecyclerAdapter(newMarkets, getContext());
        rl_gain.setAdapter(gainAdapter);
        rl_self.setAdapter(selfAdapter);
        rl_new_gain.setAdapter(newGainAdapter);
        rl_self.setVisibility(View.GONE);
        rl_gain.setVisibility(View.VISIBLE);
        rl_new_gain.setVisibility(View.GONE);
        setupBigGain();

        loadAllData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Uses GET, unlike the market loaders. banners and bannerUrls are cleared before the response
     * code is checked, so a non-200 reply or parse error leaves both empty or partial.
     */
    public void loadBanners() {
        String path = "/app/v2/index/BannerApp";
        TreeMap<String, String> params = new TreeMap<>();

        HttpRequestHelper.get(path, params, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                banners.clear();
                bannerUrls.clear();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // BGABanner.setData takes images and tips as parallel lists, so one empty
                        // tip is added per image.
                        List<String> tips = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject bannerJson = dataArray.getJSONObject(i);
                            BannerModel bannerModel = new BannerModel();

                            bannerModel.setFid(bannerJson.optInt("fid", 0));
                            bannerModel.setFkey(bannerJson.optString("fkey", ""));
                            bannerModel.setFtype(bannerJson.optInt("ftype", 0));
                            bannerModel.setFurl(bannerJson.optString("furl", ""));
                            bannerModel.setFvalue(bannerJson.optString("fvalue", ""));
                            bannerModel.setFvalueS(bannerJson.optString("fvalue_s", ""));
                            bannerModel.setFdescription(bannerJson.optString("fdescription", ""));
                            // fvalue is both stored on the model and used as the slide's image
                            // URL; fvalue_s is stored separately as fvalueS.
                            bannerUrls.add(bannerJson.optString("fvalue", ""));
                            tips.add("");
                            banners.add(bannerModel);
                        }

                        home_banner.setData(bannerUrls, tips);
                        // Calling setupBanner again re-installs the image adapter and click
                        // delegate after the new data is set.
                        setupBanner();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    /**
     * First of three notice requests that differ only in the "id" parameter (1, 2, 3), all with
     * lan=2. This one clears notices; each success starts the next request, so a failure at any
     * step shows a toast and ends the chain without showing the ticker.
     */
    public void loadNoticesFirst() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("id", "1");
        params.put("lan", "2");

        HttpRequestHelper.get("/app/v2/notice/noticeList", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                // Expects "data" to be a map that holds its own "data" list of notice maps. The
                // list is copied into showData before the notices are built.
                Map data = (Map) responseBody.get("data");

                List<Map> showData = new ArrayList<>();
                showData.addAll((Collection<Map>) data.get("data"));
                notices.clear();
                for (int i = 0; i < showData.size(); i++) {
                    Map<String, Object> noticeMap = showData.get(i);
                    NoticeModel noticeModel = new NoticeModel();

                    // Numeric fields default to "0" when absent before Integer.valueOf, and text
                    // fields default to "" through getStringOrEmpty.
                    noticeModel.setFid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fid", "0")));
                    noticeModel.setFcreateadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fcreateadmin", "0")));
                    noticeModel.setFcreateadminS(MapUtil.getStringOrEmpty(noticeMap, "fcreateadmin_s"));
                    noticeModel.setFmodifyadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fmodifyadmin", "0")));
                    noticeModel.setFmodifyadminS(MapUtil.getStringOrEmpty(noticeMap, "fmodifyadmin_s"));
                    noticeModel.setFarticletype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "farticletype", "0")));
                    noticeModel.setFtitle(MapUtil.getStringOrEmpty(noticeMap, "ftitle"));
                    noticeModel.setFarticletypeS(MapUtil.getStringOrEmpty(noticeMap, "farticletype_s"));
                    noticeModel.setFtitleSort(MapUtil.getStringOrEmpty(noticeMap, "ftitle_sort"));
                    noticeModel.setFcontext(MapUtil.getStringOrEmpty(noticeMap, "fcontext"));
                    noticeModel.setFagentid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fagentid", "0")));
                    noticeModel.setVersion(MapUtil.getStringOrEmpty(noticeMap, "version"));
                    noticeModel.setFabstract(MapUtil.getStringOrEmpty(noticeMap, "fabstract"));
                    noticeModel.setFcointentIndexShort(MapUtil.getStringOrEmpty(noticeMap, "fcointent_indexShort"));
                    noticeModel.setFlookcount(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "flookcount", "0")));
                    noticeModel.setFdescription(MapUtil.getStringOrEmpty(noticeMap, "fdescription"));
                    noticeModel.setKeyword(MapUtil.getStringOrEmpty(noticeMap, "keyword"));
                    noticeModel.setFtype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "ftype", "0")));
                    // Boolean.valueOf is true only for "true" in any letter case, so an absent or
                    // empty fistop gives false.
                    noticeModel.setFistop(Boolean.valueOf(MapUtil.getStringOrEmpty(noticeMap, "fistop")));
                    noticeModel.setFcreatedate(MapUtil.getStringOrEmpty(noticeMap, "fcreatedate"));
                    noticeModel.setFupdatetime(MapUtil.getStringOrEmpty(noticeMap, "fupdatetime"));

                    notices.add(noticeModel);
                }
                loadNoticesSecond();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }
        });
    }

    /**
     * Appends the id=2 notices to those from the first request and then starts the third. It does
     * not clear the list.
     */
    public void loadNoticesSecond() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("id", "2");
        params.put("lan", "2");

        HttpRequestHelper.get("/app/v2/notice/noticeList", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                Map data = (Map) responseBody.get("data");

                List<Map> showData = new ArrayList<>();
                showData.addAll((Collection<Map>) data.get("data"));
                for (int i = 0; i < showData.size(); i++) {
                    Map<String, Object> noticeMap = showData.get(i);
                    NoticeModel noticeModel = new NoticeModel();

                    noticeModel.setFid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fid", "0")));
                    noticeModel.setFcreateadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fcreateadmin", "0")));
                    noticeModel.setFcreateadminS(MapUtil.getStringOrEmpty(noticeMap, "fcreateadmin_s"));
                    noticeModel.setFmodifyadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fmodifyadmin", "0")));
                    noticeModel.setFmodifyadminS(MapUtil.getStringOrEmpty(noticeMap, "fmodifyadmin_s"));
                    noticeModel.setFarticletype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "farticletype", "0")));
                    noticeModel.setFtitle(MapUtil.getStringOrEmpty(noticeMap, "ftitle"));
                    noticeModel.setFarticletypeS(MapUtil.getStringOrEmpty(noticeMap, "farticletype_s"));
                    noticeModel.setFtitleSort(MapUtil.getStringOrEmpty(noticeMap, "ftitle_sort"));
                    noticeModel.setFcontext(MapUtil.getStringOrEmpty(noticeMap, "fcontext"));
                    noticeModel.setFagentid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fagentid", "0")));
                    noticeModel.setVersion(MapUtil.getStringOrEmpty(noticeMap, "version"));
                    noticeModel.setFabstract(MapUtil.getStringOrEmpty(noticeMap, "fabstract"));
                    noticeModel.setFcointentIndexShort(MapUtil.getStringOrEmpty(noticeMap, "fcointent_indexShort"));
                    noticeModel.setFlookcount(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "flookcount", "0")));
                    noticeModel.setFdescription(MapUtil.getStringOrEmpty(noticeMap, "fdescription"));
                    noticeModel.setKeyword(MapUtil.getStringOrEmpty(noticeMap, "keyword"));
                    noticeModel.setFtype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "ftype", "0")));
                    noticeModel.setFistop(Boolean.valueOf(MapUtil.getStringOrEmpty(noticeMap, "fistop")));
                    noticeModel.setFcreatedate(MapUtil.getStringOrEmpty(noticeMap, "fcreatedate"));
                    noticeModel.setFupdatetime(MapUtil.getStringOrEmpty(noticeMap, "fupdatetime"));

                    notices.add(noticeModel);
                }
                loadNoticesThird();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }
        });
    }

    /**
     * Appends the id=3 notices and shows the ticker only if the three requests together returned
     * at least one notice.
     */
    public void loadNoticesThird() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("id", "3");
        params.put("lan", "2");

        HttpRequestHelper.get("/app/v2/notice/noticeList", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onSuccess(Map<String, Object> responseBody) {
                Map data = (Map) responseBody.get("data");

                List<Map> showData = new ArrayList<>();
                showData.addAll((Collection<Map>) data.get("data"));
                for (int i = 0; i < showData.size(); i++) {
                    Map<String, Object> noticeMap = showData.get(i);
                    NoticeModel noticeModel = new NoticeModel();

                    noticeModel.setFid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fid", "0")));
                    noticeModel.setFcreateadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fcreateadmin", "0")));
                    noticeModel.setFcreateadminS(MapUtil.getStringOrEmpty(noticeMap, "fcreateadmin_s"));
                    noticeModel.setFmodifyadmin(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fmodifyadmin", "0")));
                    noticeModel.setFmodifyadminS(MapUtil.getStringOrEmpty(noticeMap, "fmodifyadmin_s"));
                    noticeModel.setFarticletype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "farticletype", "0")));
                    noticeModel.setFtitle(MapUtil.getStringOrEmpty(noticeMap, "ftitle"));
                    noticeModel.setFarticletypeS(MapUtil.getStringOrEmpty(noticeMap, "farticletype_s"));
                    noticeModel.setFtitleSort(MapUtil.getStringOrEmpty(noticeMap, "ftitle_sort"));
                    noticeModel.setFcontext(MapUtil.getStringOrEmpty(noticeMap, "fcontext"));
                    noticeModel.setFagentid(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "fagentid", "0")));
                    noticeModel.setVersion(MapUtil.getStringOrEmpty(noticeMap, "version"));
                    noticeModel.setFabstract(MapUtil.getStringOrEmpty(noticeMap, "fabstract"));
                    noticeModel.setFcointentIndexShort(MapUtil.getStringOrEmpty(noticeMap, "fcointent_indexShort"));
                    noticeModel.setFlookcount(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "flookcount", "0")));
                    noticeModel.setFdescription(MapUtil.getStringOrEmpty(noticeMap, "fdescription"));
                    noticeModel.setKeyword(MapUtil.getStringOrEmpty(noticeMap, "keyword"));
                    noticeModel.setFtype(Integer.valueOf(MapUtil.getStringOrDefault(noticeMap, "ftype", "0")));
                    noticeModel.setFistop(Boolean.valueOf(MapUtil.getStringOrEmpty(noticeMap, "fistop")));
                    noticeModel.setFcreatedate(MapUtil.getStringOrEmpty(noticeMap, "fcreatedate"));
                    noticeModel.setFupdatetime(MapUtil.getStringOrEmpty(noticeMap, "fupdatetime"));

                    notices.add(noticeModel);
                }
                if (notices.size() > 0) {
                    showNoticeBanner();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }
        });
    }

    /**
     * Shows the list that matches the tapped tab, hides the other two, and colors that tab blue
     * and the others black. An id matching no tab changes nothing.
     */
    public void switchTab(int id) {
        if (id == R.id.tv_first_gain) {
            rl_gain.setVisibility(View.VISIBLE);
            rl_self.setVisibility(View.GONE);
            rl_new_gain.setVisibility(View.GONE);
            tv_first_gain.setTextColor(getResources().getColor(R.color.color_tftc_blue));
            tv_second_self.setTextColor(getResources().getColor(R.color.black));
            tv_new_gain.setTextColor(getResources().getColor(R.color.black));
        } else if (id == R.id.tv_second_self) {
            rl_self.setVisibility(View.VISIBLE);
            rl_gain.setVisibility(View.GONE);
            rl_new_gain.setVisibility(View.GONE);
            tv_second_self.setTextColor(getResources().getColor(R.color.color_tftc_blue));
            tv_first_gain.setTextColor(getResources().getColor(R.color.black));
            tv_new_gain.setTextColor(getResources().getColor(R.color.black));
        } else if (id == R.id.tv_new_gain) {
            rl_new_gain.setVisibility(View.VISIBLE);
            rl_self.setVisibility(View.GONE);
            rl_gain.setVisibility(View.GONE);
            tv_first_gain.setTextColor(getResources().getColor(R.color.black));
            tv_second_self.setTextColor(getResources().getColor(R.color.black));
            tv_new_gain.setTextColor(getResources().getColor(R.color.color_tftc_blue));
        }
    }

    /**
     * The three tab labels switch lists. "Check all" and the quotes-details label both open the
     * quotes screen with type "home" and request code 201.
     */
    @OnClick({R.id.tv_first_gain, R.id.tv_second_self, R.id.tv_new_gain, R.id.tv_check_all, R.id.tv_quotes_details})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_first_gain:
            case R.id.tv_second_self:
            case R.id.tv_new_gain:
                switchTab(view.getId());
                break;
            case R.id.tv_check_all:
            case R.id.tv_quotes_details:
                Intent intent = new Intent(getActivity(), QuotesDetailActivity.class);
                intent.putExtra("type", "home");
                startActivityForResult(intent, 201);
                break;
            default:
                break;
        }
    }
}
