/*
 * Shows the deposit address and QR code for one coin, and lets the user switch coins, copy or
 * share the address, or ask the server for an address when there is none. At startup the coin-list
 * request is queued; its response fills coinListModels and posts message 3, whose handler finds
 * coin_id from the short name and queues the user's address list. That response fills
 * coinListModels1 and posts message 2, which merges the addresses into the coin list and draws the
 * current coin. Tapping the placeholder image sends requestAddress, whose result comes back as
 * message 1. Network callbacks build models and post Messages, and the handler applies the results
 * to the views.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.ChargeCoinAdapter;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.wallet.activity.ChargeCoinRecordActivity;
import com.alrolio.tftc.wallet.model.CoinAddressModel;
import com.alrolio.tftc.zxing.encoding.Create2DCode;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCoinChargeActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Address of the coin now on screen, set by the handler and the popup; onClick reads the
     * TextView instead, so the two can differ while a request is in flight.
     */
    private String address = "";
    private TextView tipText;
    private ImageView img_ewm;
    private TextView coin_address;
    private Button copy_address, share_ewm;
    private Intent intent = null;
    /**
     * shortname picks the coin: it seeds the title, resolves coin_id in message 3 and selects the
     * remind text, and the popup overwrites it when the user switches coins.
     */
    private String coin_name, shortname;
    /**
     * Stays at the int default 0 until message 3 matches shortname in the coin list, so requests
     * and record lookups made before then send 0.
     */
    private int coin_id;
    /**
     * Full coin list from loadCoinList; addresses are copied onto its entries by message 2 and by
     * message 1, and the popup reads from it.
     */
    private List<ChargeCoinModel> coinListModels;
    private CoinAddressModel coinModel;
    private int coinType = 1;
    /**
     * Holder for the single address returned by requestAddress; message 1 reads it back after the
     * response sets it.
     */
    private ChargeCoinModel coin;
    /**
     * True when the selected coin has no address and the placeholder image is shown; only then
     * does tapping the image request a new address.
     */
    private boolean errorFlag = false;
    /**
     * Raw entries from loadAddressList, used only as the source for the merge in message 2.
     */
    private List<ChargeCoinModel> coinListModels1;
    private String url;
    private JsonObjectRequest mRequest;
    /**
     * Shared by all three request builders: each call replaces mParams, url and mRequest, so a
     * builder's values are only valid until the next builder runs.
     */
    private SortedMap<String, String> mParams;
    private Bundle bundle;
    private TextView remind;
    // what: 0 platform address, 1 requested address, 2 address list, 3 coin list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including errors, which closes the loading dialog that
            // loadAddressList opens.
            dismissLoading();
            Bitmap mBitmap;
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    if (b.getInt("code") == 200) {
                        // Builds the QR for the platform address and scales it to 300x300; for
                        // example, a 400-pixel bitmap gives a scale of 300/400 = 0.75 on each
                        // axis.
                        mBitmap = createQrBitmap(coinModel.getFvirtualaddressIsPlatform());
                        int width = mBitmap.getWidth();
                        int height = mBitmap.getHeight();
                        int newwidth = 300;
                        int newheight = 300;
                        float scaleWidth = ((float) newwidth) / width;
                        float scaleHeight = ((float) newheight) / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap resizeMap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
                        mBitmap.recycle();
                        resizeMap.recycle();
                        address = coinModel.getFvirtualaddressIsPlatform();
                        // A blank address falls back to the placeholder drawable and hides the tip
                        // text.
                        if (!StringUtil.isBlank(coinModel.getFvirtualaddressIsPlatform()) && coinModel.getFvirtualaddressIsPlatform() != null) {
                            coin_address.setText(coinModel.getFvirtualaddressIsPlatform());
                            img_ewm.setImageBitmap(resizeMap);
                            tipText.setVisibility(View.VISIBLE);
                        } else {
                            tipText.setVisibility(View.GONE);
                            img_ewm.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_get_coin_address));
                        }
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        // Codes 401 and 402 end the session: the stored session is reset and the
                        // login screen is opened with request code 10005.
                        UserSession.getInstance().reset();
                        ToastUtil.show(mContext, b.getString("msg"));
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);

                    } else {
                        ToastUtil.show(mContext, b.getString("msg"));
                    }
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // The address comes from the shared coin holder that requestAddress filled
                        // before posting this message.
                        address = coin.getAddress();
                        if (!StringUtil.isBlank(address)) {
                            errorFlag = false;
                            tipText.setText(mContext.getResources().getString(R.string.text_smerw));
                            coin_address.setText(address);
                            // Clears the placeholder background set while no address existed, so
                            // that only the QR image shows.
                            img_ewm.setBackground(null);
                            mBitmap = createQrBitmap(address);
                            int width = mBitmap.getWidth();
                            int height = mBitmap.getHeight();
                            int newwidth = 300;
                            int newheight = 300;
                            float scaleWidth = ((float) newwidth) / width;
                            float scaleHeight = ((float) newheight) / height;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            Bitmap resizeMap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
                            img_ewm.setImageBitmap(resizeMap);
                            // Writes the new address back into the cached coin list, so switching
                            // away and back through the popup shows it without another request.
                            if (coinListModels != null && coinListModels.size() > 0) {
                                for (int i = 0; i < coinListModels.size(); i++) {
                                    if (coinListModels.get(i).getId() == coin_id) {
                                        coinListModels.get(i).setAddress(address);
                                    }
                                }
                            }
                        }
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        ToastUtil.show(mContext, bundle.getString("msg"));
                    }
                    break;
                case 2:
                    Bundle bundle1 = msg.getData();
                    // Message 2 assumes coinListModels is already filled, which holds because
                    // loadAddressList is only queued from message 3 after the coin list arrives.
                    if (bundle1.getInt("code") == 200) {
                        // copy the user's addresses onto the coin list
                        for (int i = 0; i < coinListModels.size(); i++) {
                            if (coinListModels1 != null && coinListModels1.size() > 0) {
                                for (int j = 0; j < coinListModels1.size(); j++) {
                                    if (coinListModels1.get(j).getId() == coinListModels.get(i).getId()) {
                                        coinListModels.get(i).setAddress(coinListModels1.get(j).getAddress());
                                    }
                                }
                            }
                        }
                        // Only the entry whose id equals coin_id is drawn; if message 3 found no
                        // coin for shortname, coin_id stays 0 and the views are left unchanged.
                        for (int i = 0; i < coinListModels.size(); i++) {
                            if (coinListModels.get(i).getId() == coin_id) {
                                address = coinListModels.get(i).getAddress();
                                // With no address on file the placeholder is shown and errorFlag
                                // is set, which turns the image into the trigger for
                                // requestAddress.
                                if (StringUtil.isBlank(address)) {
                                    errorFlag = true;
                                    img_ewm.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_get_coin_address));
                                    tipText.setText("");
                                    coin_address.setText("");
                                } else {
                                    errorFlag = false;
                                    coin_address.setText(address);
                                    img_ewm.setBackground(null);
                                    // Unlike messages 0 and 1, this path shows the QR at the size
                                    // createQrBitmap returns, without the 300x300 scaling.
                                    img_ewm.setImageBitmap(createQrBitmap(address));
                                    tipText.setText(mContext.getResources().getString(R.string.text_smerw));
                                }
                            }
                        }
                    } else if (bundle1.getInt("code") == 401 || bundle1.getInt("code") == 402) {
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        ToastUtil.show(mContext, bundle1.getString("msg"));
                    }
                    break;
                case 3:
                    Bundle bundle13 = msg.getData();
                    if (bundle13.getInt("code") == 200) {
                        // Resolves coin_id by comparing each entry's short name with the one
                        // passed in the Intent; if there are several matches, the last one is
                        // used.
                        for (int i = 0; i < coinListModels.size(); i++) {
                            if (coinListModels.get(i).getShortname().equals(shortname)) {
                                coin_id = coinListModels.get(i).getId();
                            }
                        }
                        // Chains the second request here, so the address list is only fetched once
                        // the coin list it is merged into exists.
                        BaseApplication.getRequestQueue().add(loadAddressList());
                    } else if (bundle13.getInt("code") == 401 || bundle13.getInt("code") == 402) {
                        ToastUtil.show(mContext, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(mContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);

                    } else {
                        ToastUtil.show(mContext, bundle13.getString("msg"));
                    }
                    break;
                default:
                    // Any other what value, such as those sent from the error listeners through
                    // VolleyErrorHandler, is passed to ErrorMessages as the error code.
                    ErrorMessages.showNetworkError(mContext, null, msg.what);
                    break;
            }
        }
    };
    private int popupWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_charge_new);
        mContext = this;
        initView();
        initActionBar();
    }

    public void initActionBar() {

    }

    private void showPopup(View paramView) {

        // Initial width guess of 110dp in pixels, used for centering until the layout listener
        // below measures the real popup width.
        popupWidth = DensityUtils.dp2px(mContext, 110);
        final View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_lay_kline, null);
        ListView listView = (ListView) popupView.findViewById(R.id.kline_list);
        // The adapter shares coinListModels, so a position in the list maps directly to an index
        // in that list.
        ChargeCoinAdapter adapter = new ChargeCoinAdapter(mContext, coinListModels, "充值");
        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a coin updates coin_id and shortname, rebuilds the title with a click
                // handler that reopens this popup, and redraws the address from the cached list
                // without a network call.
                coin_id = coinListModels.get(position).getId();
                shortname = coinListModels.get(position).getShortname();
                setTitle(coinListModels.get(position).getShortname() + "充值");
                setTitleAndClick(coinListModels.get(position).getShortname() + "充值 ", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v);
                    }
                });
                for (int i = 0; i < coinListModels.size(); i++) {
                    if (coinListModels.get(i).getId() == coin_id) {
                        address = coinListModels.get(i).getAddress();
                        if (StringUtil.isBlank(address)) {
                            errorFlag = true;
                            // Clears both the background and the image bitmap before setting the
                            // placeholder, so a QR from the previously selected coin does not stay
                            // visible.
                            img_ewm.setBackground(null);
                            img_ewm.setImageBitmap(null);
                            img_ewm.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_get_coin_address));
                            tipText.setText("");
                            coin_address.setText("");
                        } else {
                            errorFlag = false;
                            coin_address.setText(address);
                            img_ewm.setBackground(null);
                            img_ewm.setImageBitmap(createQrBitmap(address));
                            tipText.setText(mContext.getResources().getString(R.string.text_smerw));
                        }
                    }
                }
                updateRemindText(shortname);

                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // Returning false lets touches reach the popup's own views; the popup is created
        // focusable, so touches outside dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_bank_abc));
        // The measured width is stored only after the first layout, so it is used from the next
        // time the popup opens; the current showing is centered with the earlier value.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                popupWidth = popupView.getWidth();
            }
        });
        // The x offset shifts the popup left by half the width difference, then right by 25px; for
        // example, popupWidth 330 and anchor width 200 give -(165 - 100) + 25 = -40.
        int xpos = paramView.getWidth();
        // center the popup under the anchor view
        popupWindow.showAsDropDown(paramView, -(popupWidth / 2 - xpos / 2) + 25, 0);
    }

    private void share(String url) {
        // Starts ShareSDK before building the one-key share dialog, which carries the address as
        // plain text and the app name as the site.
        ShareSDK.initSDK(mContext);
        cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setText(url);
        oks.setSite(getString(R.string.app_name));
        oks.show(mContext);
    }

    //创建二维码图片
    private Bitmap createQrBitmap(String address) {
        String coinAddress = address;
        //判断获取到的用户币种地址
        Bitmap mBitmap = null;
        if (!StringUtil.isBlank(coinAddress)) {
            try {
                mBitmap = Create2DCode.createQRImage(coinAddress, 400);
                return mBitmap;
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    private void updateRemindText(String shortname) {
        // BTC, LTC and ETC use their own string resources; any other coin gets a built-in message
        // with its short name inserted in several places.
        if (shortname.equals("BTC")) {
            remind.setText(getResources().getString(R.string.text_charge_coin_remind1));
        } else if (shortname.equals("LTC")) {
            remind.setText(getResources().getString(R.string.text_charge_coin_remind2));
        } else if (shortname.equals("ETC")) {
            remind.setText(getResources().getString(R.string.text_charge_coin_remind3));
        } else {
            String name = shortname;
            remind.setText("您充值" + name + "到上述地址后，需要整个" + name + "网络节点的确认，为了快速到账，您可以向" + name + "网络支付少量的手续费。到账时间一般是10分钟-60分钟之间。" +
                    "最小充值数量是：0.0001，您的" + name + "地址不会改变，可以重复充值。如有疑问，请联系:400-000-0000。");
        }
    }

    private void initView() {
        tipText = (TextView) findViewById(R.id.coin_charge_erw);
        img_ewm = (ImageView) findViewById(R.id.img_ewm);
        coin_address = (TextView) findViewById(R.id.coin_address);
        copy_address = (Button) findViewById(R.id.copy_address);
        share_ewm = (Button) findViewById(R.id.share_ewm);
        remind = (TextView) findViewById(R.id.coin_charge_remind);
        // Empty holders are created up front so that the handler and the response callbacks can
        // write into them without null checks.
        coinModel = new CoinAddressModel();
        coin = new ChargeCoinModel();
        copy_address.setOnClickListener(this);
        remind.setOnClickListener(this);
        share_ewm.setOnClickListener(this);
        img_ewm.setOnClickListener(this);
        coinListModels1 = new ArrayList<>();
        coinListModels = new ArrayList<>();
        setTitleImageState(1);
        // The Intent supplies the display name and short name; shortname is required, because
        // equals is called on it directly.
        if (getIntent() != null) {
            coin_name = getIntent().getStringExtra("name");
            shortname = getIntent().getStringExtra("shortname");
            if (shortname.equals("BTC")) {
                coinType = 1;
            } else if (shortname.equals("LTC")) {
                coinType = 2;
            } else {
                coinType = 3;
            }
        }
        setOptionVisible(true);
        // The option button opens the deposit record screen for the current coin_id and coin name,
        // which are read when the button is tapped, not when it is set up.
        setOptionButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, ChargeCoinRecordActivity.class);
                intent.putExtra("COIN_ID", coin_id);
                intent.putExtra("coinName", coin_name);
                startActivity(intent);
            }
        }, getResources().getDrawable(R.mipmap.option));
        setTitleAndClick(shortname + "充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        // Starts the load chain: coin list, then message 3, then the address list, then message 2.
        // The remind text is set right away from the Intent's short name.
        BaseApplication.getRequestQueue().add(loadCoinList());
        updateRemindText(shortname);
    }


    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped for every button.
        if (ClickUtil.isRapidClick())
            return;
        switch (v.getId()) {
            case R.id.copy_address:
                // Copies whatever address the TextView shows, so nothing happens while it is
                // blank, for example while the placeholder is shown.
                String address = coin_address.getText().toString();
                if (StringUtil.isBlank(address)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(address);
                ToastUtil.show(mContext, getResources().getString(R.string.text_copy_sucess));
                break;
            case R.id.share_ewm:
                String share_address = coin_address.getText().toString();
                if (!StringUtil.isBlank(share_address)) {
                    share(share_address);
                }
                break;
            case R.id.img_ewm:
                // The image only triggers a request while errorFlag is set, meaning the selected
                // coin had no address; coin_id is sent as a decimal string.
                if (errorFlag) {
                    BaseApplication.getRequestQueue().add(requestAddress(coin_id + ""));
                }
                break;
        }
    }

    /**
     * Load Address List
     */
    public JsonObjectRequest loadAddressList() {
        // Opens the loading dialog; it is closed by the handler on any message, or in the catch
        // below if parsing fails before a message is sent.
        showLoading("");
        mParams = new TreeMap<>();
        ServerConfig.getInstance();
        // The query string is built from an empty TreeMap, and the same empty map is signed, so
        // the signature covers only the token and user id.
        url = ServerConfig.getApiUrl(String.format("/app/v1/GetVCAddressList.shtml?%s", NumberUtil.buildQueryString(mParams)));
        mRequest = new SignedJsonObjectRequest(
                SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), mParams, "MD5"),
                UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ChargeCoinModel coinModel = new ChargeCoinModel();
                            coinModel.setId(obj.getInt("fcoinid"));
                            coinModel.setName(obj.getString("fshortname"));
                            coinModel.setShortname(obj.getString("fshortname"));
                            // The server field name is read exactly as spelled here;
                            // requestAddress reads the same key, so both parsers must change
                            // together.
                            coinModel.setAddress(obj.getString("fadderess"));
                            // Entries are appended without clearing, so each load adds to what is
                            // already in coinListModels1.
                            coinListModels1.add(coinModel);
                        }
                    }
                    // A message is posted for every parsed response, not only code 200, so the
                    // handler can react to 401, 402 and other error codes.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    bundle = new Bundle();
                    bundle.putInt("code", jsonObject.getInt("code"));
                    bundle.putString("msg", jsonObject.optString("msg"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);

            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(mRequest);
        return mRequest;
    }

    /**
     * Load Coin List
     */
    public JsonObjectRequest loadCoinList() {
        // The coin list request is unsigned and sends no token; it uses a plain JsonObjectRequest
        // with an empty parameter map.
        mParams = new TreeMap<>();
        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/getCoinList.shtml?%s", NumberUtil.buildQueryString(mParams)));
        mRequest = new JsonObjectRequest(
                Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ChargeCoinModel coinModel = new ChargeCoinModel();
                            coinModel.setId(obj.getInt("coinid"));
                            coinModel.setName(obj.getString("coinname"));
                            coinModel.setShortname(obj.getString("shortname"));
                            // No address is set here; addresses are attached afterwards by the
                            // merge in message 2.
                            coinListModels.add(coinModel);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", jsonObject.getInt("code"));
                    bundle.putString("msg", jsonObject.optString("msg"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // A parse failure posts no message, so message 3 never runs and the address
                    // list is never requested.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);

            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(mRequest);
        return mRequest;
    }

    public JsonObjectRequest requestAddress(String coinid) {
        // The TreeMap keeps parameters in key order, so the signature is computed over a fixed
        // sequence; coinid is the only parameter.
        mParams = new TreeMap<>();
        mParams.put("coinid", coinid);
        // The signature is computed before the URL is built, from the same parameter map that goes
        // into the query string, so the two stay consistent.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), mParams, "MD5");
        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/GetVCAddress.shtml?%s", NumberUtil.buildQueryString(mParams)));
        mRequest = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject objects = new JSONObject(jsonObject.getString("data"));
                                // The address is stored in the shared coin holder and only shown
                                // once the handler processes message 1.
                                coin.setAddress(objects.getString("fadderess"));
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putInt("code", jsonObject.getInt("code"));
                            // Here msg is read with getString, so a response without it throws
                            // into the catch and no message reaches the handler.
                            b.putString("msg", jsonObject.getString("msg"));
                            msg.setData(b);
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);
            }
        }
        );
        // All three builders apply the same long timeout policy before returning the request for
        // the caller to add to the queue.
        VolleyErrorHandler.applyLongTimeoutPolicy(mRequest);
        return mRequest;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
