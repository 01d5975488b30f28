/*
 * Shows a fixed list of ten fee amounts and returns the one the user picks to the calling
 * activity. initViews turns each string in feeValues into a FeesInfosModel whose value is its
 * index, and binds the list through FeesInfoAdapter. A row tap puts the fee and its index in the
 * result intent as "fees" and "value", sets RESULT_OK and finishes the activity.
 */
package com.alrolio.tftc.charge.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.charge.adapter.FeesInfoAdapter;
import com.alrolio.tftc.charge.model.FeesInfosModel;

import java.util.ArrayList;
import java.util.List;

public class ChoiceFeesActivity extends BaseActivity {

    private Context context;

    private List<FeesInfosModel> feeModels;
    private FeesInfoAdapter  feeAdapter;

    private Intent resultIntent;

    private FeesInfosModel currentModel;

    private ListView feeListView;

    /**
     * Fee amounts as strings; their order fixes the index each row returns as its value.
     */
    private String[] feeValues = {"0.0001", "0.0002", "0.0003", "0.0004", "0.0005", "0.0006", "0.0007", "0.0008", "0.0009", "0.001"};

    private void initViews() {
        setTitle(getResources().getString(R.string.text_choice_fee));

        feeListView = (ListView) findViewById(R.id.list);
        feeModels = new ArrayList<FeesInfosModel>();
        String[] fees = feeValues;
        for (int i = 0; i < fees.length; i++) {
            currentModel = new FeesInfosModel();
            currentModel.setFees(fees[i] + "");
            currentModel.setValue(i + "");
            feeModels.add(currentModel);
        }
        if(feeModels != null && feeModels.size() !=0){
            feeAdapter = new FeesInfoAdapter(context, feeModels);
            feeListView.setAdapter(feeAdapter);
            feeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    resultIntent = new Intent();
                    // Tapping the third row returns fees "0.0003" and value "2".
                    resultIntent.putExtra("fees", feeModels.get(position).getFees());
                    resultIntent.putExtra("value", feeModels.get(position).getValue() + "");
                    setResult(RESULT_OK, resultIntent);
                    ChoiceFeesActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_fees);
        // context must be set before initViews, which passes it to the adapter.
        context = this;
        initViews();
    }
}
