/*
 * Serves as an address picker for one coin. Tapping a row returns that address to the caller in
 * the "result" extra with result code 200, and the screen closes. The list is fetched in onResume,
 * so it loads when the screen first appears and again each time it returns to the foreground.
 * onActivityResult may reload it as well. Each success callback clears addressList before
 * refilling it, so repeated or overlapping loads replace the rows instead of stacking them. The
 * add button opens AddCoinAddress1Activity with request code 200.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CoinAddressList_second_Activity extends BaseActivity  implements View.OnClickListener {
    /**
     * Replaced by the "id" extra in initData, before onResume first loads the list.
     */
    private String coinId = "";
    private Context context;
    private ListView addressListView;
    private List<CoinAddressListModel> addressList;
    private LoadingDialog loadingDialog;
    private CoinAddressAdapter addressAdapter;
    private Intent intent = null;
    private String coinName;
    private SortedMap<String,String> requestParams;




    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_address_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        context = this;
        coinId = getIntent().getStringExtra("id");
        setActionBarTitle(getIntent().getStringExtra("coinname")+getResources().getString(R.string.text_address));
        initViews();


    }

    private void initViews() {
        addressListView = (ListView)findViewById(R.id.coin_address_list);
        setRightText(getResources().getString(R.string.text_add_), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, AddCoinAddress1Activity.class);
                intent.putExtra("id", coinId);
                intent.putExtra("name", coinName);
                startActivityForResult(intent, 200);
            }
        });
        addressList = new ArrayList<>();
        loadingDialog = new LoadingDialog(context,R.style.Transparent2);
        addressAdapter =  new CoinAddressAdapter(context,addressList);
        addressListView.setAdapter(addressAdapter);
        // No list is requested here. onResume, which runs after initData, does the first load.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The result code is the literal 200, not RESULT_OK, so the caller must compare
                // against 200 to read "result".
                Intent intentResult = new Intent();
                intentResult.putExtra("result",addressList.get(i).getAddress());//把返回数据存入Intent
                CoinAddressList_second_Activity.this.setResult(200, intentResult);//设置返回数据
                finish();


            }
        });
    }


    /**
     * Takes the coin id as a parameter. Every caller in this class passes the coinId field.
     */
    public  void loadAddressList(String coinId){
        requestParams = new TreeMap<>();
        requestParams.put("coinid", NumberUtil.identity(coinId));
        HttpRequestHelper.post("/app/v1/GetUserVWAddress", requestParams, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // Clearing inside the callback lets onResume and onActivityResult both call this
                // method without producing duplicate rows.
                addressList.clear();
                List<Map<String, Object>> list = new ArrayList<>();
                list.addAll((Collection<? extends Map<String, Object>>) data.get("data"));
                for (int i = 0 ; i< list.size(); i++){
                    Map<String,Object> object = list.get(i);
                    CoinAddressListModel model = new CoinAddressListModel();
                    // Integer.valueOf throws NumberFormatException unless fid's string form is a
                    // whole number, for example "12" → 12.
                    model.setId(Integer.valueOf(MapUtil.getStringOrEmpty(object,"fid")));
                    model.setName(MapUtil.getStringOrEmpty(object,"fremark"));
                    model.setShortname(MapUtil.getStringOrEmpty(object,"fremark"));
                    model.setAddress(MapUtil.getStringOrEmpty(object,"fadderess"));
                    model.setRemark(MapUtil.getStringOrEmpty(object,"fremark"));
                    addressList.add(model);
                }
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onUnauthorized() {
                // No branch of onActivityResult matches 10005. The list is still reloaded by
                // onResume when the screen returns from login.
                LoginRedirect.logoutForResult(context, 10005);
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first here. When coming back from a child screen, onResume also reloads, so
        // an OK result on code 200 can start two requests, and the clearing callback keeps the
        // result single.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200  && resultCode == RESULT_OK){

            addressList.clear();
            addressAdapter.notifyDataSetChanged();
            loadAddressList(coinId);

        }else if(requestCode == 402  && resultCode == RESULT_OK){
            // The adapter is not notified here. The refresh comes from the notify in the reload's
            // success callback.
            addressList.clear();
            loadAddressList(coinId);
        }
    }

    @Override
    public void onClick(View view) {
        // Only filters rapid taps. The add button and the rows have their own listeners.
        if (ClickUtil.isRapidClick()){
            return;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddressList(coinId);
    }
}
