/*
 * Shows a fixed list of three card types and sends the chosen one back to the calling activity.
 * onCreate reads the current card name and type from the launching intent, sets up the screen, and
 * fills the list. Tapping a row puts that row's name and numeric type into a result intent and
 * finishes. Pressing Back instead hands back the values that came in, so both exits reply with
 * RESULT_OK and the same two extras.
 */
package com.alrolio.tftc.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCardTypeActivity extends BaseActivity {
	/**
	 * Pairs a display label with the numeric type code that is returned to the caller.
	 */
	class CardTypeItem {
		private String name;
		private int type;
		
		public CardTypeItem(String name,int type) {
			this.name = name;
			this.type = type;
		}
		
		public String getName() {
			return this.name;
		}
		
		public int getType() {
			return this.type;
		}
	}
	
	private Context activityContext;
	private ListView cardTypeList;
	private String cardName;
	private int cardType;
	
	private void initViews() {
		cardTypeList = (ListView)findViewById(R.id.register_chose_country_code_list);
		
		List<CardTypeItem> cardTypeItems = new ArrayList<CardTypeItem>();
		
		// Type codes follow list order: the first row returns 0, the second 1 and the third 2.
		CardTypeItem item1 = new CardTypeItem("身份证", 0);
		cardTypeItems.add(item1);
		CardTypeItem item2 = new CardTypeItem("护照", 1);
		cardTypeItems.add(item2);
		CardTypeItem item3 = new CardTypeItem("通行证", 2);
		cardTypeItems.add(item3);
		
		cardTypeList.setAdapter(new CardTypeAdapter(this, cardTypeItems));
		cardTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
									View v, int position, long arg3) {
				
				// The item is taken from the adapter at the tapped position, so the returned
				// extras match the row that was shown.
				CardTypeItem item = (CardTypeItem) (cardTypeList.getAdapter().getItem(position));
				Intent data = new Intent();
				data.putExtra("cardname", item.getName());
				data.putExtra("cardtype", item.getType());
				setResult(RESULT_OK, data);
				finish();
			}
		});	
	}
	
	/**
	 * Holds a row's two text views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private TextView nameView;
		private TextView codeView;
	}
	
	class CardTypeAdapter extends ListItemAdapter<CardTypeItem> {

		public CardTypeAdapter(Context context, List<CardTypeItem> items) {
			super(context, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardTypeItem item = (CardTypeItem)getItem(position);
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_chose_country, null);
				
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.register_chose_country_code_country);
				holder.codeView = (TextView)convertView.findViewById(R.id.register_chose_country_code_country_code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The code view is hidden, so only the label shows and the type text set below stays
			// invisible.
			holder.codeView.setVisibility(View.GONE);
			holder.nameView.setText(item.getName());
			holder.codeView.setText(String.format("%d", item.getType()));
			
			return convertView;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        this.cardName = intent.getStringExtra("cardname");
        // Falls back to type 0 when the caller sent no "cardtype" extra, and cardName is null in
        // that case.
        this.cardType = intent.getIntExtra("cardtype", 0);
        
        setContentView(R.layout.activity_registe_chose_country);
        this.activityContext = this;
        setTitle(getResources().getString(R.string.text_card_type_));
        initViews();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the selection the screen was opened with
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Intent data = new Intent();
			// Uses the same "cardname" and "cardtype" keys as the row-click path, so the caller
			// can read both exits the same way.
			data.putExtra("cardname", this.cardName);
			data.putExtra("cardtype", this.cardType);
			setResult(RESULT_OK, data);
			finish();
			return false;
		}

        // Keys other than Back keep the default handling.
        return super.onKeyDown(keyCode, event);
	}
	
}
