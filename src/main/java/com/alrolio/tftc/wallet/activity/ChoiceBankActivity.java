/*
 * Lists the bank entries passed in the data extra, marks the one whose id matches the optional
 * bankid extra, and returns the tapped entry's name and id to the caller.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.wallet.adapter.BankChoiceAdapter;
import com.alrolio.tftc.wallet.model.BankMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行卡界面
 */
public class ChoiceBankActivity extends BaseActivity {

	/** 接收数据 */
	List<BankMessageModel> bankList;

	/** 列表listView */
	private ListView listView;
	private BankChoiceAdapter adapter;
	private Context context;

	/** 选中卡id 属于传递值 */
	private int bankId = 0;

	/** 返回结果数据 */
	private Intent resultIntent;
	
	
	private void initViews(){
		setTitle(getResources().getString(R.string.text_choce_bank));
		listView = (ListView) findViewById(R.id.list);
		bankList = new ArrayList<BankMessageModel>();
		Intent intent = getIntent();
		// bankid arrives as a string and is parsed to an int; without the extra, 0 is used.
		if (intent.getStringExtra("bankid") != null) {
			bankId = Integer.parseInt(intent.getStringExtra("bankid"));
		}
		bankList = (List<BankMessageModel>) intent
				.getSerializableExtra("data");
		// With no list, or an empty one, no adapter or click listener is set, so the screen offers
		// nothing to pick.
		if (null != bankList && bankList.size() != 0) {
			adapter = new BankChoiceAdapter(context, bankList, bankId);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int postion, long id) {
					resultIntent = new Intent();
					resultIntent.putExtra("bankname", bankList.get(postion)
							.getBankName());
					// The id is returned as a string, the same form in which bankid is read above;
					// finish then hands the result to the starting activity.
					resultIntent.putExtra("bankid", bankList.get(postion)
							.getId() + "");
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_bank);
		context = this;
		initViews();
	}
}
