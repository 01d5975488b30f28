/*
 * Shows a market quote screen whose rows come from a server call and are split by numeric type
 * into three groups, plus a second set holding only the entries marked isSelf. initViews ties
 * seven adapters to list fields, the radio tabs, a search box and two sort headers. onResume and a
 * loginSuccess event both trigger loadQuotes, which rebuilds every list in place. Header clicks
 * cycle a sort mode that reorders all six group lists together. Tapping a row either opens
 * KLineActivity or returns the chosen trade to the caller, depending on the "type" extra.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.QuotesDetailAdapter;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 行情
 */

public class QuotesDetailActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rg_quotes;
    private LinearLayout ll_first;
    private LinearLayout ll_second;
    private RadioButton rb_btc;
    private RadioButton rb_usdt;
    private RadioButton rb_eth;
    private RadioButton rb_self;
    private RecyclerView rl_main_block;
    private RecyclerView rl_innovation_block;
    private RecyclerView rl_ecology_block;
    private RecyclerView rl_main_self_block;
    private RecyclerView rl_innovation_self_block;
    private RecyclerView rl_ecology_self_block;
    /**
     * Every parsed entry in server order. ListNames is kept parallel to it by index, so
     * ListNames.get(i) is the name of allData.get(i), and filterQuotes depends on that alignment.
     */
    private ArrayList<Index_Market> allData = new ArrayList<>();
    /**
     * The three group lists are filled by type: 7 goes to MainDatas, 8 to EcologyDatas and
     * anything else to InnovationDatas.
     */
    private ArrayList<Index_Market> MainDatas = new ArrayList<>();
    private ArrayList<Index_Market> EcologyDatas = new ArrayList<>();
    private ArrayList<Index_Market> InnovationDatas = new ArrayList<>();
    /**
     * Search hits shown by searchAdapter, rebuilt from scratch for each non-blank query.
     */
    private ArrayList<Index_Market> resultData = new ArrayList<>();
    private ArrayList<String> ListNames = new ArrayList<>();
    /**
     * Collects every entry with isSelf 1, whatever its type. It is cleared together with
     * collectionCounts on each successful load.
     */
    private ArrayList<Index_Market> collectionDatas = new ArrayList<>();
    private ArrayList<Integer> collectionCounts = new ArrayList<>();
    /**
     * True until the first successful load, so only that load forces the self tab; later reloads
     * on each onResume leave the current tab alone.
     */
    private boolean firstCheck = true;
    /**
     * The self lists hold the isSelf 1 entries, split by the same type rule as the three group
     * lists.
     */
    private ArrayList<Index_Market> MainSelfDatas = new ArrayList<>();
    private ArrayList<Index_Market> EcologySelfDatas = new ArrayList<>();
    private ArrayList<Index_Market> InnovationSelfDatas = new ArrayList<>();
    /**
     * 0 means no price sort, 1 ascending and 2 descending, changed only in onClick. rose_mode uses
     * the same values. Clicking one header from its 0 state resets the other mode to 0.
     */
    private int price_mode=0;
    private TextView tv_price_01;
    private ImageView iv_price_01;
    private TextView tv_price_02;
    private ImageView iv_price_02;
    private int rose_mode=0;
    /**
     * These four views are assigned by QuotesDetailActivity_ViewBinding, which writes the fields
     * directly. That is why they are not private.
     */
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.ll_quotes)
    LinearLayout ll_quotes;
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    @BindView(R.id.rl_search)
    RecyclerView rl_search;

    /**
     * Each adapter wraps the list field passed to it at construction. Those fields are only
     * cleared, filled, sorted or reversed in place, never reassigned, and each change is followed
     * by notifyDataSetChanged on the matching adapter.
     */
    private QuotesDetailAdapter searchAdapter;
    private QuotesDetailAdapter mainAdapter;
    private QuotesDetailAdapter ecologyAdapter;
    private QuotesDetailAdapter innovationAdapter;
    private QuotesDetailAdapter mainSelfAdapter;
    private QuotesDetailAdapter ecologySelfAdapter;
    private QuotesDetailAdapter innovationSelfAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quotes_detail1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(getResources().getString(R.string.trade_detail_entrust_hq));
        initViews();
    }


    private void initViews() {
        // Read once and captured by every row listener. "kline" and "home" select their own
        // branches; any other value, including a missing extra (null), makes a tap return a result
        // instead.
        final String type=getIntent().getStringExtra("type");

        rg_quotes = (RadioGroup) findViewById(R.id.rg_quotes);
        rb_btc = (RadioButton) findViewById(R.id.rb_btc);
        rb_usdt = (RadioButton) findViewById(R.id.rb_usdt);
        rb_eth = (RadioButton) findViewById(R.id.rb_eth);
        rb_self = (RadioButton) findViewById(R.id.rb_self);
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        // This starting visibility is overridden by the onTabChecked(R.id.rb_self) call at the end
        // of this method.
        ll_first.setVisibility(View.VISIBLE);
        ll_second = (LinearLayout) findViewById(R.id.ll_second);
        ll_second.setVisibility(View.GONE);
        rl_main_block = (RecyclerView) findViewById(R.id.rl_main_block);
        rl_ecology_block = (RecyclerView) findViewById(R.id.rl_ecology_block);
        rl_innovation_block = (RecyclerView) findViewById(R.id.rl_innovation_block);
        rl_main_block.setNestedScrollingEnabled(false);
        rl_ecology_block.setNestedScrollingEnabled(false);
        rl_innovation_block.setNestedScrollingEnabled(false);
        rl_innovation_block.setLayoutManager(new LinearLayoutManager(this));
        rl_ecology_block.setLayoutManager(new LinearLayoutManager(this));
        rl_main_block.setLayoutManager(new LinearLayoutManager(this));

        mainAdapter=new QuotesDetailAdapter(MainDatas, this);
        // Three outcomes on a tap. For "kline", a kLineFinish message goes out on the default
        // EventBus, a new KLineActivity starts, and this screen finishes. For "home", the chart
        // opens and the early return keeps this screen on the back stack. Otherwise result code 2
        // is set with title and trade_id and the screen finishes, handing them to the caller.
        mainAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    // Integer.valueOf requires trade_id to be a decimal integer string. Anything
                    // else throws NumberFormatException inside the click handler.
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        // Identical to the main list's listener. All six list listeners are copies of one another,
        // so a change to the tap behaviour has to be made in each of them.
        ecologyAdapter=new QuotesDetailAdapter(EcologyDatas, this);
        ecologyAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        innovationAdapter=new QuotesDetailAdapter(InnovationDatas, this);
        innovationAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        rl_main_block.setAdapter(mainAdapter);
        rl_ecology_block.setAdapter(ecologyAdapter);
        rl_innovation_block.setAdapter(innovationAdapter);

        rl_main_self_block = (RecyclerView) findViewById(R.id.rl_main_self_block);
        rl_ecology_self_block = (RecyclerView) findViewById(R.id.rl_ecology_self_block);
        rl_innovation_self_block = (RecyclerView) findViewById(R.id.rl_innovation_self_block);
        rl_main_self_block.setNestedScrollingEnabled(false);
        rl_ecology_self_block.setNestedScrollingEnabled(false);
        rl_innovation_self_block.setNestedScrollingEnabled(false);
        rl_innovation_self_block.setLayoutManager(new LinearLayoutManager(this));
        rl_ecology_self_block.setLayoutManager(new LinearLayoutManager(this));
        rl_main_self_block.setLayoutManager(new LinearLayoutManager(this));

        mainSelfAdapter=new QuotesDetailAdapter(MainSelfDatas, this);
        mainSelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        ecologySelfAdapter=new QuotesDetailAdapter(EcologySelfDatas, this);
        ecologySelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        innovationSelfAdapter=new QuotesDetailAdapter(InnovationSelfDatas, this);
        innovationSelfAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });
        rl_main_self_block.setAdapter(mainSelfAdapter);
        rl_ecology_self_block.setAdapter(ecologySelfAdapter);
        rl_innovation_self_block.setAdapter(innovationSelfAdapter);

        // Every tab change goes through onTabChecked, which is also called directly at startup
        // without checking a radio button.
        rg_quotes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
            }
        });

        // The search list gets its adapter and tap listener here but, unlike the group lists,
        // keeps nested scrolling enabled.
        searchAdapter=new QuotesDetailAdapter(resultData, context);
        rl_search.setAdapter(searchAdapter);
        rl_search.setLayoutManager(new LinearLayoutManager(context));
        searchAdapter.setListener(new QuotesDetailAdapter.TradeListener() {
            @Override
            public void onTrade(String trade_id,String trade_name) {
                if ("kline".equals(type)){
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("kLineFinish");
                    EventBus.getDefault().post(eventMessage);
                    Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                    intent01.putExtra("coinid", Integer.valueOf(trade_id));
                    intent01.putExtra("name",trade_name);
                    startActivity(intent01);
                }else {
                    if ("home".equals(type)){
                        Intent intent01 = new Intent(QuotesDetailActivity.this, KLineActivity.class);
                        intent01.putExtra("coinid", Integer.valueOf(trade_id));
                        intent01.putExtra("name",trade_name);
                        startActivity(intent01);
                        return;
                    }else{
                        Intent intent=new Intent();
                        intent.putExtra("title",trade_name);
                        intent.putExtra("trade_id",trade_id);
                        setResult(2, intent);
                    }
                }
                finish();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. The query is trimmed and upper-cased, so " btc "
                // becomes "BTC". Coin names are compared as received, so the match is
                // case-sensitive against them.
                filterQuotes(s.toString().trim().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_price_01 = (TextView) findViewById(R.id.tv_price_01);
        iv_price_01 = (ImageView) findViewById(R.id.iv_price_01);
        tv_price_02 = (TextView) findViewById(R.id.tv_price_02);
        iv_price_02 = (ImageView) findViewById(R.id.iv_price_02);
        // The label and the arrow icon of each header share one click path in onClick.
        tv_price_01.setOnClickListener(this);
        iv_price_01.setOnClickListener(this);
        tv_price_02.setOnClickListener(this);
        iv_price_02.setOnClickListener(this);

        // Starts on the self section before any data arrives; the rb_self radio button's checked
        // state is not changed here.
        onTabChecked(R.id.rb_self);
    }

    /**
     * A non-blank query hides the quote layout and scans every name by index for a substring
     * match, across all groups and not just the visible tab. For example, "BT" matches both "BTC"
     * and "WBTC". A blank query brings the quote layout back but leaves resultData as it was.
     * Before the first load ListNames is empty, so every query finds nothing.
     */
    private void filterQuotes(String searchText){
        boolean isBlank= StringUtil.isBlank(searchText);
        if (!isBlank){
            ll_quotes.setVisibility(View.GONE);
            ll_search.setVisibility(View.VISIBLE);
            resultData.clear();
            for (int i=0;i<ListNames.size();i++){
                if (ListNames.get(i).contains(searchText)){
                    resultData.add(allData.get(i));
                }
            }
            searchAdapter.notifyDataSetChanged();
        }else {
            ll_quotes.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.GONE);
        }
    }

    /**
     * sortByPrice
     * @param list
     * 按价格排序
     */
    private void sortByPrice(List<Index_Market> list){
        // Ascending by price, with rose breaking ties. BigDecimal.compareTo ignores scale, so 1.50
        // and 1.5 tie. For prices and roses (1.5, 0.3), (2, 0.1) and (1.5, -0.1), the order
        // becomes (1.5, -0.1), (1.5, 0.3), (2, 0.1). Collections.sort is stable, so full ties keep
        // their current order.
        Collections.sort(list, new Comparator<Index_Market>() {
            @Override
            public int compare(Index_Market o1, Index_Market o2) {
                int p=o1.getPrice().compareTo(o2.getPrice());
                if (p==0){
                    return o1.getRose().compareTo(o2.getRose());
                }
                return p;
            }
        });
    }

    /**
     * sortByRose
     * @param list
     * 按涨幅排序
     */
    private void sortByRose(List<Index_Market> list){
        // Mirror of sortByPrice with the keys swapped: ascending by rose, then price for equal
        // roses.
        Collections.sort(list, new Comparator<Index_Market>() {
            @Override
            public int compare(Index_Market o1, Index_Market o2) {
                int p=o1.getRose().compareTo(o2.getRose());
                if (p==0){
                    return o1.getPrice().compareTo(o2.getPrice());
                }
                return p;
            }
        });
    }

    /**
     * selectTab
     * @param checkedId
     * 选择分组
     */
    private void onTabChecked(int checkedId) {
        // Each of the three currency tabs shows one group list inside ll_first and hides the self
        // section. The self tab only swaps the two containers, and the three self lists in
        // ll_second stay shown together.
        switch (checkedId) {
            // The rb_btc tab shows the ecology list (type 8), rb_usdt the main list (type 7) and
            // rb_eth the innovation list (all other types).
            case R.id.rb_btc:
                ll_first.setVisibility(View.VISIBLE);
                rl_main_block.setVisibility(View.GONE);
                rl_ecology_block.setVisibility(View.VISIBLE);
                rl_innovation_block.setVisibility(View.GONE);
                ll_second.setVisibility(View.GONE);
                break;
            case R.id.rb_usdt:
                ll_first.setVisibility(View.VISIBLE);
                rl_main_block.setVisibility(View.VISIBLE);
                rl_ecology_block.setVisibility(View.GONE);
                rl_innovation_block.setVisibility(View.GONE);
                ll_second.setVisibility(View.GONE);
                break;
            case R.id.rb_eth:
                ll_first.setVisibility(View.VISIBLE);
                rl_innovation_block.setVisibility(View.VISIBLE);
                rl_ecology_block.setVisibility(View.GONE);
                rl_main_block.setVisibility(View.GONE);
                ll_second.setVisibility(View.GONE);
                break;
            case R.id.rb_self:
                ll_first.setVisibility(View.GONE);
                ll_second.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取行情数据
     */
    private void loadQuotes() {
        // The action bar shows the loading text while the request is pending. The request carries
        // no parameters.
        this.setActionBarTitleRes(R.string.string_loading);
        TreeMap<String, String> params = new TreeMap<String, String>();
        HttpRequestHelper.post("/app/v1/getIndexMarket", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(QuotesDetailActivity.this.context);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the title is restored and msg is toasted. The lists are not touched,
                // so the previously loaded rows stay on screen.
                QuotesDetailActivity.this.setActionBarTitle(getResources().getString(R.string.trade_detail_entrust_hq));
                ToastUtil.show(QuotesDetailActivity.this.context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                QuotesDetailActivity.this.dismissLoading();
                QuotesDetailActivity.this.setActionBarTitle(getResources().getString(R.string.trade_detail_entrust_hq));
                // Everything is cleared first, so each load replaces the data instead of
                // appending. This matters because the method runs on every onResume.
                allData.clear();
                MainDatas.clear();
                InnovationDatas.clear();
                EcologyDatas.clear();
                collectionDatas.clear();
                collectionCounts.clear();
                MainSelfDatas.clear();
                InnovationSelfDatas.clear();
                EcologySelfDatas.clear();

                List<Object> tempList = new ArrayList<>();
                // "data" must be present and be a collection of maps. If it is null, addAll throws
                // NullPointerException; if its elements are not maps, the cast below throws
                // ClassCastException.
                tempList.addAll((Collection<Object>) map.get("data"));
                for (int i = 0; i < tempList.size(); i++) {
                    Map<String, Object> tempMap = (Map<String, Object>) tempList.get(i);
                    Index_Market newTrade = new Index_Market();
                    newTrade.setCoin_name(MapUtil.getStringOrEmpty(tempMap, "tradeName"));
                    // Boolean.valueOf yields true only for the string "true", ignoring case. A
                    // missing value becomes the empty string and so gives false.
                    newTrade.setMining(Boolean.valueOf(MapUtil.getStringOrEmpty(tempMap, "mining")));
                    // tradeId has no fallback, unlike the other numbers. It must be a numeric
                    // string, or the constructor throws inside onSuccess.
                    newTrade.setRose(new BigDecimal(MapUtil.getStringOrDefault(tempMap, "rose","0")));
                    // Missing numeric fields fall back to defaults: total, price and priceCNY to
                    // 0, cnyDigit to 2 and type to 0, and type 0 lands in the innovation group. A
                    // present but non-numeric value still throws NumberFormatException.
                    newTrade.setTotal(new BigDecimal(MapUtil.getStringOrDefault(tempMap, "total","0")));
                    newTrade.setPrice(new BigDecimal(MapUtil.getStringOrDefault(tempMap, "price","0")));
                    newTrade.setPriceCNY(new BigDecimal(MapUtil.getStringOrDefault(tempMap, "priceCNY","0")));
                    newTrade.setCnyDigit(Integer.valueOf(MapUtil.getStringOrDefault(tempMap, "cnyDigit","2")));
                    newTrade.setType(Integer.valueOf(MapUtil.getStringOrDefault(tempMap, "type","0")));
                    newTrade.setType_name(MapUtil.getStringOrEmpty(tempMap, "typeName"));
                    newTrade.setTradeId(Integer.valueOf(MapUtil.getStringOrEmpty(tempMap, "tradeId")));
                    newTrade.setIsSelf(Integer.valueOf(MapUtil.getStringOrDefault(tempMap, "isSelf","0")));
                    allData.add(newTrade);
                    // type 7: main block, type 8: ecology block, others: innovation block
                    if (7 == newTrade.getType()) {
                        MainDatas.add(newTrade);
                    } else if (8 == newTrade.getType()) {
                        EcologyDatas.add(newTrade);
                    } else {
                        InnovationDatas.add(newTrade);
                    }
                    // Only isSelf equal to 1 adds the entry to collectionDatas and to the self
                    // list for its type. Any other value leaves it in its group list alone.
                    if(newTrade.getIsSelf()==1){
                        collectionDatas.add(newTrade);
                        if (7 == newTrade.getType()) {
                            MainSelfDatas.add(newTrade);
                        } else if (8 == newTrade.getType()) {
                            EcologySelfDatas.add(newTrade);
                        } else {
                            InnovationSelfDatas.add(newTrade);
                        }
                    }
                }
                // The rebuilt lists are in server order. price_mode and rose_mode keep their
                // values, but no sort is applied again until the next header click.
                mainAdapter.notifyDataSetChanged();
                ecologyAdapter.notifyDataSetChanged();
                innovationAdapter.notifyDataSetChanged();
                mainSelfAdapter.notifyDataSetChanged();
                ecologySelfAdapter.notifyDataSetChanged();
                innovationSelfAdapter.notifyDataSetChanged();
                if (firstCheck) {
                    onTabChecked(R.id.rb_self);
                    firstCheck = false;
                }
                // Rebuilt only after allData is complete, so index i still names allData.get(i).
                ListNames.clear();
                for (int i = 0; i < allData.size(); i++) {
                    ListNames.add(allData.get(i).getCoin_name());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_price_01:
            case R.id.iv_price_01:

                // A price header click cycles 0 to 1 (ascending), 1 to 2 (descending) and 2 back
                // to 1, so three clicks give ascending, descending, ascending. Leaving state 0
                // also sets rose_mode to 0 and resets both icons.
                if (price_mode==0) {
                    price_mode=1;
                    rose_mode=0;
                    iv_price_02.setImageResource(R.mipmap.normal01_icon);
                    iv_price_01.setImageResource(R.mipmap.normal02_icon);
                }else {
                    if (price_mode==1){
                        price_mode=2;
                        iv_price_01.setImageResource(R.mipmap.normal03_icon);
                    }else if (price_mode==2){
                        price_mode=1;
                        iv_price_01.setImageResource(R.mipmap.normal02_icon);
                    }else {
                        // Values other than 0, 1 and 2 return here without sorting.
                        return;
                    }
                }
                switchPriceMode();
                break;
            case R.id.tv_price_02:
            case R.id.iv_price_02:
                // Same cycle for the rise header, which resets price_mode and the price icon when
                // it leaves 0.
                if (rose_mode==0) {
                    rose_mode=1;
                    price_mode=0;
                    iv_price_01.setImageResource(R.mipmap.normal01_icon);
                    iv_price_02.setImageResource(R.mipmap.normal02_icon);
                }else {
                    if (rose_mode==1){
                        rose_mode=2;
                        iv_price_02.setImageResource(R.mipmap.normal03_icon);
                    }else if (rose_mode==2){
                        rose_mode=1;
                        iv_price_02.setImageResource(R.mipmap.normal02_icon);
                    }else {
                        return;
                    }
                }
                switchRoseMode();
                break;
        }

    }

    /**
     * switchRoseMode
     * 选择涨幅排序方式
     */
    private void switchRoseMode(){
        // This guard returns unless rose_mode is 1 or 2.
        if (rose_mode!=1 && rose_mode!=2){
            return;
        }
        // All six lists are sorted, including those on hidden tabs, so switching tabs shows the
        // same ordering.
        sortByRose(MainDatas);
        sortByRose(InnovationDatas);
        sortByRose(EcologyDatas);
        sortByRose(MainSelfDatas);
        sortByRose(InnovationSelfDatas);
        sortByRose(EcologySelfDatas);
        if (rose_mode==2){
            // Descending is the ascending order reversed, whatever order the lists held before.
            Collections.reverse(MainDatas);
            Collections.reverse(InnovationDatas);
            Collections.reverse(EcologyDatas);
            Collections.reverse(MainSelfDatas);
            Collections.reverse(InnovationSelfDatas);
            Collections.reverse(EcologySelfDatas);
        }
        mainAdapter.notifyDataSetChanged();
        ecologyAdapter.notifyDataSetChanged();
        innovationAdapter.notifyDataSetChanged();
        mainSelfAdapter.notifyDataSetChanged();
        ecologySelfAdapter.notifyDataSetChanged();
        innovationSelfAdapter.notifyDataSetChanged();
    }

    /**
     * switchPriceMode
     * 选择价格排序方式
     */
    private void switchPriceMode(){
        // This guard returns unless price_mode is 1 or 2, so the lists are only sorted when a
        // price order has been chosen.
        if (price_mode!=1 && price_mode!=2){
            return;
        }
        sortByPrice(MainDatas);
        sortByPrice(InnovationDatas);
        sortByPrice(EcologyDatas);
        sortByPrice(MainSelfDatas);
        sortByPrice(InnovationSelfDatas);
        sortByPrice(EcologySelfDatas);
        if (price_mode==2){
            // Descending is the ascending order reversed, whatever order the lists held before.
            Collections.reverse(MainDatas);
            Collections.reverse(InnovationDatas);
            Collections.reverse(EcologyDatas);
            Collections.reverse(MainSelfDatas);
            Collections.reverse(InnovationSelfDatas);
            Collections.reverse(EcologySelfDatas);
        }
        mainAdapter.notifyDataSetChanged();
        ecologyAdapter.notifyDataSetChanged();
        innovationAdapter.notifyDataSetChanged();
        mainSelfAdapter.notifyDataSetChanged();
        ecologySelfAdapter.notifyDataSetChanged();
        innovationSelfAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        super.onEvent(eventMessage);
        if (eventMessage.getMessage().equals("loginSuccess")){
            loadQuotes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The quotes reload on every resume, including the return from KLineActivity in the "home"
        // case.
        loadQuotes();
    }
}
