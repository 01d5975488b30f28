/*
 * Shows a list of coins passed in the "data" intent extra and returns the tapped coin's shortname,
 * id and name as an OK result. If the extra is missing or empty, setup stops early. In that case
 * no adapter or click listener is set, so the list stays blank and nothing can be chosen.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.adapter.ChargeCoinAdapter2;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 杠杆币种
 */

public class ChoiceLeverTypeActivity extends BaseActivity {

    private Context context;

    private ListView questionListView;// 币种列表框

    private List<ChargeCoinModel> chargeCoins;
    private ChargeCoinAdapter2 adapter;

    private int selectedIndex = 0;

    private void initViews() {
        setTitle(getResources().getString(R.string.text_choice_quesiton));
        // 初始化控件
        questionListView = (ListView) findViewById(R.id.list_question);
        chargeCoins = new ArrayList<>();
        if (getIntent() != null) {
            // The serializable extra is cast without a check; if it is missing, the null replaces
            // the empty list and is caught by the test below.
            chargeCoins = (List<ChargeCoinModel>) getIntent().getSerializableExtra("data");
        }
        // An early return here also skips the click listener, so an empty screen can only be left
        // with back navigation.
        if (chargeCoins == null || chargeCoins.size() == 0) {
            return;
        } else {
            adapter = new ChargeCoinAdapter2(context, chargeCoins);
            questionListView.setAdapter(adapter);
        }

        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads "shortname", "coinid" (the model's id) and "strname", a string
                // even when the name is null.
                intent.putExtra("shortname", chargeCoins.get(position).getShortname());
                intent.putExtra("coinid", chargeCoins.get(position).getId());
                intent.putExtra("strname", chargeCoins.get(position).getName() + "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_lever_type);// 渲染主布局
        // Set context before initViews, because the adapter is built with it.
        context = this;
        initViews();
    }
}
