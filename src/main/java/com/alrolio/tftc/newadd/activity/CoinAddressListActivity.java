/*
 * Lists the user's addresses for the coin whose id comes in the "id" extra, fetched through
 * HttpRequestHelper. On success, each map in "data" becomes a CoinAddressListModel appended to
 * addressList, and the adapter is refreshed. The add button opens AddCoinAddress1Activity and a
 * row tap opens DeleteCoinAddressActivity, both with request code 200. An OK return from either,
 * or from login (402 or 10005), clears the list and loads it again. An unauthorized response logs
 * out and opens login with code 10005, which closes that loop.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CoinAddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "id" extra in initData. It becomes null when the extra is missing.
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
    /**
     * A message-based status path. Case 1 has no break, so it clears and reloads the list and then
     * falls into case 2's check of the bundle's code.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {

            // Dismisses the dialog, if shown, before any status handling.
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (message.what){
                case 1:
                    addressList.clear();
                    loadAddressList();
                case 2:
                    Bundle bundle1 = message.getData();
                    if (bundle1.getInt("code")  == 200){
                        addressAdapter.notifyDataSetChanged();
                    }else if(bundle1.getInt("code")  == 401 || bundle1.getInt("code")  == 402){
                        ToastUtil.show(context,getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        // Uses 10005, the same code as onUnauthorized, so returning from login
                        // triggers the same reload.
                        startActivityForResult(intent, 10005);

                    }else {
                        ToastUtil.show(context,bundle1.getString("msg"));
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, message.what);
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_address_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // context is set before initViews, which uses it for the dialog, the adapter and the
        // intents.
        context = this;
        coinId  = getIntent().getStringExtra("id");
        // String concatenation turns a missing "coinname" extra into the text "null" in front of
        // the suffix.
        setActionBarTitle(getIntent().getStringExtra("coinname")+getResources().getString(R.string.text_address));
        initViews();
    }

    private void initViews() {
        addressListView = findViewById(R.id.coin_address_list);
        setRightText(getResources().getString(R.string.text_add_), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, AddCoinAddress1Activity.class);
                intent.putExtra("id", coinId);
                intent.putExtra("name", coinName);
                startActivityForResult(intent, 200);
            }
        });
        // The adapter holds this same list, so every change must be followed by
        // notifyDataSetChanged.
        addressList = new ArrayList<>();
        loadingDialog = new LoadingDialog(context,R.style.Transparent2);
        addressAdapter =  new CoinAddressAdapter(context,addressList);
        addressListView.setAdapter(addressAdapter);
        // Loads asynchronously. The rows appear when onSuccess refreshes the adapter.
        loadAddressList();
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Passes the row's remark, address and id (as a string) to the delete
                        // screen. Request code 200 reloads the list on an OK return.
                        intent = new Intent(CoinAddressListActivity.this, DeleteCoinAddressActivity.class);
                intent.putExtra("CoinName",addressList.get(i).getRemark());
                intent.putExtra("CoinAddress",addressList.get(i).getAddress());
                intent.putExtra("id",  String.valueOf(addressList.get(i).getId()));
                startActivityForResult(intent, 200);

            }
        });

    }

    /**
     * Appends rows without clearing, so every caller clears addressList first to avoid duplicates.
     */
    private void loadAddressList() {

        requestParams = new TreeMap<>();
        requestParams.put("coinid", coinId);
        HttpRequestHelper.post("/app/v1/GetUserVWAddress", requestParams, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                List<Map<String, Object>> list = new ArrayList<>();

                // addAll throws if "data" is missing. The unchecked cast fails only when an
                // element is read as a Map.
                list.addAll((Collection<? extends Map<String, Object>>) data.get("data"));
                for (int i = 0 ; i< list.size(); i++){
                    Map<String,Object> object = list.get(i);
                    CoinAddressListModel model = new CoinAddressListModel();
                    // Goes through toString, so either an Integer 12 or the string "12" gives id
                    // 12.
                    model.setId(Integer.valueOf(object.get("fid").toString()));
                    // These casts throw ClassCastException if a field is present but not a String.
                    model.setName(((String)object.get("fremark")));
                    model.setShortname(((String)object.get("fremark")));
                    model.setAddress(((String)object.get("fadderess")));
                    model.setRemark(((String)object.get("fremark")));
                    model.setAddress(((String)object.get("fadderess")));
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
                // Ends the session and opens login with request code 10005, which onActivityResult
                // handles by reloading the list.
                LoginRedirect.logoutForResult(context, 10005);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 covers returns from both the add and the delete screens.
        if (requestCode == 200  && resultCode == RESULT_OK){
            addressList.clear();
            addressAdapter.notifyDataSetChanged();
            loadAddressList();

        }else if((requestCode == 402 || requestCode == 10005) && resultCode == RESULT_OK){
            addressList.clear();
            addressAdapter.notifyDataSetChanged();
            loadAddressList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only filters rapid taps. No view is routed here, because the add button and the rows have
     * their own listeners.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtil.isRapidClick()){
            return;
        }
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
