/*
 * Shows the user's OTC orders across five status tabs and lets them narrow the list with a filter
 * sheet that slides up from the bottom. initData builds the pages, then fetches the coin list that
 * the filter needs to turn a coin button into a coin id. One OrderFilter object is shared by the
 * dialog listeners. It is posted on EventBus with action "refreshOtcOrder" on every onResume and
 * whenever the dialog is confirmed, so subscribers can reload against the current filter.
 * RedDotEvent messages show or hide the three tab badges.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.fragment.Otc_order_fragment;
import com.alrolio.tftc.newadd.model.RedDotEvent;
import com.alrolio.tftc.newadd.model.OrderFilter;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Otc_order_Activity extends BaseActivity {
    /**
     * Page list handed to the adapter; entry i is shown under tabTitles entry i, so both lists
     * must be filled in the same order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * One order page per status number passed to the constructor; initViews builds them and
     * decides their tab order.
     */
    private Otc_order_fragment fragmentStatus2;
    private Otc_order_fragment fragmentStatus3;
    private Otc_order_fragment fragmentStatus4;
    private Otc_order_fragment fragmentStatus5;
    private Otc_order_fragment fragmentStatus6;
    /**
     * Built lazily on the first open and reused afterwards, so radio selections and their
     * listeners survive between openings.
     */
    private Dialog selectDialog;
    /**
     * Created in initViews and mutated in place by the dialog listeners; onResume and the confirm
     * button post this same instance.
     */
    private OrderFilter orderFilter;
    ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Filled by loadCoinList with entries read by the "coinName" and "fcoinid" keys; it stays
     * empty until that request succeeds.
     */
    private ArrayList<Map<String, Object>> coinList = new ArrayList<>();
    @BindView(R.id.otc_select)
    TextView otc_select;
    @BindView(R.id.ll_select)
    LinearLayout ll_select;
    @BindView(R.id.iv_select)
    ImageView iv_select;

    /**
     * Badges for the first three tabs: redDotStatus1 follows event value "2", redDotStatus2
     * follows "3" and redDotStatus3 follows "6".
     */
    private View redDotStatus1;
    private View redDotStatus2;
    private View redDotStatus3;

    /**
     * Fetches trade settings with no parameters and replaces coinList with the list found under
     * the response's data."0". On failure a toast is shown and coinList keeps its old content,
     * which is empty on first load. The loading indicator is dismissed in every callback.
     */
    private void loadCoinList(){
        showLoading(R.string.string_loading);
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.post("/app/v1/getTradeSetting",params,new ApiCallback(){
            @Override
            public void onUnauthorized() {
                dismissLoading();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastUtil.show(context,msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                dismissLoading();
                coinList.clear();
                // Expects a body shaped like {"data": {"0": [ {coinName, fcoinid, ...}, ... ]}};
                // the casts are unchecked, so a different shape surfaces only when the entries are
                // read.
                Map<String, Object> map= (Map<String, Object>) data.get("data");
                coinList.addAll((Collection<? extends Map<String, Object>>) map.get("0"));

            }
        });
    }
    private void showFilterDialog(){
        if (selectDialog == null ){
            selectDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.otc_order_select_dialog, null);
            RadioGroup rgOrder = (RadioGroup) view.findViewById(R.id.rg_order);
            RadioGroup rgCoin = (RadioGroup) view.findViewById(R.id.rg_coin);
            RadioGroup rgTime = (RadioGroup) view.findViewById(R.id.rg_time);
            rgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Type codes written to the filter: 0 for buy and 1 for sell. Reset writes 3,
                    // which the confirm check treats as no type filter. Ids from clearCheck (-1)
                    // match no case and leave the type unchanged.
                    switch (checkedId){
                        case R.id.rb_buy:
                            orderFilter.setType(0);
                            break;
                        case R.id.rb_sell:
                            orderFilter.setType(1);
                            break;
                    }
                }
            });
            rgCoin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Start at "-1" so a coin that is not in coinList (for example, before
                    // loadCoinList has succeeded) is sent as "-1", not as the blank "" that reset
                    // uses for no coin filter.
                    orderFilter.setCoinId("-1");
                    switch (checkedId){
                        case R.id.rb_usdt:
                            // Scans the whole list, so if two entries share a name, the last match
                            // wins.
                            for (Map<String, Object> map : coinList) {
                                if(MapUtil.getStringOrEmpty(map,"coinName").equals("USDT")){
                                    orderFilter.setCoinId(MapUtil.getStringOrEmpty(map,"fcoinid"));
                                }
                            }
                            break;
                        case R.id.rb_btc:
                            for (Map<String, Object> map : coinList) {
                                if(MapUtil.getStringOrEmpty(map,"coinName").equals("BTC")){
                                    orderFilter.setCoinId(MapUtil.getStringOrEmpty(map,"fcoinid"));
                                }
                            }
                            break;
                        case R.id.rb_eth:
                            for (Map<String, Object> map : coinList) {
                                if(MapUtil.getStringOrEmpty(map,"coinName").equals("ETH")){
                                    orderFilter.setCoinId(MapUtil.getStringOrEmpty(map,"fcoinid"));
                                }
                            }
                            break;
                        case R.id.rb_eos:
                            for (Map<String, Object> map : coinList) {
                                if(MapUtil.getStringOrEmpty(map,"coinName").equals("EOS")){
                                    orderFilter.setCoinId(MapUtil.getStringOrEmpty(map,"fcoinid"));
                                }
                            }
                            break;
                    }
                }
            });
            rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Ranges: one month runs from a month before now to today, recent three months
                    // from three months before now to today, older than three months from a blank
                    // start to three months before now.
                    switch (checkedId){
                        case R.id.rb_one_month:
                            orderFilter.setStartDate(DateUtil.getLastMonth(new Date(System.currentTimeMillis())));
                            orderFilter.setEndDate(DateUtil.getToday());
                            break;
                        case R.id.rb_three_recent:
                            orderFilter.setStartDate(DateUtil.getThreeMonthsAgo(new Date(System.currentTimeMillis())));
                            orderFilter.setEndDate(DateUtil.getToday());
                            break;
                        case R.id.rb_three_ago:
                            orderFilter.setStartDate("");
                            orderFilter.setEndDate(DateUtil.getThreeMonthsAgo(new Date(System.currentTimeMillis())));
                            break;
                    }
                }
            });
            Button btn_reset = ( Button ) view.findViewById( R.id.btn_reset);
            Button btn_confirm = ( Button ) view.findViewById( R.id.btn_confirm);
            // Clears all three groups, then writes the no-filter values. Nothing is posted until
            // confirm is pressed.
            btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rgOrder.clearCheck();
                    rgCoin.clearCheck();
                    rgTime.clearCheck();
                    // These writes must follow clearCheck, because clearing rgCoin fires its
                    // listener, which sets the coin id to "-1"; setting "" afterwards overrides
                    // it.
                    orderFilter.setType(3);
                    orderFilter.setCoinId("");
                    orderFilter.setStartDate("");
                    orderFilter.setEndDate("");
                }
            });
            // Closes the sheet, posts the filter for a reload and recolours the filter row to show
            // whether any filter is active.
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                    orderFilter.setAction("refreshOtcOrder");
                    EventBus.getDefault().post(orderFilter);
                    // The row goes back to black with the "no" icon only when all four fields hold
                    // the reset values, e.g. type 3 with blank dates and a blank coin id. A coin
                    // id of "-1" counts as an active filter.
                    if(orderFilter.getType() == 3 && StringUtil.isBlank(orderFilter.getStartDate()) && StringUtil.isBlank(orderFilter.getEndDate()) && StringUtil.isBlank(orderFilter.getCoinId())){
                        otc_select.setTextColor(getResources().getColor(R.color.black));
                        iv_select.setImageResource(R.mipmap.select_icon_no);
                    }else {
                        otc_select.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                        iv_select.setImageResource(R.mipmap.select_icon_yes);
                    }

                }
            });

            // Anchors the sheet to the bottom of the screen and stretches it to full width.
            selectDialog.setContentView(view);
            Window mWindow = selectDialog.getWindow();
            mWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindow.setAttributes(lp);
        }
        selectDialog.show();
    }


    /**
     * Finds the views, creates the shared filter and wires five order pages to the tabs.
     */
    private void initViews(){
        orderFilter = new OrderFilter();
        viewPager = (ViewPager) findViewById(R.id.vp_trade);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        redDotStatus1 = findViewById(R.id.view_red_status1);
        redDotStatus2 = findViewById(R.id.view_red_status2);
        redDotStatus3 = findViewById(R.id.view_red_status3);
        fragmentStatus2 = new Otc_order_fragment(2);
        fragmentStatus3 = new Otc_order_fragment(3);
        fragmentStatus4 = new Otc_order_fragment(4);
        fragmentStatus5 = new Otc_order_fragment(5);
        fragmentStatus6 = new Otc_order_fragment(6);


        // Tab order is status 2, 3, 6, 5, 4, not the construction order. The titles below follow
        // the same sequence, and the last tab (status 4) uses the success-order title.
        fragments.add(fragmentStatus2);
        fragments.add(fragmentStatus3);
        fragments.add(fragmentStatus6);
        fragments.add(fragmentStatus5);
        fragments.add(fragmentStatus4);
        tabTitles.add(getResources().getString(R.string.text_otc_order_status2));
        tabTitles.add(getResources().getString(R.string.text_otc_order_status3));
        tabTitles.add(getResources().getString(R.string.text_otc_order_status6));
        tabTitles.add(getResources().getString(R.string.text_otc_order_status5));
        tabTitles.add(getResources().getString(R.string.text_otc_success_order));
        PagerFragmentAdapter adpter = new PagerFragmentAdapter(getSupportFragmentManager(),tabTitles, fragments);
        viewPager.setAdapter(adpter);
        // A limit of 5 with five pages keeps every page in memory, so switching tabs does not
        // destroy and rebuild them.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);//让tab layout 和ViewPager产生关联
        tabLayout.setTabsFromPagerAdapter(adpter);
    }

    /**
     * initViews runs first because it creates orderFilter, which the dialog and onResume rely on.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitleRes(R.string.text_otc_order_title);
        initViews();
        loadCoinList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_order;
    }

    /**
     * Bound to the filter row through the generated view binding; it only opens the filter sheet.
     */
    @OnClick({R.id.ll_select})
    public void onClick(View view) {
        switch (view.getId()) {
            // 筛选
            case R.id.ll_select: {
                showFilterDialog();
                break;
            }
        }
    }

    /**
     * Handles only events of type "setRedView". A positive value shows the matching badge and its
     * negative hides it, e.g. "3" shows redDotStatus2 and "-3" hides it. Other values are ignored.
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventModel(RedDotEvent event) {
        switch (event.getType()) {
            case "setRedView":
                switch (event.getValue()) {
                    case "2":
                        redDotStatus1.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        redDotStatus2.setVisibility(View.VISIBLE);
                        break;
                    case "6":
                        redDotStatus3.setVisibility(View.VISIBLE);
                        break;
                    case "-2":
                        redDotStatus1.setVisibility(View.INVISIBLE);
                        break;
                    case "-3":
                        redDotStatus2.setVisibility(View.INVISIBLE);
                        break;
                    case "-6":
                        redDotStatus3.setVisibility(View.INVISIBLE);
                        break;
                }
        }
    }

    /**
     * Posts the current filter every time the screen comes to the front, including the first
     * start, so the pages reload with whatever filter was last chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orderFilter.setAction("refreshOtcOrder");
        EventBus.getDefault().post(orderFilter);
    }
}
