/*
 * Drives an Android home screen that shows a banner carousel, a scrolling notice strip, and
 * several market lists filled from signed HTTP calls. onCreateView binds the views in initViews,
 * then startLoading fires every load once and starts two Timers. The timers post messages to
 * RefreshHandler, which re-runs the market loads on the thread that owns the handler: the filtered
 * list every 3 seconds and the other three every 10 seconds. Each load clears its own ArrayList,
 * refills it from the JSON rows, and calls notifyDataSetChanged on the adapter that shares that
 * list. onDestroyView cancels both timers.
 */
package com.alrolio.tftc.newadd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.hallcoin.activity.Mining_car_Activity;
import com.alrolio.tftc.hallcoin.adapter.BannerAdapter;
import com.alrolio.tftc.hallcoin.adapter.CoinOutputAdapter;
import com.alrolio.tftc.hallcoin.adapter.NodeAdapter;
import com.alrolio.tftc.hallcoin.model.CoinNamePair;
import com.alrolio.tftc.hallcoin.model.CoinSymbolPair;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.NoticeDetailActivity;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.adapter.BigGainAdapter;
import com.alrolio.tftc.newadd.adapter.IndexMarketRecyclerAdapter;
import com.alrolio.tftc.newadd.model.BannerModel;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.newadd.model.NoticeModel;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taobao.library.VerticalBannerView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click listener for the winning-car row, the quotes-details link and the
 * check-all link; the three tab labels use separate anonymous listeners.
 */
public class HomePageFragmentNew extends Fragment implements View.OnClickListener {
    private LinearLayout llWinningCar;
    private TextView tvQuotesDetails;

    /**
     * Drives the 3-second refresh of the filtered market list; created in startLoading and
     * cancelled in onDestroyView.
     */
    private Timer fastTimer;
    private TimerTask fastRefreshTask;
    /**
     * Drives the 10-second refresh of the index, down and new-coin lists; created and cancelled
     * alongside fastTimer.
     */
    private Timer slowTimer;
    private TimerTask slowRefreshTask;
    public static MainActivity mainActivity;
    private View rootView;
    private VerticalBannerView verticalBanner;
    private BGABanner homeBanner;
    private BannerAdapter noticeAdapter;
    private RecyclerView rvCoinOutput;
    private RecyclerView rvNodeList;
    private CoinOutputAdapter coinOutputAdapter;
    private NodeAdapter nodeAdapter;
    private LinearLayout digCarFather;
    private ImageView digCar;
    private SeekBar seekBar;

    /**
     * Holds the banner titles passed to homeBanner.setData, index-aligned with bannerList.
     */
    List<String> bannerTitles = new ArrayList<>();
    /**
     * Same order as the banner pages, so the click delegate can look up the tapped banner by its
     * page index.
     */
    private ArrayList<BannerModel> bannerList = new ArrayList<>();
    private ArrayList<NoticeModel> noticeList = new ArrayList<>();
    private ArrayList<CoinSymbolPair> coinOutputList = new ArrayList<>();
    private ArrayList<CoinNamePair> nodeList = new ArrayList<>();

    private TextView tvFirstGain;
    private TextView tvSecondSelf;
    private TextView tvNewGain;
    private RecyclerView rvGain;
    private RecyclerView rvSelf;
    private RecyclerView rvNewGain;
    private IndexMarketRecyclerAdapter gainAdapter;
    private IndexMarketRecyclerAdapter selfAdapter;
    private IndexMarketRecyclerAdapter newGainAdapter;
    private Context context;

    private ArrayList<Index_Market> gainMarkets =new ArrayList<>();
    private ArrayList<Index_Market> selfMarkets=new ArrayList<>();
    private ArrayList<Index_Market> newGainMarkets=new ArrayList<>();
    /**
     * Emptied at the start of loadCoinMarkets.
     */
    private ArrayList<Integer> tradeIds = new ArrayList<>();

    /**
     * Message codes for RefreshHandler: 0 runs the fast load and 1 runs the three slow loads.
     */
    private static final int REFRESH_MSG_FAST =0;
    private static final int REFRESH_MSG_SLOW =1;
    private ArrayList<Index_Market> bigGainMarkets=new ArrayList<>();
    private BigGainAdapter bigGainAdapter;
    private RecyclerView rvBigGain;
    private TextView tvCheckAll;
    /**
     * Moves timer ticks off the Timer threads, so the load methods and their adapter updates start
     * on the thread whose Looper this Handler is bound to.
     */
    static class RefreshHandler extends Handler{
        /**
         * Weak, so a pending message does not keep a finished fragment in memory.
         */
        WeakReference fragmentRef;
        public RefreshHandler(Fragment fragment) {
            fragmentRef=new WeakReference<>(fragment);
        }
        public void handleMessage(Message msg)
        {
            // Returns early once the fragment has been collected, dropping any messages still
            // queued.
            HomePageFragmentNew fragment=(HomePageFragmentNew)fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what)
            {
                case REFRESH_MSG_FAST:
                    fragment.loadFilteredMarkets();
                    break;
                case REFRESH_MSG_SLOW:
                    fragment.loadCoinMarkets();
                    fragment.loadDownMarkets();
                    fragment.loadNewCoinMarkets();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Built in a field initializer with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that creates the fragment.
     */
    private RefreshHandler refreshHandler=new RefreshHandler(this);


    /**
     * Fills bigGainMarkets for the horizontal big-gain list from /app/indexmarketFilter, sent with
     * an empty parameter map.
     */
    private void loadFilteredMarkets() {
        String API = "/app/indexmarketFilter";
        TreeMap<String, String> mapData = new TreeMap<>();

        // The helper signs the empty TreeMap for this API path; the TreeMap keeps keys sorted, so
        // the signing input has a stable order.
        RequestParams requestParams = HttpUtil.buildSignedRequest(API, mapData);

        // Errors, cancellations and finish are ignored, so a failed request leaves the previous
        // list on screen until the next 3-second tick.
        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                // Returning false rejects any cached body, so onSuccess only ever sees a fresh
                // response.
                return false;
            }



            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("HomePageFragmentNew", "onSuccess: "+requestParams.toString());
                    JSONObject json = new JSONObject(s);
                    // Any code other than 200 leaves bigGainMarkets and its adapter untouched.
                    if (json.getInt("code") == 200) {
                        // Cleared only after a 200 reply, so the list is rebuilt in full from this
                        // response and never mixes rows from two replies.
                        bigGainMarkets.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i);
                            Index_Market model = new Index_Market();
                            model.setCoin_name(row.optString("tradeName"));
                            // A missing rose gives new BigDecimal(""), which throws
                            // NumberFormatException. Otherwise HALF_DOWN to 2 places turns 1.235
                            // into 1.23 and 1.2351 into 1.24.
                            model.setRose(new BigDecimal(row.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            // Missing total, price or priceCNY fields also reach new BigDecimal as
                            // the empty string and end the loop through the catch below.
                            model.setTotal(new BigDecimal(row.optString("total")));
                            model.setPrice(new BigDecimal(row.optString("price")));
                            model.setPriceCNY(new BigDecimal(row.optString("priceCNY")));
                            // Decimal places for the CNY price, defaulting to 2 when the row omits
                            // it.
                            model.setCnyDigit(row.optInt("cnyDigit", 2));
                            model.setType(row.optInt("type", 0));
                            model.setType_name(row.optString("typename"));
                            // getInt throws JSONException when tradeId is missing or not numeric.
                            // The catch then leaves the list holding only the rows parsed so far,
                            // and notifies the adapter itself in place of the call below.
                            model.setTradeId(row.getInt("tradeId"));
                            bigGainMarkets.add(model);
                        }
                        LogUtil.info("--- nums ", bigGainMarkets.size()+"");
                        // The adapter shares the bigGainMarkets instance, so it needs this call to
                        // redraw after the in-place refill.
                        bigGainAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException | NumberFormatException e) {
                    // Catches both JSON and number-parse failures, so a malformed row stops
                    // parsing without crashing the timer-driven refresh.
                    e.printStackTrace();
                    bigGainAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Same parse as loadFilteredMarkets, but from /app/v2/newCoinMarket into newGainMarkets, which
     * backs the third tab; it runs on the 10-second cycle.
     */
    private void loadNewCoinMarkets() {
        String API = "/app/v2/newCoinMarket";
        TreeMap<String, String> mapData = new TreeMap<>();

        RequestParams requestParams = HttpUtil.buildSignedRequest(API, mapData);

        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }



            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("HomePageFragmentNew", "onSuccess: "+requestParams.toString());
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 200) {
                        // Reset only on a 200 reply; other codes keep the last good list.
                        newGainMarkets.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i);
                            Index_Market model = new Index_Market();
                            model.setCoin_name(row.optString("tradeName"));
                            // Same rounding and empty-string NumberFormatException path as in the
                            // filtered list.
                            model.setRose(new BigDecimal(row.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            model.setTotal(new BigDecimal(row.optString("total")));
                            model.setPrice(new BigDecimal(row.optString("price")));
                            model.setPriceCNY(new BigDecimal(row.optString("priceCNY")));
                            model.setCnyDigit(row.optInt("cnyDigit", 2));
                            model.setType(row.optInt("type", 0));
                            model.setType_name(row.optString("typename"));
                            model.setTradeId(row.getInt("tradeId"));
                            newGainMarkets.add(model);
                        }
                        LogUtil.info("--- nums ", newGainMarkets.size()+"");
                        // newGainAdapter wraps this same list, so the redraw shows the rebuilt
                        // rows even while its tab is hidden.
                        newGainAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException | NumberFormatException e) {
                    // On a bad row the rows parsed before it stay in the list, and the adapter is
                    // told to redraw them.
                    e.printStackTrace();
                    newGainAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fills selfMarkets, which backs the second tab, from /app/v2/downMarket on the 10-second
     * cycle.
     */
    private void loadDownMarkets()
    {
        String path= ServerConfig.getApiUrl("/app/v2/downMarket");
        TreeMap<String, String> mapData = new TreeMap<>();

        // The request is signed from the relative path through the same helper the other market
        // loads use.
        RequestParams requestParams=HttpUtil.buildSignedRequest("/app/v2/downMarket", mapData);

        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }



            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("HomePageFragmentNew", "onSuccess: "+requestParams.toString());
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 200) {
                        // selfMarkets is also cleared by loadCoinMarkets, which the handler calls
                        // just before this method, so the tab can briefly show empty until this
                        // reply lands.
                        selfMarkets.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i<data.length(); i++){
                            JSONObject row=data.getJSONObject(i);
                            Index_Market model=new Index_Market();
                            model.setCoin_name(row.optString("tradeName"));
                            model.setRose(new BigDecimal(row.optString("rose", "")).setScale(2, BigDecimal.ROUND_HALF_DOWN));
                            model.setTotal(new BigDecimal(row.optString("total")));
                            model.setPrice(new BigDecimal(row.optString("price")));
                            model.setPriceCNY(new BigDecimal(row.optString("priceCNY")));
                            model.setCnyDigit(row.optInt("cnyDigit",2));
                            model.setType(row.optInt("type",0));
                            model.setType_name(row.optString("typename"));
                            model.setTradeId(row.getInt("tradeId"));
                            selfMarkets.add(model);
                        }
                        LogUtil.info("--- nums ", selfMarkets.size()+"");
                        // selfAdapter holds this list instance, so the in-place refill needs this
                        // redraw call.
                        selfAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException | NumberFormatException e){
                    // A malformed row ends the loop; earlier rows remain and are shown.
                    e.printStackTrace();
                    selfAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Binds every view first, because startLoading's callbacks and timers call
     * notifyDataSetChanged on adapters that initViews creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view group; the fragment attaches the returned view itself.
        rootView= inflater.inflate(R.layout.fragment_home_test,null);
        context=getContext();
        // Publishes the host activity through a static field, cast to MainActivity, so this
        // fragment only works inside that activity.
        mainActivity = (MainActivity) getActivity();
        initViews(rootView);
        // Runs last, after initViews has created the adapters and the banner that the callbacks
        // write to.
        startLoading();
        return rootView;
    }

    /**
     * Requires rootView to be set, since both lookups search it.
     */
    public void bindWinningViews(){
        llWinningCar=rootView.findViewById(R.id.ll_winning_car);
        llWinningCar.setOnClickListener(this);
        tvQuotesDetails=rootView.findViewById(R.id.tv_quotes_details);
        tvQuotesDetails.setOnClickListener(this);
    }

    /**
     * Each load is fired once here, then both timers are started; the four market loads are also
     * repeated on their timers.
     */
    public void startLoading()
    {
        // The banner and notice loads run only here, so they load once per view creation and are
        // not part of either timer.
        loadBanners();
        loadNotices();
        loadFilteredMarkets();
        loadCoinMarkets();
        loadDownMarkets();
        loadNewCoinMarkets();



        // The task only posts a message; the network call itself starts from RefreshHandler, not
        // on the Timer thread.
        fastRefreshTask=new TimerTask() {
            @Override
            public void run() {
                Message msg=new Message();
                msg.what=REFRESH_MSG_FAST;
                refreshHandler.sendMessage(msg);
            }
        };
        fastTimer=new Timer();
        // A delay of 0 makes the first tick run at once, so loadFilteredMarkets is requested twice
        // at startup: once directly above and once here.
        fastTimer.schedule(fastRefreshTask,0,3000);

        slowRefreshTask=new TimerTask() {
            @Override
            public void run() {
                Message msg=new Message();
                msg.what=REFRESH_MSG_SLOW;
                refreshHandler.sendMessage(msg);
            }
        };
        slowTimer=new Timer();
        // Every 10 seconds the handler runs loadCoinMarkets, loadDownMarkets and
        // loadNewCoinMarkets, in that order.
        slowTimer.schedule(slowRefreshTask,0,10000);
    }

    /**
     * Requests the banner list by GET and fills bannerList and bannerTitles in matching order for
     * homeBanner.
     */
    public void loadBanners() {

        // Both lists are cleared before the request is sent, so the banner shows no titles until
        // the reply arrives.
        bannerList.clear();
        bannerTitles.clear();
        String path = ServerConfig.getApiUrl("/app/v2/index/BannerApp");

        TreeMap<String, String> mapData = new TreeMap<>();
        // The signature covers the session token, the avatar value and the empty parameter map,
        // and the token itself is sent as api_key.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), mapData, "MD5");
        RequestParams requestParams = new RequestParams(path);
        requestParams.addBodyParameter("sign", sign);
        requestParams.addBodyParameter("api_key", UserSession.getInstance().getToken());
        // The GET carries sign and api_key as body parameters; only onError logs a failure, and
        // the other callbacks are empty.
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("HomePageFragmentNew", "getlist: banner网络错误" + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }



            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Other codes log the raw reply and leave both banner lists empty from the
                    // earlier clear.
                    if (json.getInt("code") == 200) {
                        JSONArray data = json.getJSONArray("data");
                        List<String> bannerPicList=new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            BannerModel banner = new BannerModel();
                            banner.setFid(obj.optInt("fid", 0));
                            banner.setFkey(obj.optString("fkey", ""));
                            banner.setFtype(obj.optInt("ftype", 0));
                            banner.setFurl(obj.optString("furl", ""));
                            banner.setFvalue(obj.optString("fvalue", ""));
                            banner.setFvalueS(obj.optString("fvalue_s", ""));
                            banner.setFdescription(obj.optString("fdescription", ""));
                            // The title comes from fvalue, defaulting to "" when the row omits it.
                            bannerTitles.add(obj.optString("fvalue", ""));
                            // One empty image entry per row keeps the image list the same length
                            // as bannerTitles.
                            bannerPicList.add("");
                            bannerList.add(banner);
                        }
                        // Titles and images are set together; each page's image string reaches the
                        // Glide adapter in bindBannerCallbacks.
                        homeBanner.setData(bannerTitles,bannerPicList);
                        // Re-binds the image adapter and click delegate after the new data is set.
                        bindBannerCallbacks();
                    } else {
                        Log.e("HomePageFragmentNew", "getlist: " + s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("HomePageFragmentNew", "getlist: "+e.toString());
                }
            }
        });
    }

    /**
     * Loads the notice list with fixed parameters and hands it to the vertical banner through
     * refreshNotices.
     */
    public void loadNotices()
    {
        SortedMap<String,String> map=new TreeMap<>();
        // Both request parameters are fixed strings; the sorted map keeps their order stable for
        // the helper.
        map.put("id","2");
        map.put("lan","2");
        HttpRequestHelper.get("/app/v2/notice/noticeList", map, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String str) {
                ToastUtil.show(context,str);
            }



            @Override
            public void onSuccess(Map<String, Object> res) {
                // The rows sit two levels down, under data.data; the casts assume the helper
                // decodes JSON into Map and List objects.
                Map<String,Object> data=(Map<String,Object>)res.get("data");
                List<Map<String, Object>> list=new ArrayList<>();
                list.addAll((List<Map<String,Object>>)data.get("data"));
                noticeList.clear();
                for(int i=0;i<list.size();i++)
                {
                    Map<String,Object> row=list.get(i);
                    NoticeModel item=new NoticeModel();
                    // Numeric fields fall back to "0" through MapUtil; Integer.valueOf throws
                    // NumberFormatException on non-integer text, and this callback does not catch
                    // it.
                    item.setFid(Integer.valueOf(MapUtil.getStringOrDefault(row,"fid","0")));
                    item.setFcreateadmin(Integer.valueOf(MapUtil.getStringOrDefault(row,"fcreateadmin","0")));
                    item.setFcreateadminS(MapUtil.getStringOrEmpty(row,"fcreateadmin_s"));
                    item.setFmodifyadmin(Integer.valueOf(MapUtil.getStringOrDefault(row,"fmodifyadmin","0")));
                    item.setFmodifyadminS(MapUtil.getStringOrEmpty(row,"fmodifyadmin_s"));
                    item.setFarticletype(Integer.valueOf(MapUtil.getStringOrDefault(row,"farticletype","0")));
                    item.setFtitle(MapUtil.getStringOrEmpty(row,"ftitle"));
                    item.setFarticletypeS(MapUtil.getStringOrEmpty(row,"farticletype_s"));
                    item.setFtitleSort(MapUtil.getStringOrEmpty(row,"ftitle_sort"));
                    item.setFcontext(MapUtil.getStringOrEmpty(row,"fcontext"));
                    item.setFagentid(Integer.valueOf(MapUtil.getStringOrDefault(row,"fagentid","0")));
                    item.setVersion(MapUtil.getStringOrEmpty(row,"version"));
                    item.setFabstract(MapUtil.getStringOrEmpty(row,"fabstract"));
                    item.setFcointentIndexShort(MapUtil.getStringOrEmpty(row,"fcointent_indexShort"));
                    item.setFlookcount(Integer.valueOf(MapUtil.getStringOrDefault(row,"flookcount","0")));
                    item.setFdescription(MapUtil.getStringOrEmpty(row,"fdescription"));
                    item.setKeyword(MapUtil.getStringOrEmpty(row,"keyword"));
                    item.setFtype(Integer.valueOf(MapUtil.getStringOrDefault(row,"ftype","0")));
                    // Boolean.valueOf is true only for the text "true" in any case, so a missing
                    // value or "" gives false.
                    item.setFistop(Boolean.valueOf(MapUtil.getStringOrEmpty(row,"fistop")));
                    item.setFcreatedate(MapUtil.getStringOrEmpty(row,"fcreatedate"));
                    item.setFupdatetime(MapUtil.getStringOrEmpty(row,"fupdatetime"));
                    noticeList.add(item);
                }
                // Runs after noticeList is fully rebuilt, because refreshNotices wraps that list
                // in a new adapter.
                refreshNotices();
            }
        });
    }

    /**
     * Fills gainMarkets, the default first tab, from /app/v2/getIndexMarket, whose data is a JSON
     * object keyed by pair name, not an array.
     */
    public void loadCoinMarkets()
    {
        // Empties the second tab's list and redraws it before any reply, so a tick that reaches
        // here shows that tab empty until loadDownMarkets refills it.
        selfMarkets.clear();
        selfAdapter.notifyDataSetChanged();
        // tradeIds is emptied on every call.
        tradeIds.clear();
        TreeMap<String, String> mapData = new TreeMap<>();

        // Same signed-request helper as the other market loads, with an empty parameter map.
        RequestParams requestParams=HttpUtil.buildSignedRequest("/app/v2/getIndexMarket", mapData);

        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }


            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("HomePageFragmentNew","行情: "+s.toString());
                    JSONObject json = new JSONObject(s);
                    // Only a 200 reply clears and rebuilds gainMarkets; anything else logs the raw
                    // body.
                    if (json.getInt("code") == 200) {
                        gainMarkets.clear();
                        JSONObject data=json.getJSONObject("data");
                        // Rows come from the object's keys, in the order JSONObject returns them;
                        // the sort below sets the display order.
                        Iterator<String> it= data.keys();
                        while(it.hasNext())
                        {
                            String key=it.next();
                            JSONObject item=data.getJSONObject(key);
                            Index_Market model=new Index_Market();
                            // The display name swaps underscores for slashes, so "BTC_USDT" shows
                            // as "BTC/USDT".
                            model.setCoin_name(key.replace("_","/"));
                            model.setMining(item.optBoolean("mining", false));
                            // The same HALF_DOWN two-place rounding as the other lists; an empty
                            // rose ends the parse through NumberFormatException.
                            model.setRose(new BigDecimal(item.optString("rose", "")).setScale(2,BigDecimal.ROUND_HALF_DOWN));
                            model.setTotal(new BigDecimal(item.optString("total")));
                            model.setPrice(new BigDecimal(item.optString("price")));
                            model.setPriceCNY(new BigDecimal(item.optString("priceCNY")));
                            model.setCnyDigit(item.optInt("cnyDigit",2));
                            model.setType(item.optInt("type",0));
                            model.setType_name(item.optString("typename"));
                            model.setTradeId(item.getInt("tradeId"));
                            // Keeps the raw key, such as "BTC_USDT", which the sticky-post check
                            // below matches exactly.
                            model.setTrade_name(key);
                            gainMarkets.add(model);
                        }
                        // Post the BTC_USDT pair once so other screens can pick up its trade id
                        if (needsTradePost) {
                            for (int i = 0; i < gainMarkets.size(); i++) {
                                if (gainMarkets.get(i).getTrade_name().equals("BTC_USDT")) {
                                    LogUtil.info("---", "trade_id  is  posted");
                                    TradeEvent tradeEvent = new TradeEvent();
                                    tradeEvent.setTradeId(String.valueOf(gainMarkets.get(i).getTradeId()));
                                    tradeEvent.setTradeName(String.valueOf(gainMarkets.get(i).getTrade_name()));
                                    tradeEvent.setSource("homePagePosted");
                                    EventBus.getDefault().postSticky(tradeEvent);
                                    needsTradePost = false;
                                }
                            }
                        }
                        // Sorting happens after the search, by the natural order Index_Market
                        // defines, and it mutates the list the adapter shares before the redraw.
                        Collections.sort(gainMarkets);
                        gainAdapter.notifyDataSetChanged();
                    }
                    else {
                        Log.e("HomePageFragmentNew", "getlist: " + s);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A parse failure keeps the rows read so far, in key order, because the sort
                    // above is skipped.
                    e.printStackTrace();
                    Log.e("HomePageFragmentNew", "getlist: "+e.toString());
                    gainAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts true and is set false after the first sticky post, so later 10-second refreshes of
     * this fragment instance never post again.
     */
    private boolean needsTradePost =true;

    /**
     * Finds views through rootView rather than the view argument, so rootView must already be
     * assigned.
     */
    public void initViews(View view)
    {
        homeBanner=rootView.findViewById(R.id.home_banner);
        bindBannerCallbacks();

        verticalBanner=rootView.findViewById(R.id.vertical_banner);

        // Replaces the list instance before any notice adapter exists; refreshNotices later wraps
        // whatever instance this field holds.
        noticeList=new ArrayList<>();
        coinOutputAdapter=new CoinOutputAdapter(getContext(),coinOutputList);
        rvCoinOutput=rootView.findViewById(R.id.rl_coin_output_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        // Both the coin-output and node lists scroll sideways; their adapters share coinOutputList
        // and nodeList.
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        rvCoinOutput.setLayoutManager(layoutManager);
        rvCoinOutput.setAdapter(coinOutputAdapter);

        nodeAdapter=new NodeAdapter(getContext(),nodeList);
        rvNodeList=rootView.findViewById(R.id.rl_node_list);
        LinearLayoutManager nodeLayoutManager=new LinearLayoutManager(getContext());
        nodeLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        rvNodeList.setLayoutManager(nodeLayoutManager);
        rvNodeList.setAdapter(nodeAdapter);

        digCarFather=rootView.findViewById(R.id.ll_dig_car_father);
        digCar=rootView.findViewById(R.id.iv_dig_car);
        seekBar=rootView.findViewById(R.id.seekbar);
        // A 0 to 100 bar fixed at its midpoint, which the touch listener keeps from changing.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        // Passing 0 for both specs measures the car's parent with unspecified width and height.
        digCarFather.measure(0,0);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(digCar.getLayoutParams());
        // Places the car image 430 pixels from the left edge, a raw pixel value not scaled by
        // screen density.
        layoutParams.setMargins(430,0,0,0);
        digCar.setLayoutParams(layoutParams);

        // The seek bar is display-only; swallow all touches
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        tvFirstGain=rootView.findViewById(R.id.tv_first_gain);
        tvSecondSelf=rootView.findViewById(R.id.tv_second_self);
        tvNewGain=rootView.findViewById(R.id.tv_new_gain);
        rvGain=rootView.findViewById(R.id.rl_gain);
        rvSelf=rootView.findViewById(R.id.rl_self);
        rvNewGain=rootView.findViewById(R.id.rl_new_gain);

        rvSelf.setLayoutManager(new LinearLayoutManager(getContext()));
        rvGain.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNewGain.setLayoutManager(new LinearLayoutManager(getContext()));

        rvSelf.setNestedScrollingEnabled(false);
        rvGain.setNestedScrollingEnabled(false);
        rvNewGain.setNestedScrollingEnabled(false);

        gainAdapter=new IndexMarketRecyclerAdapter(gainMarkets,getContext());
        selfAdapter=new IndexMarketRecyclerAdapter(selfMarkets,getContext());
        newGainAdapter=new IndexMarketRecyclerAdapter(newGainMarkets,getContext());

        rvGain.setAdapter(gainAdapter);
        rvSelf.setAdapter(selfAdapter);
        rvNewGain.setAdapter(newGainAdapter);

        // The first tab's list starts visible and the other two hidden, matching switchGainTab's
        // first branch.
        rvSelf.setVisibility(View.GONE);
        rvGain.setVisibility(View.VISIBLE);
        rvNewGain.setVisibility(View.GONE);

        tvCheckAll=rootView.findViewById(R.id.tv_check_all);
        tvCheckAll.setOnClickListener(this);

        // Each tab label passes its own view id to switchGainTab, which picks the list to show.
        tvFirstGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchGainTab(tvFirstGain.getId());
            }
        });

        tvSecondSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchGainTab(tvSecondSelf.getId());
            }
        });

        tvNewGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchGainTab(tvNewGain.getId());
            }
        });

        // The winning-car and quotes views get this fragment as their click listener, so onClick
        // below handles them.
        bindWinningViews();



        rvBigGain=rootView.findViewById(R.id.rl_big_gain);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        // The big-gain list scrolls sideways and shares bigGainMarkets with its adapter.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvBigGain.setLayoutManager(linearLayoutManager);
        bigGainAdapter=new BigGainAdapter(bigGainMarkets,getContext());
        rvBigGain.setAdapter(bigGainAdapter);
    }

    /**
     * Builds a fresh adapter on each call, so the strip always shows the current noticeList, then
     * restarts scrolling.
     */
    public void refreshNotices()
    {
        // The adapter takes the list instance in noticeList at this moment.
        noticeAdapter=new BannerAdapter(noticeList);
        verticalBanner.setAdapter(noticeAdapter);
        verticalBanner.start();
    }

    /**
     * Shows exactly one of the three market lists, colours its label green and the others gray; an
     * id not listed here changes nothing.
     */
    public void switchGainTab(int tab_id)
    {
        // For example, tv_new_gain shows rvNewGain, hides rvGain and rvSelf, and greys the first
        // two labels.
        if(tab_id==R.id.tv_first_gain){
            rvGain.setVisibility(View.VISIBLE);
            rvSelf.setVisibility(View.GONE);
            rvNewGain.setVisibility(View.GONE);
            tvFirstGain.setTextColor(getResources().getColor(R.color.green));
            tvSecondSelf.setTextColor(getResources().getColor(R.color.gray));
            tvNewGain.setTextColor(getResources().getColor(R.color.gray));
        }
        else if(tab_id==R.id.tv_second_self){
            rvSelf.setVisibility(View.VISIBLE);
            rvGain.setVisibility(View.GONE);
            rvNewGain.setVisibility(View.GONE);
            tvSecondSelf.setTextColor(getResources().getColor(R.color.green));
            tvFirstGain.setTextColor(getResources().getColor(R.color.gray));
            tvNewGain.setTextColor(getResources().getColor(R.color.gray));
        }
        else if(tab_id==R.id.tv_new_gain){
            rvNewGain.setVisibility(View.VISIBLE);
            rvSelf.setVisibility(View.GONE);
            rvGain.setVisibility(View.GONE);
            tvFirstGain.setTextColor(getResources().getColor(R.color.gray));
            tvSecondSelf.setTextColor(getResources().getColor(R.color.gray));
            tvNewGain.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Sets how each banner page draws its image and what a tap on it opens; called from initViews
     * and again after every banner load.
     */
    public void bindBannerCallbacks()
    {
        // Glide draws each page's image string into the page ImageView, centre-cropped and without
        // a fade animation.
        homeBanner.setAdapter((BGABanner.Adapter<ImageView, String>) (banner, view, s, i) -> {
            RequestOptions requestOptions=new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.dontAnimate();
            Glide.with(getActivity()).load(s).apply(requestOptions).into(view);
        });

        // The page index i selects the matching BannerModel, relying on bannerList keeping the
        // order used in setData.
        homeBanner.setDelegate((BGABanner.Delegate<ImageView, String>) (banner, view, s, i) -> {
            // Splits the banner link on "id=": a link ending "?id=42" gives two parts, and "42" is
            // passed on as the notice id.
            String[] parts=bannerList.get(i).getLink().split("id=");
            // Links with no "id=", or ending in "id=" (the trailing empty part is dropped), give
            // one part, and more than one "id=" gives three or more; all of these open nothing.
            if(parts.length==2)
            {
                Intent intent=new Intent(getContext(), NoticeDetailActivity.class);
                intent.putExtra("id",parts[1]);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroyView() {
        // The refreshes post to this page's views, so they stop with them.
        fastTimer.cancel();
        slowTimer.cancel();
        super.onDestroyView();
    }

    /**
     * The three ids are checked one after another, not with else, and each click matches at most
     * one of them.
     */
    @Override
    public void onClick(View v) {
        // Starts the mining-car screen through the context without a request code.
        if(v.getId()==R.id.ll_winning_car)
        {
            getContext().startActivity(new Intent(getActivity(),Mining_car_Activity.class));
        }
        if(v.getId()==R.id.tv_quotes_details)
        {
            // Only a logged-in session opens the K-line quotes screen, with request code 201.
            if(UserSession.getInstance().getRecord().isLoggedIn()) {
                Intent intent = new Intent(getActivity(), QuotesDetailActivity.class);
                intent.putExtra("type", "kline");
                startActivityForResult(intent,201);
            }
            else {
                ToastUtil.show(getActivity(), getResources().getString(R.string.exit_tip));
                // Without a login, the session is reset and the login screen is opened with
                // request code 10005 after a tip toast.
                UserSession.getInstance().reset();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent,10005);
            }
        }
        // Check-all opens the same quotes screen as the details link but skips the login check.
        if(v.getId()==R.id.tv_check_all){
            Intent intent = new Intent(getActivity(), QuotesDetailActivity.class);
            intent.putExtra("type", "kline");
            startActivityForResult(intent,201);
        }
    }
    /**
     * Stops the vertical notice banner and unregisters from EventBus when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and uses the view field bound in initViews.
        verticalBanner.stop();
        // Unregistering here covers the EventBus subscriptions of this fragment; the sticky trade
        // event it posted stays on the bus for other subscribers.
        EventBus.getDefault().unregister(this);
    }
}
