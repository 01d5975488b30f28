/*
 * Lists the user's saved addresses for one coin and opens the add-address screen.
 * buildAddressRequest signs a sorted parameter map with the session token and user id and sends it
 * as a POST. The response appends each returned entry to the shared addresses list and posts the
 * server code to handler. handler refreshes the adapter, sends the user to login on 401 or 402, or
 * shows the server message. A RESULT_OK from the add-address screen (request 200) or from login
 * (request 10005) empties the list and reloads it, through the host when the host is a
 * WalletAddressActivity and directly otherwise.
 */
package com.alrolio.tftc.charge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.activity.AddCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.WalletAddressActivity;
import com.alrolio.tftc.newadd.activity.WalletAddressNewActivity;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinAddressFragment extends Fragment{

    private View rootView;

    /**
     * Set only when the host is a WalletAddressActivity; when null, putShownCoin reads from the
     * WalletAddressNewActivity host and onActivityResult reloads through this fragment's own
     * request.
     */
    private WalletAddressActivity walletActivity;

    public static String bindBankTypeKey = "BIND_BANK_TYPE";
    private Context context;
    private LoadingDialog loadingDialog;
    private Intent nextIntent = null;

    private ListView addressList;
    private LinearLayout addressContainer;

    private CoinAddressAdapter addressAdapter;
    private List<CoinAddressListModel> addresses;

    /**
     * Coin loaded when this fragment reloads itself; read from the "id" argument or set by
     * setCoinId.
     */
    private int coinId;
    /**
     * TreeMap keeps keys sorted, so SignUtils.sign and the query string both see the parameters in
     * the same fixed order.
     */
    private SortedMap<String, String> addressParams;

    private String requestUrl;
    private JsonObjectRequest addressRequest;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coin_address, null);
        context = getActivity();
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        // WalletAddressNewActivity holds these pages too, and keeps the coin shown under other names
        walletActivity = getActivity() instanceof WalletAddressActivity ? (WalletAddressActivity) getActivity() : null;

        // context and loadingDialog are set before initViews, so the adapter is built with a
        // non-null context.
        initViews(rootView);
        initListeners();
        return rootView;
    }

    private void initViews(View viewRoot) {
        // Without arguments, coinId keeps its default of 0 until setCoinId is called.
        Bundle bundle = getArguments();
        if (bundle != null) {
            coinId = bundle.getInt("id");
        }
        addressList = (ListView) viewRoot.findViewById(R.id.coin_address_list);
        addressContainer = (LinearLayout) viewRoot.findViewById(R.id.lay_to_add_address);
        addresses = new ArrayList<CoinAddressListModel>();
        addressAdapter = new CoinAddressAdapter(context, addresses);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's position is not used: the add-address screen gets only the coin
                // from putShownCoin, the same as when the add-address container is tapped.
                nextIntent = new Intent(context, AddCoinAddressActivity.class);
                putShownCoin(nextIntent);
                // onActivityResult checks request code 200 and reloads the list when this screen
                // returns RESULT_OK.
                startActivityForResult(nextIntent, 200);
            }
        });
    }

    private void initListeners() {
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(context, AddCoinAddressActivity.class);
                putShownCoin(nextIntent);
                startActivityForResult(nextIntent, 200);
            }
        });
    }

    /** The id and name of the coin whose page the host shows. */
    private void putShownCoin(Intent intent) {
        // The id goes out as a String extra, so coin 5 is sent as "5".
        if (walletActivity != null) {
            intent.putExtra("id", "" + walletActivity.currentCoinId);
            intent.putExtra("name", walletActivity.currentCoinName);
        } else {
            // Any host other than WalletAddressActivity is cast here, so a host of another type
            // throws ClassCastException.
            WalletAddressNewActivity host = (WalletAddressNewActivity) getActivity();
            intent.putExtra("id", "" + host.selectedCoinId);
            intent.putExtra("name", host.selectedCoinName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if((requestCode == 200 && resultCode == Activity.RESULT_OK)
                ||(requestCode == 10005 && resultCode == Activity.RESULT_OK)){
            // The response listener appends rows instead of replacing them, so reloading through
            // loadAddresses without this clear would repeat every row.
            addresses.clear();
            addressAdapter.notifyDataSetChanged();
            if (walletActivity != null) {
                // The host reloads in this case, and this fragment sends no request itself.
                walletActivity.loadAllAddresses();
            } else {
                loadAddresses(coinId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the signed POST for one coin's addresses but does not queue it; the id string passes
     * through NumberUtil.identity into the "coinid" parameter.
     */
    public JsonObjectRequest buildAddressRequest(String id){
        addressParams = new TreeMap<>();
        addressParams.put("coinid", NumberUtil.identity(id));
        //签名
        String signature = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), addressParams, "MD5");
        // The same sorted parameters also travel in the URL query, added to the path before
        // ServerConfig turns it into the full URL.
        requestUrl = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/GetUserVWAddress.shtml?%s", NumberUtil.buildQueryString(addressParams)));
        // The signature and token are passed as values when the request is built, so a later
        // session change does not alter this request.
        addressRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(
                signature,
                UserSession.getInstance().getToken(),
                Request.Method.POST,
                requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only code 200 adds rows; any other code skips parsing but still
                            // reaches handler with its code and msg.
                            if (response.getInt("code") == 200) {
                                // "data" holds the array as a JSON string, so it is parsed again.
                                // Each element must have fid, fadderess and fremark, or the catch
                                // below reports a generic error, and rows added before the failure
                                // stay in the list.
                                JSONArray jsonArray = new JSONArray(response.getString("data"));
                                CoinAddressListModel coinAddressListModel;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jb = jsonArray.getJSONObject(i);
                                    coinAddressListModel = new CoinAddressListModel();
                                    coinAddressListModel.setId(jb.getInt("fid"));
                                    coinAddressListModel.setAddress(jb.getString("fadderess"));
                                    coinAddressListModel.setRemark(jb.getString("fremark"));
                                    addresses.add(coinAddressListModel);
                                }
                            }
                            // Posting to handler moves the UI work into handleMessage; what 0
                            // selects the address-list case.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", response.getInt("code"));
                            bundle.putString("msg", response.optString("msg"));
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            // -1 matches neither 200 nor 401/402, so the handler only shows the
                            // network_other_error text.
                            bundle.putInt("code", -1);
                            bundle.putString("msg", context.getResources().getString(R.string.network_other_error));
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("TAG", arg0.getMessage(), arg0);
                // Transport errors go to VolleyErrorHandler.dispatchVolleyError together with
                // handler, so any message it posts is handled below.
                VolleyErrorHandler.dispatchVolleyError(handler, arg0);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(addressRequest);
        return addressRequest;
    }





    /**
     * Queues a new request on the shared application queue; rows from the response are appended to
     * the current list.
     */
    public void loadAddresses(int id){
       BaseApplication.getRequestQueue().add(buildAddressRequest(id+""));
    }

    /**
     * Takes the coin id that the host learns after the fragment was created, and loads its
     * addresses.
     */
    public void setCoinId(int id){
        // coinId is stored first, so later reloads from onActivityResult use this coin.
        coinId = id;
        loadAddresses(id);
    }



    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message, whether success or error, first closes the loading dialog if it is
            // showing.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            Bundle bundle = msg.getData();
            switch (msg.what){
                case 0:
                    // The adapter wraps the same addresses list that the listener filled, so
                    // notifying it is enough to show the new rows.
                    if(bundle.getInt("code") == 200){
                        addressAdapter.notifyDataSetChanged();
                    }else if(bundle.getInt("code") == 401 || bundle.getInt("code") == 402){
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        nextIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(nextIntent, 10005);
                    }else{
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                // Messages posted with what 1 get the same handling as case 0.
                case 1:
                    if(bundle.getInt("code") == 200){
                        addressAdapter.notifyDataSetChanged();
                    }else if(bundle.getInt("code") == 401 || bundle.getInt("code") == 402){
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        nextIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(nextIntent, 10005);
                    }else{
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                // Any other what value goes to ErrorMessages.showNetworkError as the error code.
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
            }
        }
    };
}
