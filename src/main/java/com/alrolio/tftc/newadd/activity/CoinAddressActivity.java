/*
 * Shows the signed-in user's saved withdrawal addresses for one coin at a time, and lets the user
 * switch coins from a popup under the title. On start it queues a signed POST for the coin list.
 * The response fills coinList, skipping coinType 1, and posts message 1. The handler then selects
 * the first coin, makes the title open the popup, and queues the address request. That response
 * appends to addressList and posts message 2, which refreshes the adapter or sends the user to
 * login. Picking a coin, or an OK return from add-address (200) or login (402), clears the list
 * and requests it again for the current coinId.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.ChargeCoinAdapter;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DensityUtils;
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

public class CoinAddressActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Shared by every screen this activity launches. Each launch overwrites it with a new Intent.
     */
    private Intent intent = null;
    private Context context;
    private ListView addressListView;
    private TextView rightAddText;
    private LinearLayout rightAddLayout;
    private LinearLayout addAddressLayout;
    /**
     * coinId, coinName and coinShortname describe the coin currently selected. They are copied
     * together from one coinList entry and used for reloads and for the add-address extras.
     */
    private int coinId;
    private String coinName;
    private List<CoinAddressListModel> addressList;
    private String requestUrl;
    private JsonObjectRequest request;
    private CoinAddressAdapter addressAdapter;
    private LoadingDialog loadingDialog;
    private List<ChargeCoinModel> coinList;
    private String coinShortname;
    /**
     * Replaced with a new map each time a request is built.
     */
    private SortedMap<String,String> requestParams;
    /**
     * Both request builders report here, through obtainMessage/sendMessage or VolleyErrorHandler.
     * A Handler created with no arguments uses the looper of the thread that constructs the
     * activity, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {

            // Runs for every message, errors included, so the dialog shown by requestCoinList is
            // closed whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (message.what){

                // Coin list result. On code 200 with an empty coinList nothing else happens: no
                // coin is selected and no address request is sent.
                case 1:
                    Bundle bundle = message.getData();
                    if (bundle.getInt("code")  == 200){
                        if (coinList != null && coinList.size() > 0){
                            // The first coin left after the coinType filter becomes the default
                            // selection.
                            coinId  = coinList.get(0).getId();
                            coinShortname  = coinList.get(0).getShortname();
                            coinName =     coinList.get(0).getName();
                            // addressList is still empty at this point, so the appending response
                            // needs no clear first.
                            BaseApplication.getRequestQueue().add(requestAddressList(""+coinList.get(0).getId()));
                            // coinClick makes the title open the coin popup, with the title view
                            // as the popup's anchor.
                            setTitleAndClick(coinName +  "地址2222",coinClick);
                        }
                    }else if (bundle.getInt("code")  == 401 || bundle.getInt("code")  == 402){
                        UserSession.getInstance().reset();
                        ToastUtil.show(context,bundle.getString("msg"));
                        finish();
                    }else {
                        ToastUtil.show(context,bundle.getString("msg"));
                    }

                    break;
                // Address list result. On success the rows were already appended in the response
                // callback, so only the adapter needs refreshing.
                case 2:
                    Bundle bundle2 = message.getData();
                    if (bundle2.getInt("code")  == 200){
                        addressAdapter.notifyDataSetChanged();
                    }else if(bundle2.getInt("code")  == 401 || bundle2.getInt("code")  == 402){
                        ToastUtil.show(context,getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        // Request code 402 matches the login branch of onActivityResult, so
                        // returning from login reloads the list.
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 402);
                    }else {
                        ToastUtil.show(context,bundle2.getString("msg"));
                    }
                    break;
                default:
                    // Any other message code, such as one sent by VolleyErrorHandler, is treated
                    // as a network error code.
                    ErrorMessages.showNetworkError(context, null, message.what);
                    break;
            }
        }
    };
    /**
     * Set to 110dp at the start of each showCoinPopup. After the popup is laid out, the layout
     * listener overwrites it with the measured width.
     */
    private int popupWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_address);
        context = this;
        // Runs after setContentView because initViews looks up views in that layout.
        initViews();
    }

    private void initViews() {
        addressListView = (ListView)findViewById(R.id.coin_address_list);
        addAddressLayout = (LinearLayout)findViewById(R.id.lay_to_add_address);
        rightAddLayout = (LinearLayout)findViewById(R.id.ll_right_add);
        rightAddText  = (TextView)findViewById(R.id.tv_right_add);
        rightAddText.setText(getResources().getString(R.string.text_add_));
        rightAddLayout.setVisibility(View.VISIBLE);
        rightAddLayout.setOnClickListener(this);
        addAddressLayout.setOnClickListener(this);


        // The lists and loadingDialog must exist before requestCoinList is queued, since it shows
        // the dialog and its response fills coinList.
        coinList = new ArrayList<>();
        addressList = new ArrayList<>();
        loadingDialog = new LoadingDialog(context,R.style.Transparent2);
        addressAdapter =  new CoinAddressAdapter(context,addressList);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addressList.clear();
                addressAdapter.notifyDataSetChanged();
                coinId = coinList.get(i).getId();
                coinShortname = coinList.get(i).getShortname();
                coinName = coinList.get(i).getName();
                BaseApplication.getRequestQueue().add(requestAddressList(coinId+""));
                Log.e("ceshi111","n5555555");
            }
        });
        // 获取币种列表
        BaseApplication.getRequestQueue().add(requestCoinList());

    }
    /**
     * Builds the request but does not queue it, so the caller must add it to the request queue.
     * Each success row is appended to addressList without clearing it first, so callers clear the
     * list before queuing a reload.
     */
    public  JsonObjectRequest  requestAddressList(String coinId)  {
        requestParams = new TreeMap<>();
        // The same sorted map feeds both the signature and the query string.
        requestParams.put("coinid", NumberUtil.identity(coinId));
        // The signature is built from the session token, the user id, the parameters and "MD5",
        // and it travels with the request in SignedJsonObjectRequest.
        String signData = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(),
                requestParams, "MD5");
        // Although the method is POST, the parameters go in the URL query string.
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/GetUserVWAddress.shtml?%s", NumberUtil.buildQueryString(requestParams)));
        Log.e("获取用户虚拟提现地址列表url是",requestUrl);
        request = new SignedJsonObjectRequest(signData, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Any other code leaves addressList unchanged, but message 2 is still posted
                    // carrying that code and msg.
                    if (jsonObject.getInt("code") == 200){
                        // getString returns the text of "data" even when it is a nested array, so
                        // the array is parsed either way.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0 ; i< jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            CoinAddressListModel model = new CoinAddressListModel();
                            model.setId(object.getInt("fid"));
                            // fremark fills name, shortname and remark.
                            model.setName(object.getString("fremark"));
                            model.setShortname(object.getString("fremark"));
                            model.setAddress(object.getString("fadderess"));
                            model.setRemark(object.getString("fremark"));
                            model.setAddress(object.getString("fadderess"));
                            addressList.add(model);
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    // If "code" is absent, getInt throws. The catch only prints the trace, so no
                    // message reaches the handler.
                    bundle.putInt("code", jsonObject.getInt("code"));
                    // optString gives an empty string when "msg" is absent, so the toast shows
                    // nothing rather than failing.
                    bundle.putString("msg", jsonObject.optString("msg"));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // Network and HTTP errors are turned into handler messages, so they also close the
                // dialog.
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        // The longer timeout is set before the caller queues the request.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return  request;
    }

    /**
     * Shows the loading dialog and queues the coin list request. coinList is only appended to,
     * which holds because this class calls it only once, from initViews.
     */
    public JsonObjectRequest requestCoinList() {
        // The dialog is closed by the handler when the response or error message arrives.
        loadingDialog.show();
        // The coin list takes no parameters, so the signature and the query string are built from
        // an empty map.
        requestParams = new TreeMap<>();
        String signData = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(),
                requestParams, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getCoinList.shtml?%s", NumberUtil.buildQueryString(requestParams)));
        Log.e("获取币种列表的url是",requestUrl);
        request = new SignedJsonObjectRequest(signData, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Rows are appended only on code 200, but message 1 is posted for every parsed
                    // response.
                    if (jsonObject.getInt("code") == 200){
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0 ; i< jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            ChargeCoinModel model = new ChargeCoinModel();
                            model.setId(object.getInt("coinid"));
                            model.setName(object.getString("coinname"));
                            model.setShortname(object.getString("shortname"));
                            // 过滤掉 coinType 为 1 的币种
                            if (object.getInt("coinType") != 1){
                                coinList.add(model);
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", jsonObject.getInt("code"));
                    bundle.putString("msg", jsonObject.optString("msg"));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return  request;
    }


    /**
     * Both branches do the same thing. The list is cleared and the adapter notified before
     * requesting again, because the response appends. Other request codes, or a cancelled result,
     * leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200  && resultCode == RESULT_OK){
            addressList.clear();
            addressAdapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(requestAddressList(coinId+""));
        }else if(requestCode == 402  && resultCode == RESULT_OK){
            addressList.clear();
            addressAdapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(requestAddressList(coinId+""));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a new popup on each call. Its list adapter is given coinList itself, and a tap
     * switches the selected coin.
     */
    private  void showCoinPopup(View view){
        popupWidth = DensityUtils.dp2px(context, 110);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_lay_kline,null);
        ListView listView = (ListView) contentView.findViewById(R.id.kline_list);
        ChargeCoinAdapter adapter = new ChargeCoinAdapter(context,coinList,"地址+111");
        listView.setAdapter(adapter);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addressList.clear();
                addressAdapter.notifyDataSetChanged();
                coinId = coinList.get(i).getId();
                coinShortname = coinList.get(i).getShortname();
                coinName = coinList.get(i).getName();
                BaseApplication.getRequestQueue().add(requestAddressList(coinId+""));
                // The title keeps coinClick, so the popup can be opened again for the new coin.
                setTitleAndClick(coinName +  "地址xxx",coinClick);
                // Dismissed after the reload is queued. The reload's response arrives later
                // through the handler.
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setTouchable(true);
        // Returning false means the interceptor consumes nothing, so touches are handled by the
        // popup as usual.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_bank_abc));
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass, so the width is recorded only once per
                // popup.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                popupWidth = contentView.getWidth();
            }
        });
        int viewWidth = view.getWidth();
        // Moves the popup left by half of (popupWidth − anchor width), then 25px right, which
        // centres it under the anchor with a small nudge. Example: popupWidth 330 and anchor 200
        // give −(165−100)+25 = −40.
        mPopupWindow.showAsDropDown(view ,-(popupWidth/2 - viewWidth /2)  + 25,  0);
    }

    /**
     * Passed to setTitleAndClick. The clicked title view becomes the popup anchor.
     */
    private View.OnClickListener coinClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCoinPopup(view);
        }
    };

    @Override
    public void onClick(View view) {
        // Taps that come too close together are dropped, so one tap cannot open two add screens.
        if (ClickUtil.isRapidClick()){
            return;
        }
        switch (view.getId()){

            // Both add buttons open the same screen with request code 200, which onActivityResult
            // answers with a reload on RESULT_OK. Before any coin is selected, coinId sends "0"
            // and coinName is null.
            case R.id.lay_to_add_address:
                intent = new Intent(context, AddCoinAddressActivity.class);
                intent.putExtra("id", coinId+"");
                intent.putExtra("name", coinName);
                startActivityForResult(intent, 200);
                break;

            case R.id.ll_right_add:
                intent = new Intent(context, AddCoinAddressActivity.class);
                intent.putExtra("id", coinId+"");
                intent.putExtra("name", coinName);
                startActivityForResult(intent, 200);
                break;
        }
    }

   
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    }
