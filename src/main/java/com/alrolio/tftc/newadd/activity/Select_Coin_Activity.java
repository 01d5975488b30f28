/*
 * Coin search screen: a search box styled in code sits above a list of past searches. Tapping a
 * history entry shows a toast and copies the entry's text into the search box without submitting
 * it. Submitting shows a toast whose text depends on whether the query is empty.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.SelectHistoryAdapter;
import com.alrolio.tftc.util.ToastUtil;

import java.lang.reflect.Field;

public class Select_Coin_Activity extends Activity {
    private SearchView searchView;
    private RecyclerView historyList;
    private SelectHistoryAdapter historyAdapter;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select__coin);
        initViews();
    }

    private void initViews() {
        searchView = (SearchView) findViewById(R.id.search_view);
        setupSearchView(searchView);
        historyList = (RecyclerView) findViewById(R.id.rl_select_histroy);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SelectHistoryAdapter(5, this);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setClickListener(new SelectHistoryAdapter.OnHistorySelectListener() {
            @Override public void onHistorySelected(int position, String history) {
                ToastUtil.show(Select_Coin_Activity.this, position + "测试" + history);
                // Passing false fills the box without firing onQueryTextSubmit.
                searchView.setQuery(history, false);
            }
        });
    }

    /**
     * The listener at the end is attached to the searchView field, not to the parameter. It
     * therefore relies on initViews assigning the field before this call.
     */
    public void setupSearchView(SearchView searchView) {
        searchView.setFocusable(false);
        // Keeps the field expanded rather than collapsed to an icon; setFocusable(false) stops it
        // from taking focus on its own.
        searchView.setIconifiedByDefault(false);
        SpannableString hintString = new SpannableString(getResources().getString(R.string.text_search_coin));
        // Applies a 13dp size (the second argument, true, means the unit is dip) and the text_gray
        // colour across the whole hint.
        AbsoluteSizeSpan spannableSpan = new AbsoluteSizeSpan(13, true);
        hintString.setSpan(spannableSpan, 0, hintString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan spansColor = new ForegroundColorSpan(getResources().getColor(R.color.text_gray));
        hintString.setSpan(spansColor, 0, hintString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        searchView.setQueryHint(hintString);

        // Finds SearchView's internal text field by its framework resource name. The field is then
        // set to 13sp black text, a height of 30 pixels, and left, vertically centred gravity.
        int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView)searchView.findViewById(searchTextViewId);
        searchTextView.setTextSize(13);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setHeight(30);
        searchTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        Class<?> argClass = searchView.getClass();
        try {
            // Reads the private mSearchPlate field through reflection. getDeclaredField searches
            // only the exact runtime class, so any lookup or access error is caught and printed,
            // and the default background stays.
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundResource(R.drawable.searchview_line);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                ToastUtil.show(Select_Coin_Activity.this, s.isEmpty() ? getResources().getString(R.string.text_record_not_null) : getResources()
                        .getString(R.string.text_search_success));
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }
}
