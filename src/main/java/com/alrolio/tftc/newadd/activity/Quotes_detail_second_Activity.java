/*
 * Loads the market list from the getIndexMarket endpoint, sorts its rows into main, innovation and
 * ecology blocks by type, then fetches the user's self-selected ids and shows the matching rows in
 * three self blocks on the second tab. Control runs from onCreate to initViews to loadMarkets, and
 * the success callback of loadMarkets refreshes the market adapters and then calls loadSelfList.
 * In this file that callback is the only caller of loadSelfList, so the self matching sees a fully
 * parsed allList. The nine row lists are shared state: loadMarkets clears them, the two callbacks
 * fill them, and six of them are handed to QuotesDetailAdapter instances. Tapping a row either
 * opens KLineActivity or returns the chosen trade to the caller.
 */
package com.alrolio.tftc.newadd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.adapter.QuotesDetailAdapter;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.newadd.model.SelfSelectModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a row is chosen in the result branch, the caller receives result code 2 with the extras
 * "title" (the row's name) and "trade_id", and this screen finishes.
 */
public class Quotes_detail_second_Activity extends BaseActivity implements View.OnClickListener{

    private LinearLayout firstPanel;
    private TextView firstTabView;
    private TextView secondTabView;
    private LinearLayout secondPanel;
    private RecyclerView mainBlockView;
    private RecyclerView innovationBlockView;
    private RecyclerView ecologyBlockView;
    private RecyclerView mainSelfView;
    private RecyclerView innovationSelfView;
    private RecyclerView ecologySelfView;
    private QuotesDetailAdapter mainAdapter;
    private QuotesDetailAdapter innovationAdapter;
    private QuotesDetailAdapter ecologyAdapter;
    private QuotesDetailAdapter mainSelfAdapter;
    private QuotesDetailAdapter innovationSelfAdapter;
    private QuotesDetailAdapter ecologySelfAdapter;

    private int mainCount;
    private int selfCount;
    /**
     * Holds the rows whose type is 7. innovationList holds type 8, and ecologyList takes every
     * other type.
     */
    private ArrayList<Index_Market> mainList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> ecologyList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> innovationList = new ArrayList<Index_Market>();
    /**
     * Holds every parsed market row in server order, whatever its type; loadSelfList picks the
     * self-selected rows from here.
     */
    private ArrayList<Index_Market> allList = new ArrayList<Index_Market>();
    /**
     * Holds the rows of allList whose tradeId appears in selfIds, in allList order; these are then
     * split into the three self block lists.
     */
    private ArrayList<Index_Market> selfList = new ArrayList<Index_Market>();
    /**
     * Ids read from the selectself response; each row's tradeId is compared against them.
     */
    private ArrayList<Integer> selfIds = new ArrayList<Integer>();        //自选ID

    private boolean firstLoad = true;

    //自选
    private ArrayList<Index_Market> mainSelfList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> ecologySelfList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> innovationSelfList = new ArrayList<Index_Market>();

    /**
     * Recreated empty on every loadSelfList call, so the self-select request is signed with no
     * extra parameters.
     */
    private SortedMap<String,String> selfParams;

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * The first tab label reveals firstPanel and the second reveals secondPanel; the two label
     * colors always change together with the panel switch.
     */
    private void selectTab(int tabId){
        switch (tabId){
            case R.id.tv_first_gain:
                firstTabView.setTextColor(getResources().getColor(R.color.green));      //涨幅榜
                secondTabView.setTextColor(getResources().getColor(R.color.gray));
                secondPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_second_self:
                secondTabView.setTextColor(getResources().getColor(R.color.green));
                firstTabView.setTextColor(getResources().getColor(R.color.gray));
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initViews(){
        // Read once here and captured by the three market-block listeners below; the self-block
        // listeners do not look at it.
        String type = getIntent().getStringExtra("type");
        firstPanel = (LinearLayout)findViewById(R.id.ll_first);
        // The first panel starts visible and the second hidden, but the label colors are not set
        // here, so they keep their layout values until the first tab click.
        firstPanel.setVisibility(View.VISIBLE);
        secondPanel = (LinearLayout)findViewById(R.id.ll_second);
        secondPanel.setVisibility(View.GONE);
        mainBlockView = (RecyclerView) findViewById(R.id.rl_main_block);
        ecologyBlockView = (RecyclerView)findViewById(R.id.rl_ecology_block);
        innovationBlockView = (RecyclerView)findViewById(R.id.rl_innovation_block);

        //取消ScrollView中的滑动冲突
        mainBlockView.setNestedScrollingEnabled(false);
        ecologyBlockView.setNestedScrollingEnabled(false);
        innovationBlockView.setNestedScrollingEnabled(false);

        // Each RecyclerView needs a layout manager before it can lay out rows; LinearLayoutManager
        // stacks them in one vertical list.
        innovationBlockView.setLayoutManager(new LinearLayoutManager(this));
        ecologyBlockView.setLayoutManager(new LinearLayoutManager(this));
        mainBlockView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is built on mainList itself, so refilling mainList in loadMarkets and then
        // calling notifyDataSetChanged updates this block.
        mainAdapter = new QuotesDetailAdapter(mainList,this);
        mainAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                // Calling equals on the literal keeps a missing "type" extra (null) from throwing;
                // a null type takes the result branch.
                if("kline".equals(type)) {
                    Intent intent = new Intent(Quotes_detail_second_Activity.this,KLineActivity.class);
                    // tradeId must be a decimal integer string, otherwise Integer.valueOf throws
                    // NumberFormatException before KLineActivity starts.
                    intent.putExtra("coinid",Integer.valueOf(tradeId));
                    intent.putExtra("name",name);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("title", name);
                    intent.putExtra("trade_id", tradeId);
                    // Result code 2 plus finish hands the choice back to whichever screen started
                    // this one for a result.
                    setResult(2, intent);
                    finish();
                }
            }
        });

        // The ecology and innovation listeners repeat the main-block logic exactly, so a change to
        // one of the branches must be copied to all three.
        ecologyAdapter = new QuotesDetailAdapter(ecologyList,this);
        ecologyAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                if("kline".equals(type)) {
                    Intent intent = new Intent(Quotes_detail_second_Activity.this,KLineActivity.class);
                    intent.putExtra("coinid",Integer.valueOf(tradeId));
                    intent.putExtra("name",name);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("title", name);
                    intent.putExtra("trade_id", tradeId);
                    setResult(2, intent);
                    finish();
                }
            }
        });

        innovationAdapter = new QuotesDetailAdapter(innovationList,this);
        innovationAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                if("kline".equals(type)) {
                    Intent intent = new Intent(Quotes_detail_second_Activity.this,KLineActivity.class);
                    intent.putExtra("coinid",Integer.valueOf(tradeId));
                    intent.putExtra("name",name);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("title", name);
                    intent.putExtra("trade_id", tradeId);
                    setResult(2, intent);
                    finish();
                }
            }
        });
        mainBlockView.setAdapter(mainAdapter);
        ecologyBlockView.setAdapter(ecologyAdapter);
        innovationBlockView.setAdapter(innovationAdapter);

        //自选
        mainSelfView = (RecyclerView)findViewById(R.id.rl_main_self_block);
        ecologySelfView = (RecyclerView)findViewById(R.id.rl_ecology_self_block);
        innovationSelfView = (RecyclerView)findViewById(R.id.rl_innovation_self_block);

        //取消ScrollView中的滑动冲突
        mainSelfView.setNestedScrollingEnabled(false);
        ecologySelfView.setNestedScrollingEnabled(false);
        innovationSelfView.setNestedScrollingEnabled(false);


        innovationSelfView.setLayoutManager(new LinearLayoutManager(this));
        ecologySelfView.setLayoutManager(new LinearLayoutManager(this));
        mainSelfView.setLayoutManager(new LinearLayoutManager(this));

        // The self-block listeners ignore the "type" extra and always return the choice as result
        // code 2, even when the screen was opened with "kline".
        mainSelfAdapter = new QuotesDetailAdapter(mainSelfList,this);
        mainSelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                Intent intent = new Intent();
                intent.putExtra("title", name);
                intent.putExtra("trade_id", tradeId);
                setResult(2, intent);
                finish();
            }
        });

        ecologySelfAdapter = new QuotesDetailAdapter(ecologySelfList,this);
        ecologySelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                Intent intent = new Intent();
                intent.putExtra("title", name);
                intent.putExtra("trade_id", tradeId);
                setResult(2, intent);
                finish();
            }
        });

        innovationSelfAdapter = new QuotesDetailAdapter(innovationSelfList,this);
        innovationSelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String tradeId, String name) {
                Intent intent = new Intent();
                intent.putExtra("title", name);
                intent.putExtra("trade_id", tradeId);
                setResult(2, intent);
                finish();
            }
        });
        mainSelfView.setAdapter(mainSelfAdapter);
        ecologySelfView.setAdapter(ecologySelfAdapter);
        innovationSelfView.setAdapter(innovationSelfAdapter);

        // The tab labels are bound last, but both route clicks through onClick to selectTab, just
        // as in the other quotes screen.
        firstTabView = (TextView)findViewById(R.id.tv_first_gain);
        secondTabView = (TextView)findViewById(R.id.tv_second_self);
        secondTabView.setOnClickListener(this);
        firstTabView.setOnClickListener(this);

        // Starts the market load. Its success path calls loadSelfList, so the self blocks fill
        // only after the market blocks.
        loadMarkets();

    }

    /**
     * All seven lists are cleared before the request, including the three self block lists that
     * loadSelfList only appends to. That way each market load also resets the self blocks before
     * they are refilled.
     */
    public void loadMarkets(){
        allList.clear();
        mainList.clear();
        innovationList.clear();
        ecologyList.clear();
        mainSelfList.clear();
        innovationSelfList.clear();
        ecologySelfList.clear();
        String action = "/app/v1/getIndexMarket";
        String url = ServerConfig.getApiUrl(action);

        // The sign is computed over an empty sorted map, so it depends only on the session token
        // and avatar passed to SignUtils.
        TreeMap<String,String> map = new TreeMap<>();
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(),UserSession.getInstance().getAvatar(),map,"MD5");
        // The request body carries only the sign and the token as api_key.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
        params.addBodyParameter("sign",sign);
        params.addBodyParameter("api_key",UserSession.getInstance().getToken());

        org.xutils.x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public boolean onCache(String s) {
                // Returning false rejects any cached response, so only the network result reaches
                // onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("Quotes_detail_Activity","行情: " + result.toString());
                    JSONObject object = new JSONObject(result);
                    // getInt throws JSONException when "code" is missing, which skips straight to
                    // the catch block and logs the error.
                    int code = object.getInt("code");
                    //数据封装
                    if(code == 200){
                        JSONArray entityArray = object.getJSONArray("data");
                        for(int i = 0;i<entityArray.length();i++){
                            JSONObject entityObject = entityArray.getJSONObject(i);
                            Index_Market indexModel = new Index_Market();
                            indexModel.setCoin_name(entityObject.optString("tradeName",""));
                            indexModel.setMining(entityObject.optBoolean("mining",false));
                            // Numeric fields are read as strings and parsed into BigDecimal, with
                            // "0" used when a field is missing; cnyDigit defaults to 2.
                            indexModel.setRose(new BigDecimal(entityObject.optString("rose","0")));
                            indexModel.setTotal(new BigDecimal(entityObject.optString("total","0")));
                            indexModel.setPrice(new BigDecimal((entityObject.optString("price","0"))));
                            indexModel.setPriceCNY(new BigDecimal((entityObject.optString("priceCNY","0"))));
                            indexModel.setCnyDigit(entityObject.optInt("cnyDigit",2));
                            // The type selects the block below. For example, 7 goes to mainList, 8
                            // to innovationList, and anything else (including the default 0 when
                            // type is absent) goes to ecologyList.
                            indexModel.setType(entityObject.optInt("type",0));
                            indexModel.setType_name(entityObject.optString("typeName"));
                            // tradeId is required: getInt throws JSONException when it is absent,
                            // which ends parsing at that row and skips the adapter refresh and
                            // loadSelfList.
                            indexModel.setTradeId(entityObject.getInt("tradeId"));
                            // Every row is kept in allList, because loadSelfList picks the
                            // self-selected rows from it.
                            allList.add(indexModel);
                            //数据分类
                            if(7 == indexModel.getType()){
                                mainList.add(indexModel);
                            }
                            else if(8 == indexModel.getType()){
                                innovationList.add(indexModel);
                            }
                            else {
                                ecologyList.add(indexModel);
                            }
                        }
                        //刷新数据
                        mainAdapter.notifyDataSetChanged();
                        ecologyAdapter.notifyDataSetChanged();
                        innovationAdapter.notifyDataSetChanged();
                        // Called only after every row has been parsed into allList, because the
                        // self matching reads allList.
                        loadSelfList();
                    }
                    else {
                        // For a non-200 code the body is only logged, and the lists stay as they
                        // were cleared at the start.
                        Log.e("Quotes_detail_Activity","getlist: " + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Quotes_detail_Activity","getlist: " + e.toString());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("Quotes_detail_Activity","getlist: 涨幅榜网络错误");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the self-selected ids and rebuilds selfList from allList, so allList must already be
     * filled. The three self block lists are cleared in loadMarkets, not here.
     */
    public void loadSelfList() {
        // selfList is rebuilt from scratch on each call; the three self block lists rely on
        // loadMarkets having cleared them.
        selfList.clear();
        String action = "/app/v2/coin/selectself";
        String url = ServerConfig.getApiUrl(action);
        selfParams = new TreeMap<>();
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), selfParams, "MD5");

        final org.xutils.http.RequestParams request = new org.xutils.http.RequestParams(url);
        request.addBodyParameter("sign", sign);
        request.addBodyParameter("api_key", UserSession.getInstance().getToken());
        // Unlike the POST in loadMarkets, this request is sent with GET, using the same sign and
        // api_key parameters.
        org.xutils.x.http().get(request, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean state) {
                Log.e("Quotes_detail_Activity","getlist: 自选网络错误" + throwable.toString());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("Quotes_detail_Activity", "onSuccess: " + request.toString());
                    JSONObject object = new JSONObject(result);
                    Log.e("Quotes_detail_Activity","自选结果: " + result);
                    int code = object.getInt("code");
                    //数据封装
                    if (code == 200) {
                        JSONArray entityArray = object.getJSONArray("data");
                        for (int i = 0; i < entityArray.length(); i++) {
                            JSONObject entityObject = entityArray.getJSONObject(i);
                            SelfSelectModel selfModel = new SelfSelectModel();
                            selfModel.setId(entityObject.optInt("id",0));
                            // A missing "id" is recorded as 0.
                            selfIds.add((new Integer(entityObject.optInt("id",0))));
                            Log.e("Quotes_detail_Activity", "自选个数: " + selfList.size());
                        }

                        // The loop walks allList in order and compares each row against every id,
                        // so selfList follows market order. For example, tradeIds [3, 5, 9] with
                        // selfIds [9, 3] give selfList rows 3 then 9, and a row is added once for
                        // each equal id.
                        for(int i = 0;i<allList.size();i++){
                            for(int j = 0;j<selfIds.size();j++){
                                if(allList.get(i).getTradeId() == selfIds.get(j)){
                                    selfList.add(allList.get(i));
                                }
                            }
                            Log.e("Quotes_detail_Activity", "涨幅榜_id: " + allList.get(i).getTradeId());
                        }
                        //自选数据封装
                        for(int j = 0;j<selfList.size();j++){
                            // Uses the same split as the market blocks: type 7 goes to main, type
                            // 8 to innovation, and any other type to ecology.
                            Index_Market indexModel = selfList.get(j);
                            if(7 == indexModel.getType()){
                                mainSelfList.add(indexModel);
                            }
                            else if(8 == indexModel.getType()){
                                innovationSelfList.add(indexModel);
                            }
                            else {
                                ecologySelfList.add(indexModel);
                            }
                        }
                        //刷新数据
                        mainSelfAdapter.notifyDataSetChanged();
                        // Notifying after all three lists are filled redraws the self blocks once
                        // per load.
                        ecologySelfAdapter.notifyDataSetChanged();
                        innovationSelfAdapter.notifyDataSetChanged();
                        Log.e("Quotes_detail_Activity","自选分区长度: " +  "住区" + mainSelfList.size() + "  1:" + innovationSelfList.size());

                    } else {
                        Log.e("Quotes_detail_Activity", "getlist: " + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Quotes_detail_Activity", "getlist: " + e.toString());
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the same layout as Quotes_detail_Activity; setContentView must run before initViews
        // because initViews looks up its views in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_detail);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setTitle(getResources().getString(R.string.trade_detail_entrust_hq));
        setLogoResource(R.mipmap.icon_arrow_left);
        initViews();
    }
}
