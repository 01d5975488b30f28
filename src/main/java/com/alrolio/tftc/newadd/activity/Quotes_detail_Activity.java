/*
 * Shows a quotes screen with two tab labels over two panels, plus a title bar with a back-arrow
 * logo and a search-icon option button. onCreate inflates the layout, looks up both labels and
 * both panels, registers this activity as the labels' click listener and then sets up the title
 * bar. Each tab click passes from onClick into selectTab, and selectTab is the only code here that
 * changes which panel is visible.
 */
package com.alrolio.tftc.newadd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.model.Index_Market;

import java.util.ArrayList;

/**
 * Two-tab quotes screen: selectTab switches which of firstLayout and secondLayout is visible.
 * onCreate builds the title bar, whose option button opens Select_Coin_Activity, and the tabs.
 */
public class Quotes_detail_Activity extends BaseActivity implements View.OnClickListener{
    private TextView firstTab;
    private TextView secondTab;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;

    private int pageIndex = 0;
    private int pageSize = 0;
    private ArrayList<Index_Market> gainList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> loseList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> volumeList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> amountList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> priceList = new ArrayList<Index_Market>();
    private ArrayList<Integer> favoriteIds = new ArrayList<Integer>();        //自选ID

    private boolean loaded = true;

    private ArrayList<Index_Market> mainBlockList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> ecologyBlockList = new ArrayList<Index_Market>();
    private ArrayList<Index_Market> allMarketList = new ArrayList<Index_Market>();

    @Override
    public void onClick(View v) {
        // Only the two tab labels register this listener, so the id is always one of the two ids
        // that selectTab handles.
        selectTab(v.getId());
    }

    /**
     * Colors the chosen label green and the other gray, and shows only the chosen label's panel;
     * an id that matches neither case changes nothing.
     */
    private void selectTab(int tabId){
        switch (tabId){
            case R.id.tv_first_gain:
                firstTab.setTextColor(getResources().getColor(R.color.green));      //涨幅榜
                secondTab.setTextColor(getResources().getColor(R.color.gray));
                secondLayout.setVisibility(View.GONE);
                firstLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_second_self:
                secondTab.setTextColor(getResources().getColor(R.color.green));
                firstTab.setTextColor(getResources().getColor(R.color.gray));
                firstLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * NewApi is suppressed for the Context.getDrawable call below, which the platform added in API
     * level 21.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_detail);
        // These lookups must come after setContentView, because findViewById searches the layout
        // that call inflates.
        firstTab = (TextView) findViewById(R.id.tv_first_gain);
        secondTab = (TextView) findViewById(R.id.tv_second_self);
        firstLayout = (LinearLayout) findViewById(R.id.ll_first);
        secondLayout = (LinearLayout) findViewById(R.id.ll_second);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setTitle(getResources().getString(R.string.trade_detail_entrust_hq));
        setLogoResource(R.mipmap.icon_arrow_left);
        // The option button starts Select_Coin_Activity without asking for a result, so nothing
        // here runs when that screen closes.
        setOptionButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Quotes_detail_Activity.this,Select_Coin_Activity.class));
            }
        },getDrawable(R.mipmap.search_icon)
        );
    }
}
