/*
 * Drives a two-panel screen for buying and selling ACN against listed advertisements. A radio
 * group switches between the buy and sell panels. Each switch, like the checkOtc and loginSuccess
 * events, clears both inputs and reloads the advertisement list and the wallet. loadAdvertises
 * fills adList and takes its first entry as buyAd and its second as sellAd; these then feed the
 * price labels, the live total under each amount field and the order request. A buy or sell click
 * checks the typed amount, then createOrder posts it at the chosen advertisement's price and opens
 * a detail screen picked by the advertisement's type.
 */
package com.alrolio.tftc.tftc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.model.Advertisement;
import com.alrolio.tftc.newadd.model.AssetModel;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.MerchantInfo;
import com.alrolio.tftc.tftc.activity.C2COrderActivity;
import com.alrolio.tftc.tftc.base.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2CFragment extends BaseFragment {

    /**
     * Views for the buy panel; ll_buy is shown and ll_sell hidden when rb_buy is checked.
     */
    @BindView(R.id.rg_c2c)
    RadioGroup rg_c2c;

    @BindView(R.id.ll_buy)
    LinearLayout ll_buy;

    @BindView(R.id.tv_c2c_limit_buy)
    TextView tv_c2c_limit_buy;

    @BindView(R.id.tv_price_buy)
    TextView tv_price_buy;

    @BindView(R.id.et_amount_buy)
    EditText et_amount_buy;

    @BindView(R.id.tv_price_total_buy)
    TextView tv_price_total_buy;

    @BindView(R.id.rg_pay_type)
    RadioGroup rg_pay_type;

    @BindView(R.id.btn_buy)
    Button btn_buy;

    @BindView(R.id.tv_max_buy)
    TextView tv_max_buy;


    /**
     * Views for the sell panel, mirroring the buy panel plus tv_c2c_can_sell, which loadWallet
     * fills with the ACN balance.
     */
    @BindView(R.id.ll_sell)
    LinearLayout ll_sell;

    @BindView(R.id.tv_c2c_limit_sell)
    TextView tv_c2c_limit_sell;


    @BindView(R.id.tv_c2c_can_sell)
    TextView tv_c2c_can_sell;


    @BindView(R.id.tv_price_sell)
    TextView tv_price_sell;

    @BindView(R.id.et_amount_sell)
    EditText et_amount_sell;

    @BindView(R.id.tv_price_total_sell)
    TextView tv_price_total_sell;

    @BindView(R.id.btn_sell)
    Button btn_sell;

    @BindView(R.id.tv_max_sell)
    TextView tv_max_sell;


    /**
     * Refilled from scratch on each successful advertisement load; only its first two entries are
     * read, as buyAd and sellAd.
     */
    private ArrayList<Advertisement> adList = new ArrayList<>();


    /**
     * Both stay null until a load returns enough entries, and onClick and the total watchers skip
     * their work while the matching one is null; a later load with fewer entries leaves the old
     * values in place.
     */
    private Advertisement sellAd;
    private Advertisement buyAd;


    /**
     * Maximum digits kept after the decimal point in both amount fields; with 2, typing 1.234 is
     * cut back to 1.23.
     */
    private int decimalLimit = 2;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_c2c;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        setRadioListener();
        addAmountWatchers();

    }


    /**
     * Fetches the user's OTC wallets and shows the available balance of the entry named ACN; other
     * coins are parsed but discarded, and with several ACN entries the last one wins. A reply
     * whose code is not 200 changes nothing.
     */
    public void loadWallet() {

        TreeMap<String, String> param = new TreeMap<>();
        HttpRequestHelper.get("/app/v1/otc/financial", param, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> paramMap) {

                try {
                    JSONObject object = new JSONObject(paramMap);
                    if (object.getInt("code") == 200) {

                        // The wallets sit under data.userOtcWallet; a missing key throws and ends
                        // in the catch block with the label unchanged.
                        JSONArray array = object.getJSONObject("data").getJSONArray("userOtcWallet");


                        for (int i = 0; i < array.length(); i++) {

                            JSONObject obj = array.getJSONObject(i);

                            AssetModel assetUser = new AssetModel();
                            assetUser.setId(obj.optInt("id", 0));
                            // Amounts are read as strings and handed to BigDecimal so they keep
                            // their exact decimal digits; a missing field becomes zero.
                            assetUser.setBtcPrice(new BigDecimal(obj.optString("btcPrice", "0")));
                            assetUser.setCnyPrice(new BigDecimal(obj.optString("cnyPrice", "0")));
                            assetUser.setUsdPrice(new BigDecimal(obj.optString("usdPrice", "0")));
                            assetUser.setTotal(new BigDecimal(obj.optString("total", "0")));
                            assetUser.setFrozen(new BigDecimal(obj.optString("frozen", "0")));
                            assetUser.setCoinId(obj.optInt("coinId", 0));
                            assetUser.setFcoinName(obj.optString("fcoinName", ""));
                            assetUser.setFirstTradeId(obj.optInt("firstTradeId", 0));
                            assetUser.setFirstType(obj.optInt("firstType", 0));


                            if (assetUser.getFcoinName().equals("ACN")) {

                                tv_c2c_can_sell.setText(getResources().getString(R.string.user_wallet_txt_cz) + "："
                                        + assetUser.getAvailable().toPlainString() + getResources().getString(R.string.string_acn));
                            }


                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onUnauthorized() {

            }
        });

    }


    /**
     * Loads the advertisement list and binds the first entry to the buy panel and the second to
     * the sell panel. A failure or a code other than 200 keeps the previous list and labels.
     */
    public void loadAdvertises() {

        //接口

        TreeMap<String, String> param = new TreeMap<>();
        HttpRequestHelper.post("/app/v1/C2ClistAdvertise", param, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> paramMap) {

                try {
                    JSONObject object = new JSONObject(paramMap);

                    if (object.getInt("code") == 200) {

                        JSONArray array = object.getJSONArray("data");

                        // Cleared before parsing, so a parse that stops part way leaves adList
                        // holding only the entries read so far.
                        adList.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Advertisement ad = new Advertisement();

                            ad.setFid(obj.optInt("fid", 0));
                            ad.setFuid(obj.optInt("fuid", 0));
                            ad.setFstatus(obj.optInt("fstatus", 0));
                            ad.setFcoinid(obj.optInt("fcoinid", 0));
                            ad.setFcoinName(obj.optString("fcoinName", ""));
                            ad.setFcurrency(obj.optInt("fcurrency", 0));
                            ad.setCurrencyName(obj.optString("currencyName", ""));
                            ad.setFtype(obj.optInt("ftype", 0));
                            ad.setFamount(new BigDecimal(obj.optString("famount", "0")));
                            ad.setFprice(new BigDecimal(obj.optString("fprice", "0")));
                            ad.setFmaxnum(new BigDecimal(obj.optString("fmaxnum", "0")));
                            ad.setFminnum(new BigDecimal(obj.optString("fminnum", "0")));
                            ad.setFsuccessamount(new BigDecimal(obj.optString("fsuccessamount", "0")));
                            ad.setFlockedamount(new BigDecimal(obj.optString("flockedamount", "0")));
                            ad.setFsuccesscount(obj.optInt("fsuccesscouont", 0));
                            ad.setFleftcount(new BigDecimal(obj.optString("fleftcount", "0")));
                            ad.setFremark(obj.optString("fremark", ""));
                            ad.setFcreatetime(obj.optString("fcreatetime", ""));
                            ad.setFlastupdatetime(obj.optString("flastupdatetime", ""));
                            ad.setTradePass(obj.optString("tradePass", ""));
                            ad.setIp(obj.optString("ip", ""));
                            ad.setFauthType(obj.optInt("fauthType", 0));
                            ad.setAccountName(obj.optString("accountName", ""));
                            ad.setNickName(obj.optString("nickName", ""));

                            MerchantInfo merchantInfo = new MerchantInfo();
                            // Unlike the opt calls around it, getJSONObject throws when
                            // fOtcAccount is absent, which jumps to the catch block before any
                            // label is updated.
                            JSONObject merchant = obj.getJSONObject("fOtcAccount");
                            merchantInfo.setCompletionRate(merchant.optInt("completioinrate", 0));
                            merchantInfo.setTrades(merchant.optInt("ftrades", 0));
                            ad.setOtcAccount(merchantInfo);

                            adList.add(ad);

                        }

                        // An empty list leaves buyAd, sellAd and every label as they were.
                        if (adList.size() > 0) {

                            //第一个是买 第二个卖
                            buyAd = adList.get(0);
                            // Limits and prices are truncated, not rounded, to two places: 99.999
                            // shows as 99.99.
                            tv_c2c_limit_buy.setText("¥" + buyAd.getMinLimit().setScale(2, RoundingMode.DOWN).toPlainString() +
                                    " - ¥" + buyAd.getMaxLimit().setScale(2, RoundingMode.DOWN).toPlainString());
                            tv_price_buy.setText(buyAd.getFprice().setScale(2, RoundingMode.DOWN).toPlainString());
                            tv_max_buy.setText(getResources().getString(R.string.string_otc_buy_max) + ":"
                                    + buyAd.getMaxAmount().toPlainString() + getResources().getString(R.string.string_acn));

                            // With a single entry only the buy side is refreshed, and sellAd keeps
                            // its earlier value, or null.
                            if (adList.size() > 1) {
                            sellAd = adList.get(1);
                            tv_c2c_limit_sell.setText("¥" + sellAd.getMinLimit().setScale(2, RoundingMode.DOWN).toPlainString() +
                                    " - ¥" + sellAd.getMaxLimit().setScale(2, RoundingMode.DOWN).toPlainString());
                            tv_price_sell.setText(sellAd.getFprice().setScale(2, RoundingMode.DOWN).toPlainString());
                            tv_max_sell.setText(getResources().getString(R.string.string_otc_sell_max) + ":"
                                    + sellAd.getMaxAmount().toPlainString() + getResources().getString(R.string.string_acn));
                            }
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(context);
            }
        });


    }

    /**
     * Buy and sell first check the typed amount and the matching advertisement, then fall through
     * to createOrder; the order link opens the order list and returns without placing an order.
     */
    @OnClick({R.id.btn_buy, R.id.btn_sell, R.id.tv_otc_order})
    public void onClick(View view) {
        BigDecimal amount = BigDecimal.ZERO;
        int type = 0;
        Advertisement ad = null;
        switch (view.getId()) {
            case R.id.btn_buy:

                String amt = et_amount_buy.getText().toString().trim();
                if (StringUtil.isBlank(amt)) {
                    ToastUtil.show(context, getResources().getString(R.string.pls_enter_amount));
                    return;
                }

                amount = new BigDecimal(amt);

                // Zero and negative amounts are refused with a message; 0.00 also counts as zero
                // here.
                if (amount.doubleValue() <= 0) {
                    ToastUtil.show(context, getResources().getString(R.string.string_amount_not_zero));
                    return;
                }

                // Without a loaded advertisement the click is dropped silently, since there is no
                // price to order at.
                if (buyAd == null) {
                    return;
                }
                type = buyAd.getFtype();
                ad = buyAd;

                break;

            case R.id.btn_sell:

                String amt1 = et_amount_sell.getText().toString().trim();
                if (StringUtil.isBlank(amt1)) {
                    ToastUtil.show(context, getResources().getString(R.string.pls_enter_amount));
                    return;
                }
                amount = new BigDecimal(amt1);
                if (amount.doubleValue() <= 0) {
                    ToastUtil.show(context, getResources().getString(R.string.string_amount_not_zero));
                    return;
                }

                if (sellAd == null) {
                    return;
                }
                type = sellAd.getFtype();
                ad = sellAd;

                break;

            case R.id.tv_otc_order:

                startActivity(new Intent(context, C2COrderActivity.class));

                return;

            default:
                return;

        }

        createOrder(type, amount, ad);

    }


    /**
     * Posts a new order for amount units at the advertisement's price and, on success, opens the
     * detail screen for the returned order. The loading dialog shown first is dismissed on each of
     * the three callback paths.
     */
    private void createOrder(final int type, BigDecimal amount, Advertisement ad) {

        showLoading(R.string.string_loading);
        SortedMap<String, String> rootMap = new TreeMap<String, String>();
        rootMap.put("fprice", String.valueOf(ad.getFprice()));
        rootMap.put("fcount", String.valueOf(amount));
        // The total sent is the exact product with no rounding: 3 units at 6.50 gives 19.50, while
        // the on-screen total is truncated to two places.
        rootMap.put("famount", String.valueOf(amount.multiply(ad.getFprice())));
        rootMap.put("fcurrency", String.valueOf(ad.getFcurrency()));
        rootMap.put("advertiseId", String.valueOf(ad.getAdvertiseId()));
        rootMap.put("fbussinessid", String.valueOf(ad.getBusinessId()));
        rootMap.put("ftype", String.valueOf(type));
        rootMap.put("fcoinid", String.valueOf(ad.getFcoinid()));
        rootMap.put("fswitch", "1");

        HttpRequestHelper.post("/app/v1/createOrder", rootMap, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastUtil.show(context, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> paramMap) {
                dismissLoading();
                try {

                    JSONObject object = new JSONObject(paramMap);

                    if (object.getInt("code") == 200) {

                        // type is the advertisement's ftype: 0 opens the buy-side detail screen
                        // with an extra type of 1, 1 opens the sell-side screen, and any other
                        // value ends without navigating. Both read fid from data.data of the
                        // reply, defaulting to 0.
                        if (type == 0) {

                            Intent intent = new Intent(context, Otc_ad_details_Activity.class);

                            JSONObject data = object.getJSONObject("data").getJSONObject("data");

                            intent.putExtra("type", 1);
                            intent.putExtra("fid", data.optString("fid", "0"));

                            getContext().startActivity(intent);


                        } else if (type == 1) {

                            Intent intent = new Intent(context, Otc_ad_details_Sell_Activity.class);

                            JSONObject data = object.getJSONObject("data").getJSONObject("data");
                            intent.putExtra("fid", data.optString("fid", "0"));

                            getContext().startActivity(intent);

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onUnauthorized() {
                dismissLoading();
                LoginRedirect.logoutAndRedirect(context);

            }
        });

    }

    /**
     * Switching tabs shows one panel and hides the other, and resetInputs runs on every change,
     * even for an ID not handled below.
     */
    private void setRadioListener() {
        rg_c2c.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                resetInputs();
                switch (checkedId) {
                    case R.id.rb_buy:
                        ll_buy.setVisibility(View.VISIBLE);
                        ll_sell.setVisibility(View.GONE);
                        break;

                    case R.id.rb_sell:
                        ll_buy.setVisibility(View.GONE);
                        ll_sell.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

    }

    @Override
    public void onEvent(EventMessage message) {
        super.onEvent(message);

        if (message.getMessage().equals("checkOtc")) resetInputs();
        if (message.getMessage().equals("loginSuccess")) resetInputs();
    }

    /**
     * Clears both amount fields and totals, then requests advertisements and wallet again, so the
     * panels show fresh prices and balance after a tab switch or login.
     */
    private void resetInputs() {
        et_amount_buy.setText("");
        et_amount_sell.setText("");
        tv_price_total_buy.setText("");
        tv_price_total_sell.setText("");

        loadAdvertises();
        loadWallet();
    }

    /**
     * Attaches matching watchers to the buy and sell fields: onTextChanged keeps the text in a
     * valid decimal shape, and afterTextChanged recomputes the total from the matching
     * advertisement's price.
     */
    private void addAmountWatchers() {
        et_amount_buy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cut extra fraction digits, turn "." into "0." and drop leading zeros
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot. For 12.345 the length is 6 and the dot is
                    // at 2, giving 3, which exceeds decimalLimit, so the text is cut to index 2 +
                    // 2 + 1 = 5, leaving 12.34. Calling setText here runs the watcher again on the
                    // shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalLimit) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + decimalLimit + 1);
                        et_amount_buy.setText(s);
                        et_amount_buy.setSelection(s.length());
                    }
                }
                // A lone dot becomes 0. and the cursor goes after the dot, at position 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_amount_buy.setText(s);
                    et_amount_buy.setSelection(2);
                }

                // A leading 0 may only be followed by a dot: 05 is reset to 0, while 0.5 passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_amount_buy.setText(s.subSequence(0, 1));
                        et_amount_buy.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = s.toString();
                // Empty text leaves the previous total shown. Otherwise the amount is multiplied
                // by the price and truncated, so 1.5 at 6.789 gives 10.1835 and shows 10.18.
                if (!TextUtils.isEmpty(amountStr)) {
                    BigDecimal amount = new BigDecimal(amountStr);
                    if (buyAd != null) {
                        BigDecimal totalPrice = amount.multiply(buyAd.getFprice()).setScale(2, RoundingMode.DOWN);
                        tv_price_total_buy.setText(totalPrice.toPlainString());
                    }
                }

            }
        });


        // Same rules as the buy watcher, applied to the sell field and sellAd.
        et_amount_sell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cut extra fraction digits, turn "." into "0." and drop leading zeros
                if (s.toString().contains(".")) {
                    // Same trim as the buy field: 0.129 has three digits after the dot at index 1,
                    // so it is cut to index 4 and keeps 0.12.
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalLimit) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + decimalLimit + 1);
                        et_amount_sell.setText(s);
                        et_amount_sell.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_amount_sell.setText(s);
                    et_amount_sell.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_amount_sell.setText(s.subSequence(0, 1));
                        et_amount_sell.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = s.toString();
                if (!TextUtils.isEmpty(amountStr)) {
                    BigDecimal amount = new BigDecimal(amountStr);
                    // Skipped until sellAd is loaded, so the total stays as it was until the text
                    // changes again after a load.
                    if (sellAd != null) {
                        BigDecimal totalPrice = amount.multiply(sellAd.getFprice()).setScale(2, RoundingMode.DOWN);
                        tv_price_total_sell.setText(totalPrice.toPlainString());
                    }
                }

            }
        });


    }
}
