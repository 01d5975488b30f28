/*
 * Shows a fixed list of countries with their dialing codes and hands the chosen pair back to the
 * activity that started it. initData runs first: it saves the caller's current code and country
 * from the intent extras, then calls initViews. initViews builds the CountryCode list, binds it to
 * the ListView through CountryCodeAdapter and installs the click handler. Choosing a row finishes
 * with result code 1 and the extras "code" (int) and "country" (String) for that row. The back key
 * finishes with the same result code and keys but the saved values, so the caller can read both
 * outcomes the same way.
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
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * initData and getLayoutId are hooks from BaseActivity, and the context field used by initViews is
 * inherited rather than declared here. Every name lookup in initViews goes through that context,
 * so it must be set before initData runs.
 */
public class RegisterCCCActivity extends BaseActivity {

    /**
     * The code the caller passed as "curCC", or 86 when that extra is missing. It is read again
     * only in onKeyDown, to hand the caller's own value back when the user leaves without
     * choosing.
     */
    private int currentCode;
    /**
     * The name the caller passed as "curCN". getStringExtra gives null when the extra is absent,
     * and the back path then returns a null "country" extra too.
     */
    private String currentCountry;
    /**
     * Binds CountryCode items to rows built from cell_chose_country, showing the name and the code
     * as text. It is an inner class, so each instance keeps a reference to the enclosing activity.
     */
    class CountryCodeAdapter extends ListItemAdapter<CountryCode> {

        /**
         * Passes the context and list straight to ListItemAdapter, which supplies getItem and the
         * inflater that getView relies on.
         */
        public CountryCodeAdapter(Context context, List<CountryCode> collection) {
            super(context, collection);
        }

        /**
         * Reuses a recycled row when the ListView passes one in, so the two findViewById lookups
         * happen only when a row is first inflated. The ViewHolder stored as the view's tag
         * carries the found TextViews to later calls for the same row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The cast relies on the collection holding CountryCode objects, as the constructor's
            // List<CountryCode> parameter requires.
            CountryCode countryCode = (CountryCode) getItem(position);
            ViewHolder itemHolder;

            if (view == null) {
                // Inflating with a null parent means the root layout parameters in
                // cell_chose_country are not applied from the parent. The ListView supplies its
                // own when it adds the row.
                view = inflater.inflate(R.layout.cell_chose_country, null);
                itemHolder = new ViewHolder();
                itemHolder.countryNameView = (TextView) view.findViewById(R.id.register_chose_country_code_country);
                itemHolder.codeView = (TextView) view.findViewById(R.id.register_chose_country_code_country_code);
                // This must happen before the view is returned, because the else branch casts the
                // tag back to ViewHolder when this row comes back recycled.
                view.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            // Both TextViews are set on every call, for reused and new rows alike, so a recycled
            // row never keeps text from the item it showed before.
            itemHolder.countryNameView.setText(countryCode.getName());
            // The int is formatted as plain decimal with no plus sign. For example, 852 becomes
            // "852" and 1264 becomes "1264".
            itemHolder.codeView.setText(String.format("%d", countryCode.getCode()));

            return view;
        }
    }
    /**
     * Assigned in initViews and null until initData has run.
     */
    private ListView countryListView;

    /**
     * Caches the two TextViews of one row so getView can fill a recycled row without searching its
     * view tree again.
     */
    class ViewHolder {
        private TextView countryNameView;
        private TextView codeView;
    }
    /**
     * A name/code pair for one list row, with no setters. The name is the string already resolved
     * from the resource, not the resource id.
     */
    class CountryCode {
        private String name;
        private int code;

        public CountryCode(String name, int code) {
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

    /**
     * Builds the whole list in memory, in the order the entries are added, which is also the order
     * shown on screen; nothing sorts it. It then attaches the adapter and the click listener to
     * the ListView.
     */
    private void initViews() {
        // The cast assumes the view with this id is a ListView.
        countryListView = (ListView)findViewById(R.id.register_chose_country_code_list);

        // Each name is resolved through the inherited context as the entry is created, so the
        // names follow the resource configuration active when the activity starts.
        List<CountryCode> countryCodes = new ArrayList<CountryCode>();
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.china), 86));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.HongKong), 852));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.TaiWan), 886));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Germany), 49));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Australia), 61));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Brazil), 55));
        // Codes are plain ints and need not be unique: this entry and the USA entry both use 1.
        // Such entries stay separate rows and are told apart only by their name, which is why the
        // tap handler returns the name as well as the code.
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Canada), 1));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.France), 33));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Holland), 31));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Japan), 81));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Korea), 82));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.MaCao), 853));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Malaysia), 60));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.USA), 1));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.UK), 44));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Thailand), 66));
        // From here the entries use the resource ids exactly as named. Each id must exist in the
        // string resources, since R.string fields are generated from them and the class will not
        // compile otherwise.
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.angela), 244));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.afuhan), 93));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.aerbaniya), 355));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.aerjiliya), 213));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.andaoergongheguo), 376));
        // Some codes have four digits, such as 1264 and 1268. The int holds them unchanged, and
        // getView prints them in full.
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.anguiladao), 1264));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.atghbbd), 1268));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.agt), 54));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ymny), 374));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ass), 247));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.adly), 61));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.adl), 43));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.asbj), 994));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bhm), 1242));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bl), 973));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mjlg), 880));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bbds), 1246));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.blz), 501));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bn), 229));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bmdqd), 1441));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.blwy), 591));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bzwl), 267));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bx), 55));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wl), 673));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bjly), 359));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bjlfs), 226));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.md), 95));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bjd), 257));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kml), 237));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jnd), 1));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kmqd), 1345));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zfghg), 236));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zd), 235));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zl), 56));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.glby), 57));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.gg), 242));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kkqd), 682));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.gsdnj), 506));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.gb), 53));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.spls), 357));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jk), 420));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.dm), 45));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jbt), 253));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.dmnjghg), 1809));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.egde), 593));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.aj), 20));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sewd), 503));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.asny), 372));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.aseby), 251));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.fl), 358));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.fg), 33));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.fsgyn), 594));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jp), 241));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.dg), 49));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zblt), 350));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xn), 30));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.glnd), 1473));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wdml), 502));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jny), 224));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.gyn), 592));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hd), 509));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hdls), 504));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xyl), 36));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bd), 354));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.yd), 91));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ydnxy), 62));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.yl), 98));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ylk), 964));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ael), 353));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ysl), 972));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ydl), 39));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ktdw), 225));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ymj), 1876));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.rb), 81));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Jordan), 962));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jpz), 855));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hskst), 7));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kny), 254));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hg), 82));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kjt), 965));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jejst), 996));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lw), 856));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ltwy), 371));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nbn), 961));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lst), 266));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kbly), 231));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lby), 218));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lzdsd), 423));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ltw), 370));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lsb), 352));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mdjsj), 261));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mlw), 265));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.medf), 960));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ml), 223));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.met), 356));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mtnk), 596));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mlqs), 230));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mxg), 52));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.medw), 373));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mng), 377));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mg), 976));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mtsld), 1664));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.mlg), 212));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.msbk), 258));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lmby), 264));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nbe), 977));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hsadls), 599));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.hl), 31));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xxl), 64));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.njlg), 505));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nre), 227));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nnly), 234));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nw), 47));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.am), 968));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bjst), 92));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nnm), 507));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bbyxjln), 675));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.blg), 595));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Peru), 51));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bolan), 48));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.fsbllxy), 689));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.pty), 351));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.bdng), 1787));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.kte), 974));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.llw), 262));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.lmly), 40));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.slxy), 1758));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.swstd), 1784));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.dsmy), 684));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xsmy), 685));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.smln), 378));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.stalb), 966));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.snje), 221));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sse), 248));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.slla), 232));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.slfk), 421));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.slwny), 386));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.slm), 677));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sml), 252));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nf), 27));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xby), 34));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sllk), 94));
        // This entry has the same code, 1784, as the swstd entry above. Both rows appear, and a
        // tap returns whichever name was tapped.
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.swst), 1784));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sd), 249));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.sln), 597));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.swsl), 268));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.rd), 46));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ruishi), 41));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.xly), 963));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tjkst), 992));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tsny), 255));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.Togo), 228));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tj), 676));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tlndhdbg), 1868));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tns), 216));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.teq), 90));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.tkmst), 993));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wgd), 256));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wkl), 380));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.alblhqzg), 971));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wlg), 598));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wzbkst), 998));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.wnrl), 58));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.yn), 84));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.ym), 967));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.nslf), 381));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.jbbw), 263));
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zye), 243));
        // This is the last entry. A new country is added with another line like this before the
        // adapter is created, because the list is handed over at that point and not changed
        // afterwards.
        countryCodes.add(new CountryCode(context.getResources().getString(R.string.zby), 260));

        // The adapter receives the list and this activity as its context. The same list backs the
        // item lookup in the click handler.
        countryListView.setAdapter(new CountryCodeAdapter(this, countryCodes));

        // The anonymous listener reads countryListView from the activity at tap time, after
        // initViews has already assigned it.
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's list directly. For example, tapping the first
                // row gives the entry built from R.string.china with code 86.
                CountryCode cc = (CountryCode)countryListView.getAdapter().getItem(i);

                // A fresh Intent with no target carries only the result extras back to the caller.
                Intent intent = new Intent();
                intent.putExtra("code", cc.getCode());
                intent.putExtra("country", cc.getName());
                // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the
                // caller's onActivityResult must test for 1 to accept the choice.
                setResult(1, intent);
                // setResult has to be called before finish for the caller to receive these extras
                // when the activity closes.
                finish();
            }
        });
    }

    /**
     * Runs the setup in a fixed order: read the caller's extras, set the title, then build the
     * list. The saved extras are therefore in place before any row can be tapped or back pressed.
     */
    @Override
    public void initData(Bundle bundle) {
        Intent intent = getIntent();
        // With no "curCC" extra the back path returns 86, the same code as the first entry in the
        // list.
        currentCode = intent.getIntExtra("curCC", 86);
        currentCountry = intent.getStringExtra("curCN");

        // The title is passed as a string resource id to the inherited BaseActivity helper.
        setActionBarTitleRes(R.string.register_country);
        // initViews calls findViewById, so the layout from getLayoutId must already be set
        // when this runs.
        initViews();
    }

    /**
     * BaseActivity asks for this id. The resource name is spelled activity_registe_chose_country
     * and must match the layout file's name exactly.
     */
    @Override
    protected int getLayoutId() {
        // This layout must contain register_chose_country_code_list, or initViews fails when
        // it sets the adapter.
        return R.layout.activity_registe_chose_country;
    }

    /**
     * Only the back key is handled here. Every other key, such as the volume keys, goes to the
     * superclass unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the previously selected country unchanged
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same extras keys and result code as a row tap. The caller cannot tell a
            // back press from choosing its current country again, except that "country" may be
            // null here.
            Intent intent = new Intent();
            intent.putExtra("code", currentCode);
            intent.putExtra("country", currentCountry);
            setResult(1, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
