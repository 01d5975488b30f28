/*
 * Shows one coin's balances, passed in by Intent, above a paged list of its asset records that can
 * be filtered by record type through a bottom-sheet dialog. initData reads the extras and calls
 * initView, which wires the views, fills the type labels, requests page 1 of type 1 and starts a
 * market lookup. Pull-to-refresh, load-more and the dialog all go through requestRecords, sharing
 * the fields pagesize, type and requestSeq. requestSeq lets superseded drop replies that a newer
 * request has overtaken. loadTradeName fills tradename, which the trade button forwards to the
 * main screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.newadd.adapter.BottomTabAdapter;
import com.alrolio.tftc.newadd.adapter.SingleOrderAdapter;
import com.alrolio.tftc.newadd.model.AssetRecord;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Asset_detail_Activity extends BaseActivity implements View.OnClickListener{
    private SmartRefreshLayout refreshLayout;
    private TextView used,frozen,cny;
    private LinearLayout layout_sx;
    private TextView trade_typeTv, get_coin_btn, charge_money_btn, trade_btn;
    private RecyclerView stackTableList;
    private SingleOrderAdapter adapter;
    /**
     * Filled from Intent extras in initData; getStringExtra returns null for a missing extra,
     * which replaces the "" default. tradename is only ever set by the loadTradeName reply.
     */
    private String uses = "", frozens = "", cnys = "", symbol = "",coinname = "",coinid = "",tradeid = "",tradename = "";
    private Dialog typeDialog;
    private View typeView;
    /**
     * Labels for the type dialog, in the order showTypeDialog maps positions to type codes (0→1,
     * 1→2, 2→6, 3→7, 4→8, 5→9, 6→10, 7→11).
     */
    private ArrayList<String> lists_string = new ArrayList<>();
    /**
     * Backing list shared with SingleOrderAdapter; it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<AssetRecord> asset_lists = new ArrayList<>();
    private SortedMap<String, String> requestParams;
    /**
     * pagesize is the 1-based page number sent as currentPage, not a count of rows. type is the
     * current filter, which refresh and load-more reuse.
     */
    private int pagesize = 1,type = 1;
    /**
     * Bumped by every requestRecords call; a reply whose captured value differs from this is
     * stale.
     */
    private int requestSeq = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_asset_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        uses = getIntent().getStringExtra("used");
        frozens = getIntent().getStringExtra("frozen");
        cnys = getIntent().getStringExtra("cny");
        symbol = getIntent().getStringExtra("symbol");
        coinname = getIntent().getStringExtra("coinname");
        coinid = getIntent().getStringExtra("coinid");
        tradeid = getIntent().getStringExtra("tradeid");
        // The title is the coin name followed by a localized suffix.
        setActionBarTitle(coinname+this.getResources().getString(R.string.text_trade_asset_record));
        initView();
    }

    private void initView(){
        refreshLayout = findViewById(R.id.mSmartRefresh);
        used = findViewById(R.id.tv_used);
        used.setText(uses);
        frozen = findViewById(R.id.tv_frozen);
        frozen.setText(frozens);
        cny = findViewById(R.id.tv_cny);
        cny.setText(cnys);
        //选择类型弹窗
        layout_sx = findViewById(R.id.ll_select_type);
        trade_typeTv = findViewById(R.id.tv_select_type);
        trade_typeTv.setOnClickListener(this);
        layout_sx.setOnClickListener(this);
        stackTableList = findViewById(R.id.rl_single_order_list);
        stackTableList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SingleOrderAdapter(asset_lists,this);
        stackTableList.setAdapter(adapter);
        stackTableList.setNestedScrollingEnabled(false);
        //提币充币按钮
        get_coin_btn = findViewById(R.id.tv_get_coin);
        get_coin_btn.setOnClickListener(this);
        charge_money_btn = findViewById(R.id.tv_charge_money);
        charge_money_btn.setOnClickListener(this);
        trade_btn = findViewById(R.id.tv_trade);
        trade_btn.setOnClickListener(this);
        //刷新功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh restarts at page 1, so onSuccess clears the list and re-enables
                // load-more.
                pagesize = 1;
                requestRecords(type);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page counter moves forward before the reply arrives; requestRecords captures
                // it, so the callbacks see the page that was actually asked for.
                pagesize++;
                requestRecords(type);
            }
        });


        // The order of these labels matters: showTypeDialog turns the clicked position into a type
        // code.
        lists_string.add(this.getResources().getString(R.string.trade_coin_charging));
        lists_string.add(this.getResources().getString(R.string.withdraw));
        lists_string.add(this.getResources().getString(R.string.text_bonus_award));
        lists_string.add(this.getResources().getString(R.string.text_invitation_award));
        lists_string.add(this.getResources().getString(R.string.text_event_presentation));
        lists_string.add(this.getResources().getString(R.string.string_lcsy));
        lists_string.add(this.getResources().getString(R.string.string_asset_jdfh));
        lists_string.add(this.getResources().getString(R.string.string_asset_fhsc));
        // The first load matches the defaults type = 1 and pagesize = 1, so a refresh before any
        // filter choice asks for the same data.
        this.requestRecords(1);
        loadTradeName();
    }

    private void showTypeDialog() {
        // The dialog and its adapter are built on first use and reused after that, so lists_string
        // must be filled before the first tap.
        if (null == typeDialog) {
            typeDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            typeView = LayoutInflater.from(this).inflate(R.layout.bottom_recycle_list, null);
            RecyclerView list = typeView.findViewById(R.id.rl_list);
            list.setLayoutManager(new LinearLayoutManager(this));
            final BottomTabAdapter listAdapter = new BottomTabAdapter(this, lists_string);
            list.setAdapter(listAdapter);
            listAdapter.setListener(new BottomTabAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // An empty label only shows a placeholder text and sends no request.
                    if (lists_string.get(position).isEmpty()) {
                        trade_typeTv.setText("暂无");
                    } else {
                        // A new filter always starts at page 1. The field type is updated too, so
                        // later refreshes and load-mores keep the filter; for example, position 2
                        // stores 6 and requests type 6.
                        pagesize = 1;
                        trade_typeTv.setText(lists_string.get(position));
                        if (position == 0) {
                            type = 1;
                            requestRecords(1);
                        } else if (position == 1) {
                            type = 2;
                            requestRecords(2);
                        } else if (position == 2) {
                            type = 6;
                            requestRecords(6);
                        } else if (position == 3) {
                            type = 7;
                            requestRecords(7);
                        } else if (position == 4) {
                            type = 8;
                            requestRecords(8);
                        } else if (position == 5) {
                            type = 9;
                            requestRecords(9);
                        } else if (position == 6) {
                            type = 10;
                            requestRecords(10);
                        } else if (position == 7) {
                            type = 11;
                            requestRecords(11);
                        }
                    }
                    // The dialog closes whichever branch ran.
                    typeDialog.cancel();
                }
            });

            typeDialog.setContentView(typeView);

            // Pins the dialog to the bottom of the screen at full width, as a bottom sheet.
            Window dialogWindow = typeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        typeDialog.show();
    }

    /**
     * Whether a later request was sent after request seq, so that its reply is stale. A stale
     * load-more still ends its loading footer.
     */
    private boolean superseded(int seq, int page) {
        // Example: a load-more sends seq 3 for page 2, then a refresh sends seq 4. When the reply
        // for seq 3 arrives, this returns true and ends the footer. A stale page-1 reply leaves
        // the refresh header alone, because the newer request will finish it.
        if (seq == requestSeq) {
            return false;
        }
        if (page != 1) {
            refreshLayout.finishLoadMore();
        }
        return true;
    }

    public void requestRecords(int type) {
        // A new sorted map is built for each request; it replaces the shared requestParams field.
        requestParams = new TreeMap<>();
        requestParams.put("symbol", coinid);
        // Page and sequence are captured before the asynchronous call, because pagesize and
        // requestSeq may change before the reply comes back.
        final int page = pagesize;
        final int seq = ++requestSeq;
        requestParams.put("currentPage",pagesize+"");
        requestParams.put("type",type+"");
        requestParams.put("datetype","4");
        HttpRequestHelper.get("/app/v1/financial/record", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // The session is no longer valid, so the user is sent to login with request code
                // 10005.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                // The page-1 check uses the page this request was built with. A failed first page
                // leaves the backing list empty.
                if (superseded(seq, page)) {
                    return;
                }
                if(page == 1){
                    asset_lists.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }else {
                    // A failed later page marks the list as ended, so load-more stops firing until
                    // a page-1 success clears that state.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                if (superseded(seq, page)) {
                    return;
                }
                // Page 1 replaces the list instead of appending to it; setNoMoreData(false) undoes
                // an end state set by an earlier load-more.
                if(page == 1){
                    asset_lists.clear();
                    refreshLayout.finishRefresh();
                    refreshLayout.setNoMoreData(false);
                }else {
                    refreshLayout.finishLoadMore();
                }
                List< Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                // The records sit at data → list → data in the reply.
                Map<String,Object> data_all = (Map<String, Object>) data.get("data");
                Map<String,Object> data_list = (Map<String, Object>) data_all.get("list");
                List<Map<String,Object>> datas= (List<Map<String,Object>>) data_list.get("data");
                // An empty later page ends paging. An empty page 1 just leaves the list empty.
                if (page != 1 && datas.isEmpty()) {
                    refreshLayout.setNoMoreData(true);
                }
                list.addAll(datas);
                // Inside this callback, type is the requestRecords parameter, which hides the
                // field of the same name.
                for(int i = 0;i < list.size();i++){
                    Map<String,Object> data_item =  list.get(i);
                    AssetRecord assetRecord = new AssetRecord();
                    // Missing numeric fields default to "0"; a value that isn't a number makes
                    // Integer.valueOf or new BigDecimal throw.
                    assetRecord.setFid(Integer.valueOf(MapUtil.getStringOrDefault(data_item,"fid","0")));
                    assetRecord.setFees(new BigDecimal(MapUtil.getStringOrDefault(data_item,"ffees","0")));
                    assetRecord.setAmount(new BigDecimal(MapUtil.getStringOrDefault(data_item,"famount","0")));
                    assetRecord.setCoinName(MapUtil.getStringOrEmpty(data_item,"fcoinname"));
                    assetRecord.setCoinId(Integer.valueOf(MapUtil.getStringOrDefault(data_item,"fcoinid","0")));
                    String typeName = "";
                    // The success label is the default status; only types 1, 2, 10 and 11 replace
                    // it.
                    String sutat = getResources().getString(R.string.text_otc_success_order);
                    // Types 1 and 2 take the time from createTime and their labels from the server
                    // (ftype_s, fstatus_s). Every other type uses fcreatetime and a local label.
                    if(type == 1){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"createTime"));
                        typeName = MapUtil.getStringOrEmpty(data_item,"ftype_s");
                        sutat = MapUtil.getStringOrEmpty(data_item,"fstatus_s");
                    }else if(type == 2){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"createTime"));
                        typeName = MapUtil.getStringOrEmpty(data_item,"ftype_s");
                        sutat = MapUtil.getStringOrEmpty(data_item,"fstatus_s");
                    }else if(type == 6){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.text_bonus_award);
                    }else if(type == 7){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.text_invitation_award);
                    }else if(type == 8){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.text_event_presentation);
                    }else if(type == 9){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.string_lcsy);
                    }else if(type == 10){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.string_asset_jdfh);
                        String status = MapUtil.getStringOrEmpty(data_item,"fstatus");
                        // Status codes "1" to "4" map to fixed texts; any other code keeps the
                        // default success label.
                        switch (status){
                            case "1":
                                sutat = "待审核";
                                break;
                            case "2":
                                sutat = "发放完成";
                                break;
                            case "3":
                                sutat = "已冻结，待发放";
                                break;
                            case "4":
                                sutat = "分期释放中";
                                break;
                        }
                    }else if(type == 11){
                        assetRecord.setCreateTime(MapUtil.getStringOrEmpty(data_item,"fcreatetime"));
                        typeName = getResources().getString(R.string.string_asset_fhsc);
                        String status = MapUtil.getStringOrEmpty(data_item,"fstatus");
                        switch (status){
                            case "1":
                                sutat = "待审核";
                                break;
                            case "2":
                                sutat = "发放完成";
                                break;
                            case "3":
                                sutat = "已冻结，待发放";
                                break;
                            case "4":
                                sutat = "分期释放中";
                                break;
                        }
                    }
                    // The record keeps the requested type, not a type read from the row.
                    assetRecord.setType(type);
                    assetRecord.setTypeName(typeName);
                    assetRecord.setStatus(sutat);
                    asset_lists.add(assetRecord);
                }
                // The adapter is notified once, after the whole page has been appended.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //查找 tradeid 对应的交易对名称
    public void loadTradeName() {
        // Sends no parameters. An unauthorized reply is ignored here, unlike in requestRecords.
        HttpRequestHelper.post("/app/v2/getIndexMarket", new TreeMap<String, String>(), new ApiCallback() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // The reply's data map is keyed by trading-pair name, and each value holds that
                // pair's market fields.
                Map<String, Object> mapData = (Map<String, Object>) data.get("data");
                Set<String> trades = mapData.keySet();
                for (String currency : trades) {
                    Map<String, Object> item = (Map<String, Object>) mapData.get(currency);
                    Index_Market indexMarket = new Index_Market();
                    indexMarket.setCoin_name(currency);
                    indexMarket.setMining(Boolean.valueOf(MapUtil.getStringOrDefault(item, "mining", "false")));
                    indexMarket.setRose(new BigDecimal(MapUtil.getStringOrEmpty(item, "rose")));
                    indexMarket.setTotal(new BigDecimal(MapUtil.getStringOrEmpty(item, "total")));
                    indexMarket.setPrice(new BigDecimal(MapUtil.getStringOrEmpty(item, "price")));
                    indexMarket.setPriceCNY(new BigDecimal(MapUtil.getStringOrEmpty(item, "priceCNY")));
                    indexMarket.setCnyDigit(Integer.valueOf(MapUtil.getStringOrDefault(item, "cnyDigit", "2")));
                    indexMarket.setType(Integer.valueOf(MapUtil.getStringOrDefault(item, "type", "0")));
                    indexMarket.setType_name(MapUtil.getStringOrEmpty(item, "typename"));
                    indexMarket.setTradeId(Integer.valueOf(MapUtil.getStringOrEmpty(item, "tradeId")));
                    // tradeId is parsed and printed again as an int before the string comparison,
                    // so "007" is compared as "7". If several pairs match, the last one in
                    // iteration order wins.
                    if(tradeid.equals(""+Integer.valueOf(MapUtil.getStringOrEmpty(item, "tradeId")))){
                        tradename = currency;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These checks are independent ifs, but each tests a different view id, so one tap opens
        // at most one screen.
        if (v.getId() == R.id.tv_get_coin) {
            // The withdraw and charge screens both receive the available balance, the coin name
            // and the coin id.
            Intent intent = new Intent(this, Get_coin_Activity.class);
            intent.putExtra("used", uses);
            intent.putExtra("coinname",coinname);
            intent.putExtra("coinid",coinid);
            startActivity(intent);
        }
        if (v.getId() == R.id.tv_charge_money) {
            Intent intent = new Intent(this, Charge_money_Activity.class);
            intent.putExtra("used", uses);
            intent.putExtra("coinname",coinname);
            intent.putExtra("coinid",coinid);
            startActivity(intent);
        }
        if (v.getId() == R.id.tv_trade) {
            Intent intent = new Intent(this, TftcMainActivity.class);
            intent.putExtra("flag", 2);
            intent.putExtra("id", tradeid);
            // tradename is set only by the loadTradeName response, so a tap before it arrives
            // sends an empty title.
            Log.e("Asset_detail_Activity","交易对名称: "+tradename);
            // Underscores become slashes in the title, so a pair named "BTC_USDT" is shown as
            // "BTC/USDT".
            intent.putExtra("title", tradename.replace("_","/"));
            startActivity(intent);
        }
        // The row and its label both open the same type dialog.
        if (v.getId() == R.id.ll_select_type || v.getId() == R.id.tv_select_type) {
            showTypeDialog();
        }
    }
}
