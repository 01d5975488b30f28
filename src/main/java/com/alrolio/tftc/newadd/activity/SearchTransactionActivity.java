/*
 * Lets the user search a list of markets passed in by the caller and keeps a list of markets
 * viewed recently. loadMarkets copies the market names into a list that matches allMarkets index
 * by index, and restores the recent list from preferences. Each query change filters by name into
 * searchResults. Tapping a result opens the K-line screen, adds that market to the recent list if
 * absent, and saves the recent list. Cancel clears the query and shows the recent list again.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.CoinCollectAdapter;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchTransactionActivity extends BaseActivity implements View.OnClickListener {
    private SearchView searchView;
    private RecyclerView searchResultList, recentViewList;
    private CoinCollectAdapter searchAdapter, recentAdapter;
    /**
     * Holds the same index order as allMarkets, so a name found at index i maps back to
     * allMarkets.get(i).
     */
    private ArrayList<String> marketNames = new ArrayList<>();
    private ArrayList<Index_Market> allMarkets = new ArrayList<>();
    private ArrayList<Index_Market> searchResults = new ArrayList<>();
    /**
     * Stored as JSON under "markets_recent_view" and restored by loadMarkets.
     */
    private ArrayList<Index_Market> recentMarkets = new ArrayList<>();
    private LinearLayout recentViewLayout;
    private TextView cancelText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_transaction;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // initViews must run first: loadMarkets notifies recentAdapter, which initViews creates.
        initViews();
        loadMarkets();
    }
    private void initViews() {
        setActionBarTitle(getResources().getString(R.string.string_search_transaction));
        searchView = (SearchView) findViewById(R.id.search_view);
        setupSearchView(searchView);
        searchResultList = (RecyclerView) findViewById(R.id.rv_search_transaction);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new CoinCollectAdapter(this, searchResults);
        searchResultList.setAdapter(searchAdapter);
        searchAdapter.setCollectListener(
                new CoinCollectAdapter.OnCollectClickListener() {
                    @Override
                    public void onCollectClick(int position, String coinID, String coinName) {
                        Intent collectIntent = new Intent(SearchTransactionActivity.this, KLineActivity.class);
                        // coinID must be decimal integer text, because Integer.valueOf throws on
                        // anything else.
                        collectIntent.putExtra("coinid", Integer.valueOf(coinID));
                        collectIntent.putExtra("name", coinName);
                        startActivity(collectIntent);
                        Index_Market search = searchResults.get(position);
                        // contains uses Index_Market.equals to decide whether the market is
                        // already listed.
                        if(!recentMarkets.contains(search)){
                            recentMarkets.add(search);
                            recentAdapter.notifyDataSetChanged();
                        }
                        Gson gson = new Gson();
                        // The whole recent list is written back after each tap, replacing the
                        // stored value.
                        String jsonString = gson.toJson(recentMarkets);
                        PrefsUtil.save(SearchTransactionActivity.this, "markets_recent_view",  jsonString);
                    }
                }
        );
        recentViewLayout = (LinearLayout) findViewById(R.id.ll_recent_view);
        recentViewList = (RecyclerView) findViewById(R.id.rv_recent_view);

        recentAdapter = new CoinCollectAdapter(this, recentMarkets);
        recentViewList.setLayoutManager(new LinearLayoutManager(this));
        recentViewList.setAdapter(recentAdapter);
        recentAdapter.setCollectListener(
                new CoinCollectAdapter.OnCollectClickListener() {
                    @Override
                    public void onCollectClick(int position, String coinID, String coinName) {
                        Intent recentIntent = new Intent(SearchTransactionActivity.this, KLineActivity.class);
                        recentIntent.putExtra("coinid", Integer.valueOf(coinID));
                        recentIntent.putExtra("name", coinName);
                        startActivity(recentIntent);
                    }
                }
        );
        cancelText = (TextView)findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
    }

    private void loadMarkets(){
        // The caller must supply the "allMarket" extra; its size is read at once.
        allMarkets = (ArrayList<Index_Market>)getIntent().getSerializableExtra("allMarket");
        LogUtil.info("---",""+allMarkets.size());
        for (int i = 0;i<allMarkets.size();i++){
            marketNames.add(allMarkets.get(i).getCoin_name());
        }
        // Loads "" when nothing has been saved yet.
        String jsonString = (String) PrefsUtil.load(this,"markets_recent_view","");
        Gson gson = new Gson();
        ArrayList<Index_Market> recentList = gson.fromJson(jsonString, new TypeToken<ArrayList<Index_Market>>() {
        }.getType());
        // Gson returns null for empty input, so on first use the recent list stays empty.
        if(!(recentList == null)){
            recentMarkets.clear();
            recentMarkets.addAll(recentList);
            recentAdapter.notifyDataSetChanged();
        }
    }
    public void setupSearchView(SearchView searchView) {
        searchView.setFocusable(false);
        searchView.setIconifiedByDefault(false);
        searchView.onActionViewExpanded();
        SpannableString ssb = new SpannableString(getResources().getString(R.string.string_search_transaction));
        // Size 13 with dip set to true, applied across the whole hint.
        ssb.setSpan(new AbsoluteSizeSpan(13,true),0,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)),0,ssb.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchView.setQueryHint(ssb);
        // Finds the SearchView's inner text field by its platform id name so that its text size,
        // color, height and gravity can be set.
        int searchEditIdentify = searchView.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null);
        TextView searchEdit = (TextView) searchView.findViewById(searchEditIdentify);
        searchEdit.setTextSize(13);
        searchEdit.setTextColor(Color.BLACK);
        // This height is in pixels.
        searchEdit.setHeight(30);
        searchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Class<?> cls = searchView.getClass();
        try {
            // Reads the platform SearchView's private mSearchPlate field to restyle its
            // background; if the lookup fails, the exception is printed and the default background
            // is kept.
            Field field = cls.getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View plate = (View) field.get(searchView);
            plate.setBackgroundResource(R.drawable.searchview_line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the field rather than the parameter; initViews assigns the field before calling
        // this method, so both refer to the same view.
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // The query is trimmed and uppercased before matching, so "ab" searches for "AB".
                String query = s.trim().toUpperCase();
                filterMarkets(query);
                return false;
            }
        });
    }
    private void filterMarkets(String query){
        // A blank query changes nothing, so whichever list was showing stays as it was.
        if(!StringUtil.isBlank(query)){
            recentViewLayout.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
            searchResults.clear();
            for (int i =0;i<marketNames.size();i++){
                // The match is a case-sensitive substring test against the names as stored, so
                // only names that contain the uppercased query match.
                if(marketNames.get(i).contains(query)){
                    searchResults.add(allMarkets.get(i));
                }
            }
            LogUtil.info("---搜索的结果+",""+searchResults.size());
            searchAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // Clears the text without submitting it, then swaps the result list for the recent
                // list.
                searchView.setQuery("", false);
                searchResultList.setVisibility(View.GONE);
                recentViewLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
