/*
 * Shows a list of country labels and hands the one the user taps back to the calling activity as
 * the "cnname" extra. onCreate keeps the incoming "cnname" value, sets the layout and calls
 * initViews. initViews builds an in-memory list of CountryCode label/number pairs from string
 * resources and binds it through CountryAdapter, which reuses row views via ViewHolder. A row tap
 * and the back key both finish the activity with RESULT_OK. The tap returns the chosen label,
 * while back returns the label that was passed in, so the caller keeps its earlier choice when the
 * user leaves without picking. The number stored with each entry goes into a hidden text view and
 * is never sent back.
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

/**
 * It reports back only through setResult, so a caller sees the chosen label only if it started
 * this activity for a result and reads "cnname" from the returned intent.
 */
public class ChoiceCountryActivity extends BaseActivity {

	/**
	 * Holds this activity. onCreate sets it and initViews uses it for every resource lookup, so it
	 * is null until onCreate reaches that assignment.
	 */
	private Context context;
	/**
	 * Kept as a field so the anonymous click listener can reach the adapter through it after
	 * initViews has returned.
	 */
	private ListView countryListView;
    /**
     * The label the caller passed in as "cnname", or null when the starting intent carries no such
     * extra. Nothing here displays it; it is only echoed back when the back key is pressed.
     */
    private String countryName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before the layout is set. The value is stored unchanged and not checked, so an
        // empty or unknown label is handed back exactly as received.
        countryName = getIntent().getStringExtra("cnname");
		// The layout must be set before initViews, because initViews looks up the list
		// view with findViewById.
		setContentView(R.layout.activity_registe_chose_country);

		// Must be assigned before initViews runs, since every list entry reads its label
		// through context.getResources().
		context = this;
		// The title comes from a localized string resource, so it follows the device language just
		// like the row labels do.
		setTitle(getResources().getString(R.string.register_country));
		initViews();
	}

	/**
	 * Builds the country list, fills the ListView and wires the row click.
	 * It expects the content view and the context field to be set already.
	 */
	private void initViews(){

		// The cast assumes the view with this id in the layout is a ListView. Any other widget
		// type would throw ClassCastException as soon as the activity opens.
		countryListView =  (ListView)findViewById(R.id.register_chose_country_code_list);

		// Rows appear in the order entries are added, with no sorting and no duplicate check. A
		// label added twice therefore shows as two rows, and a tap on either returns the same
		// name. The list is rebuilt each time onCreate runs.
		List<CountryCode> countryCodeList = new ArrayList<CountryCode>();

		// Each entry pairs a label resolved now, in the current locale, with a fixed integer. The
		// label is what the caller receives, so it comes back in that locale's language rather
		// than as a stable key.
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.china),86));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.HongKong),852));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.TaiWan),886));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Germany),49));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Australia),61));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Brazil),55));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Canada),1));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.France),353));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Holland),31));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Japan),81));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Korea),82));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.MaCao),853));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Malaysia),60));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.USA),1));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.UK),44));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Thailand),66));

		// The same integer can occur under different labels; for example, 1 is stored with the
		// Canada, USA and jnd labels. Only the label is returned, so such repeats do not change
		// the result.
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.angela),244));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.afuhan),93));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.aerbaniya),355));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.aerjiliya),213));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.andaoergongheguo),376));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.anguiladao),1264));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.atghbbd),1268));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.agt),54));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ymny),374));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ass),247));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.adly),61));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.adl),43));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.asbj),994));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bhm),1242));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bl),973));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mjlg),880));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bbds),1246));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Belarus),375));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Belgium),32));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.blz),501));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bn),229));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bmdqd),1441));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.blwy),591));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bzwl),267));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bx),55));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wl),673));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bjly),359));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bjlfs),226));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.md),95));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bjd),257));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kml),237));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jnd),1));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kmqd),1345));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zfghg),236));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zd),235));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zl),56));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.glby),57));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.gg),242));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kkqd),682));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.gsdnj),506));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.gb),53));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.spls),357));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jk),420));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.dm),45));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jbt),253));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.dmnjghg),1890));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.egde),593));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.aj),20));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sewd),503));

		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.asny),372));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.aseby),251));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Fiji),679));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.fl),358));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.fg),353));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.fsgyn),594));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jp),241));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Georgia),995));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.dg),49));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zblt),350));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xn),30));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.glnd),1809));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wdml),502));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jny),224));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.gyn),592));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hd),509));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hdls),504));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xyl),36));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bd),354));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.yd),91));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ydnxy),62));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.yl),98));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ylk),964));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ael),353));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ysl),972));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ydl),39));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ktdw),225));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ymj),1876));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.rb),81));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Jordan),962));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jpz),855));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hskst),327));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kny),254));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hg),82));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kjt),965));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jejst),331));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lw),856));

		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ltwy),371));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nbn),961));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lst),266));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kbly),231));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lby),218));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lzdsd),423));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ltw),370));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lsb),352));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mdjsj),261));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mlw),265));
		// The Malaysia label and its number were also added in the first group. The list therefore
		// holds two identical rows for it, and tapping either returns the same name.
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Malaysia),60));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.medf),960));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ml),223));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.met),356));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mtnk),596));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mlqs),230));

		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mxg),52));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.medw),373));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mng),377));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mg),976));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mtsld),1664));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.mlg),212));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.msbk),258));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lmby),264));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Nauru),674));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nbe),977));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hsadls),599));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.hl),31));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xxl),64));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.njlg),505));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nre),227));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nnly),234));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.NorthKorea),850));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nw),47));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.am),968));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bjst),92));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nnm),57));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bbyxjln),675));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.blg),595));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Peru),51));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bolan),48));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.fsbllxy),689));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.pty),351));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.bdng),1787));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.kte),974));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.llw),262));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.lmly),40));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slxy),1758));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.swstd),1784));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.dsmy),684));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xsmy),685));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.smln),378));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.stalb),66));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.snje),221));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sse),248));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slla),232));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slfk),421));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slwny),86));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slm),77));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sml),252));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nf),27));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xby),34));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sllk),94));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.slxy),1758));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.swst),1784));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sd),24));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.sln),597));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.swsl),268));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.rd),46));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ruishi),41));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.xly),963));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tjkst),992));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tsny),255));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.Togo),228));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tj),676));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tlndhdbg),1809));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tns),216));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.teq),90));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.tkmst),993));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wgd),256));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wkl),380));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.alblhqzg),971));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wlg),598));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wzbkst),233));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.wnrl),58));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.yn),84));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.ym),967));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nslf),381));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.nf),27));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.jbbw),263));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zye),243));
		countryCodeList.add(new CountryCode(context.getResources().getString(R.string.zby),260));
		// CountryAdapter hands the list to ListItemAdapter. Both row rendering and the click
		// handler read entries back by position through getItem, so a row's position must match
		// its index in this list.
		countryListView.setAdapter(new CountryAdapter(this,countryCodeList));
		// A tap is the only path that returns a label different from the one passed in.
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				// The cast is needed because getItem returns Object. index is the tapped row's
				// position; for example, tapping the first row yields the entry built from
				// R.string.china.
				CountryCode countryCode = (CountryCode)countryListView.getAdapter().getItem(index);
				Intent intent = new Intent();
				// Only the label travels back. The integer code is dropped, so the caller receives
				// no number.
				intent.putExtra("cnname",countryCode.getName());
				// The result is set before finish so that it is delivered to the caller when this
				// activity closes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Intercepts back so that leaving without a choice still reports RESULT_OK along with the
	 * original label. By result code alone the caller cannot tell a cancel from a pick, and when
	 * no "cnname" was passed in, the returned extra is null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hand back the country name that was passed in
			Intent intent = new Intent();
			intent.putExtra("cnname",this.countryName);
			setResult(RESULT_OK, intent);
			finish();
			// finish has already been called, so the activity closes whatever is returned here.
			// Returning false reports the key as not handled by this method.
			return false;
		} else {
			// Every key other than back keeps the default handling from the base class.
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Renders each CountryCode as one row, using the inflater and getItem inherited from
	 * ListItemAdapter.
	 */
	class CountryAdapter extends ListItemAdapter<CountryCode> {

		public CountryAdapter(Context context, List<CountryCode> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item is fetched by position, the same way the click listener looks up the tapped
			// entry, so what a row shows and what a tap returns always refer to the same entry.
			CountryCode country = (CountryCode) getItem(position);
			ViewHolder holder = null;
			// A null convertView means no row is available for reuse. A new row is then inflated,
			// its two text views are looked up once, and they are cached in a ViewHolder stored as
			// the view's tag. Recycled rows take the holder from the tag instead of searching the
			// view tree again.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.cell_chose_country, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.register_chose_country_code_country);
				holder.codeView = (TextView)convertView.findViewById(R.id.register_chose_country_code_country_code);
				convertView.setTag(holder);
			}else{
				// This cast holds only because each recycled row was first created by this method,
				// which is the only place that sets the tag.
				holder = (ViewHolder)convertView.getTag();
			}
			// Visibility is reset on every bind, for new and recycled rows alike, so the number
			// column never shows. With GONE the view also takes no space in the row layout,
			// although its text is still set below.
			holder.codeView.setVisibility(View.GONE);
			holder.nameView.setText(country.getName());
			// Formats the integer in decimal; for example, 852 becomes "852". The text is kept on
			// the hidden view but never displayed.
			holder.codeView.setText(String.format("%d", country.getCode()));
			return convertView;
		}
		
	}
	
	/**
	 * Per-row cache of the two text views. One instance is attached to each inflated row and is
	 * reused for as long as that row view is recycled.
	 */
	class ViewHolder{
		private TextView nameView;
		private TextView codeView;
	}
	
	/**
	 * A display label paired with an integer, both fixed at construction. There are no setters, so
	 * a value added to the list keeps its label and number while the adapter holds it.
	 */
	class CountryCode {
		private String name;
		private int code;
		
		public CountryCode(String name,int code){
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public int getCode() {
			return code;
		}
	}
}
