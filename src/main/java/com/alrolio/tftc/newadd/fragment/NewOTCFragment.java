/*
 * Shows a peer-to-peer trading screen with two paged advertisement lists and a quick-trade input,
 * and creates orders from both. The coin comes from an EventBus TradeEvent tagged "otc_coinid",
 * which resets both filters and loads type 0 ads into buyItems and type 1 ads into saleItems
 * through listAdvertise. tradeMode decides which list, filter sheet and page counter the tabs,
 * pull-to-refresh and load-more act on. Tapping an ad opens a sheet that keeps money and count in
 * step at the ad price and posts createOrder. The quick-trade path runs in a fixed order: the
 * submit button calls flashTrade, the pay type sheet calls flashTradeV2, and the confirm sheet
 * calls creatFlashOrder, with selectedAdvertise, inputMode and buyAmount or sellAmount carried
 * between the steps in fields.
 */
package com.alrolio.tftc.newadd.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.OtcAdapter;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.model.Advertisement;
import com.alrolio.tftc.newadd.model.MerchantInfo;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.EditTextUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the two tabs, the filter label and icon, the quick-trade type label and the submit
 * button go through the single onClick switch. Item taps, dialog buttons and network callbacks use
 * anonymous listeners instead.
 */
public class NewOTCFragment extends Fragment implements View.OnClickListener {

    //rmb买入卖出
    private TextView buyTab;
    private TextView saleTab;
    /**
     * buyList shows buyItems through buyAdapter and saleList shows saleItems through saleAdapter;
     * both get their layout manager and adapter once in initViews, and only their visibility
     * changes after that.
     */
    public RecyclerView buyList;
    public RecyclerView saleList;
    private TextView filterView;
    private ImageView selectIcon;
    private LinearLayout buyLayout;
    /**
     * One-based page numbers for the type 0 list (buyPage) and the type 1 list (salePage).
     * Refresh, a confirmed filter and a coin change set them to 1, load-more adds 1 before the
     * request, and a failed load-more takes the 1 back, so a failure while asking for page 3
     * leaves the counter at 2.
     */
    private int buyPage = 1;
    private int salePage = 1;
    /**
     * Each adapter is given the matching list; the loaders clear and add to that same list object
     * in place and then call notifyDataSetChanged on the adapter.
     */
    private OtcAdapter buyAdapter;
    private OtcAdapter saleAdapter;
    private ArrayList<Advertisement> buyItems = new ArrayList<>();
    private ArrayList<Advertisement> saleItems = new ArrayList<>();
    private ArrayList<Advertisement> tempItems = new ArrayList<>();
    private Context context;
    private View rootView = null;
    /**
     * Set only by the "otc_coinid" event. Every list and flash-trade request puts it into its
     * parameter map, so a request made before the first event puts a null value there.
     */
    private String coinId;
    private boolean firstLoad = true;
    /**
     * True when the tradeMode "0" filter sheet was last confirmed with a typed limit or a pay type
     * other than "3". Refresh and load-more then resend sellPayType and limitPrice; otherwise they
     * send "3" and "false". buyFilterActive does the same for tradeMode "1" with buyPayType and
     * buyLimitPrice.
     */
    private boolean sellFilterActive = false;
    private boolean buyFilterActive = false;
    /**
     * Built on first open and kept, so the rows picked in a sheet stay highlighted the next time
     * it opens. The coin-change event sets both to null, so the next open builds a fresh sheet
     * with the all row selected.
     */
    private Dialog sellFilterDialog;
    private Dialog buyFilterDialog;
    private TextView payView;      //支付
    private Dialog payTypeDialog;       //支付方式
    private Dialog confirmDialog;       //买入弹窗
    private View buyDialogView;
    private TextView statusView;
    private TextView limitView;
    private TextView currencyView;
    private TextView coinView;
    private TextView priceView;
    private EditText amountEdit;
    /**
     * Kept in fields so the focus listeners can add and remove the very same instances. Only the
     * watcher of the focused field is attached, which stops the two fields from rewriting each
     * other back and forth.
     */
    private TextWatcher amountWatcher;
    private EditText countEdit;
    private TextWatcher countWatcher;
    private Dialog buyDialog;
    /**
     * The ad matched by the last flashTrade or flashTradeV2 response. The pay type sheet reads its
     * flags, the confirm sheet its price and createFlashOrder its advertise id, so each of those
     * steps relies on a response having arrived first.
     */
    private Advertisement selectedAdvertise;
    /**
     * Rebuilt by loadBuyAds, loadSaleAds, createOrder and createFlashOrder just before each post;
     * every call replaces the previous map, so no parameter carries over from one request to the
     * next.
     */
    private SortedMap<String, String> requestParams;
    /**
     * Set by the submit button in count mode (inputMode 0) from the typed text, while sellAmount
     * is set in amount mode. showConfirmDialog and createFlashOrder read whichever one matches the
     * current inputMode.
     */
    private BigDecimal buyAmount;
    private double sellAmount;
    /**
     * Pay type codes written by the filter sheets: "3" is the unfiltered default and the rows
     * write "0", "1" or "2". sellPayType belongs to the tradeMode "0" sheet and buyPayType to the
     * tradeMode "1" sheet.
     */
    private String sellPayType = "3";
    private String buyPayType = "3";
    /**
     * The typed limit from the last confirmed tradeMode "0" filter sheet, or "false" when none was
     * typed. buyLimitPrice holds the same for the tradeMode "1" sheet.
     */
    private String limitPrice;
    private String buyLimitPrice;
    /**
     * Which side is active: "0" for the type 0 list fed by loadBuyAds, "1" for the type 1 list fed
     * by loadSaleAds. The tabs and ad item taps set it; refresh, load-more and the filter button
     * branch on it.
     */
    private String tradeMode = "0";

    /**
     * Static, and set in onCreateView from the host activity; initViews calls onOtcPageCreated on
     * it.
     */
    public static MainActivity mainActivity;
    private SmartRefreshLayout refreshLayout;
    private String coinName;
    /**
     * Starts at 1, so the quick-trade field first takes a money amount; tapping the type label
     * toggles it.
     */
    private int inputMode = 1;        //0按数量 1按金额
    private Button submitButton;        //提交按钮
    private TextView typeView;                //输入的title
    private TextView nameView;            //输入框后面的币种
    private EditText inputEdit;


    /**
     * Second quick-trade request, sent after the user taps a pay type row. It sends the same type
     * and count or amount fields as requestFlashTrade plus payTypeId, stores the returned ad in
     * selectedAdvertise and opens the confirm sheet for that pay type.
     */
    private void requestFlashTradeV2(String fcount, int payTypeId) {
        SortedMap<String, String> params = new TreeMap<>();
        // In count mode the value goes out as fcount with type 0; in amount mode the same string
        // goes out as famount with type 1. The string is the one the submit button gave
        // requestFlashTrade, passed on through showPayTypeDialog.
        if (inputMode == 0) {
            params.put("type", "0");
            params.put("fcount", fcount);
        } else {
            params.put("type", "1");
            params.put("famount", fcount);
        }
        params.put("coinId", coinId);
        params.put("payTypeId", "" + payTypeId);
        HttpRequestHelper.post("/app/v1/otc/flashTradeV2", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String error) {
                // Any failure shows the same no-match message rather than the server's text, and
                // the pay type sheet stays open for another choice. An unauthorized answer does
                // nothing here.
                ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_no_match));

            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                // The data entry is read as a map and wrapped in a JSONObject. The opt calls give
                // 0 or an empty string for absent keys, so a missing money field becomes
                // BigDecimal zero; a present but non-numeric money string makes new BigDecimal
                // throw NumberFormatException.
                final JSONObject data = new JSONObject((Map) object.get("data"));
                final Advertisement advertisement = new Advertisement();
                advertisement.setFid(data.optInt("fid", 0));
                advertisement.setFuid(data.optInt("fuid", 0));
                advertisement.setStatus(data.optInt("fstatus", 0));
                advertisement.setCoinId(data.optInt("fcoinid", 0));
                advertisement.setCoinName(data.optString("fcoinName", ""));
                advertisement.setCurrency(data.optInt("fcurrency", 0));
                advertisement.setCurrencyName(data.optString("currencyName", ""));
                advertisement.setType(data.optInt("ftype", 0));
                advertisement.setAmount(new BigDecimal(data.optString("famount", "0")));
                advertisement.setPrice(new BigDecimal(data.optString("fprice", "0")));
                advertisement.setMaxNum(new BigDecimal(data.optString("fmaxnum", "0")));
                advertisement.setMinNum(new BigDecimal(data.optString("fminnum", "0")));
                advertisement.setSuccessAmount(new BigDecimal(data.optString("fsuccessamount", "0")));
                advertisement.setLockedAmount(new BigDecimal(data.optString("flockedamount", "0")));
                advertisement.setSuccessCount(data.optInt("fsuccesscouont", 0));
                advertisement.setLeftCount(new BigDecimal(data.optString("fleftcount", "0")));
                advertisement.setRemark(data.optString("fremark", ""));
                advertisement.setCreateTime(data.optString("fcreatetime", ""));
                advertisement.setLastUpdateTime(data.optString("flastupdatetime", ""));
                advertisement.setTradePass(data.optString("tradePass", ""));
                advertisement.setIp(data.optString("ip", ""));
                advertisement.setAuthType(data.optInt("fauthType", 0));
                advertisement.setAccountName(data.optString("accountName", ""));
                advertisement.setNickName(data.optString("nickName", ""));

                MerchantInfo merchantInfo = new MerchantInfo();
                // The merchant block is optional here: a missing fOtcAccount is caught and the ad
                // simply keeps no MerchantInfo.
                try {
                    JSONObject fOtcAccount = data.getJSONObject("fOtcAccount");
                    merchantInfo.setCompletionRate(fOtcAccount.optInt("completioinrate", 0));
                    merchantInfo.setTrades(fOtcAccount.optInt("ftrades", 0));
                    advertisement.setMerchantInfo(merchantInfo);
                } catch (JSONException e) {
                }
                // One pay type code per response: 0 sets the bank flag, 1 the wechat flag, 2 the
                // alipay flag. A missing key reads as 0 and so marks bank; any other value sets no
                // flag.
                int type = data.optInt("payTypeId", 0);

                if (0 == type) {
                    advertisement.setBank(true);
                }
                if (1 == type) {
                    advertisement.setWechat(true);
                }
                if (2 == type) {
                    advertisement.setAlipay(true);
                }

                // Stored before the sheet opens because showConfirmDialog reads the price from
                // selectedAdvertise.
                selectedAdvertise = advertisement;
                showConfirmDialog(payTypeId);

            }
        });
    }

    /**
     * Filter sheet for tradeMode "1". It works like showSellFilter, but writes buyPayType and
     * buyFilterActive and reloads the type 1 list through loadSaleAds. Its limit goes to
     * buyLimitPrice.
     */
    private void showBuyFilter() {
        // Built only on the first call; later calls show the same sheet, whose listeners keep
        // writing buyPayType and buyLimitPrice.
        if (buyFilterDialog == null) {
            buyFilterDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.otc_select_dialog, null);
            final TextView paymentAll = inflate.findViewById(R.id.payment_all);
            final TextView paymentWechat = inflate.findViewById(R.id.payment_wechat);
            final TextView paymentAli = inflate.findViewById(R.id.payment_ali);
            final TextView paymentBank = inflate.findViewById(R.id.payment_bank);
            final TextView currencyCoin = inflate.findViewById(R.id.currency_coin1);
            TextView selectSure = inflate.findViewById(R.id.select_sure);
            final EditText limitEdit = inflate.findViewById(R.id.limit_edit);

            // The all row and the coin chip start highlighted to match the default buyPayType of
            // "3"; the coin chip gets no listener and stays highlighted.
            paymentAll.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
            paymentAll.setTextColor(getResources().getColor(R.color.white));
            currencyCoin.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
            currencyCoin.setTextColor(getResources().getColor(R.color.white));


            //支付方式
            paymentAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the four rows highlights itself, resets the other three to the
                    // outline style and stores its code: all "3", wechat row "1", ali row "2",
                    // bank row "0". Nothing is requested until the confirm button is tapped.
                    paymentAll.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.white));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    buyPayType = "3";
                }
            });

            paymentWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.white));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    buyPayType = "1";
                }
            });

            paymentAli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.white));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    buyPayType = "2";
                }
            });

            paymentBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.white));
                    buyPayType = "0";
                }
            });

            selectSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit is taken as typed text with no number check and later sent as the
                    // limitPrice parameter.
                    buyLimitPrice = limitEdit.getText().toString();
                    // Blank limit: store "false" so loadSaleAds sends no limitPrice, and mark the
                    // filter active only if a pay type was picked. Example: the wechat row with an
                    // empty limit gives buyPayType "1", buyLimitPrice "false" and buyFilterActive
                    // true; the all row with an empty limit gives false.
                    if (StringUtil.isBlank(buyLimitPrice)) {
                        buyLimitPrice = "false";
                        buyFilterActive = !buyPayType.equals("3");
                    } else {
                        buyFilterActive = true;
                    }
                    // Back to page 1 so the load clears saleItems before adding the filtered
                    // results.
                    salePage = 1;
                    // Pay type and limit are passed as chosen even when the filter ends up
                    // inactive; in that case they are "3" and "false" anyway.
                    loadSaleAds(coinId, "0", buyPayType, buyLimitPrice);
                    // The shared filter label and icon show this sheet's state, since the sheet
                    // only opens while tradeMode is "1".
                    if (buyFilterActive) {
                        filterView.setTextColor(getResources().getColor(R.color.green));
                        selectIcon.setImageResource(R.mipmap.select_icon_yes);
                    } else {
                        filterView.setTextColor(getResources().getColor(R.color.black));
                        selectIcon.setImageResource(R.mipmap.select_icon_no);
                    }
                    // hide keeps the dialog and its views for the next open instead of dismissing
                    // it.
                    buyFilterDialog.hide();
                }
            });
            buyFilterDialog.setContentView(inflate);
            // Bottom sheet stretched to the full width; every dialog in this class repeats this
            // window setup.
            Window dialogWindow = buyFilterDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        buyFilterDialog.show();
    }


    /**
     * Last quick-trade step, run by the confirm sheet's button. It posts the order for
     * selectedAdvertise with buyAmount in count mode or sellAmount in amount mode, and on code 200
     * closes both quick-trade sheets and opens the order detail screen.
     */
    private void createFlashOrder() {
        requestParams = new TreeMap<>();
        if (inputMode == 0) {
            requestParams.put("type", "0");
            // The count goes out through doubleValue, so a typed "1.50" is sent as "1.5";
            // sellAmount is already a double, so 500 is sent as "500.0".
            requestParams.put("fcount", buyAmount.doubleValue() + "");
        } else {
            requestParams.put("type", "1");
            requestParams.put("famount", sellAmount + "");
        }
        // The id comes from selectedAdvertise as set by the latest flashTradeV2 response.
        requestParams.put("advertiseId", "" + selectedAdvertise.getAdvertiseId());
        HttpRequestHelper.post("/app/v1/otc/creatFlashOrder", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorized answer logs the user out and redirects through LoginRedirect.
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                JSONObject dataObject = new JSONObject(object);
                try {
                    int code = dataObject.getInt("code");
                    // Only code 200 closes the confirm and pay type sheets; for any other code
                    // both stay open and no message is shown.
                    if (code == 200) {
                        confirmDialog.cancel();
                        payTypeDialog.cancel();
                        ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_order_success));
                        Intent intent = new Intent(context, Otc_ad_details_Activity.class);
                        // The new order's fid is passed on as a string, "0" when absent, together
                        // with type 0 for the detail screen.
                        intent.putExtra("fid", dataObject.getJSONObject("data").optString("fid", "0"));
                        intent.putExtra("type", 0);
                        getContext().startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the order sheet for the tapped ad: position indexes buyItems when type is 0 and
     * saleItems otherwise. A new dialog and view are built on every tap and the view fields from
     * statusView to countEdit are overwritten, so they point at the newest sheet.
     */
    private void showOrderDialog(int position, int type) {
        String action;
        final Advertisement advertise;
        if (type == 0) {
            advertise = buyItems.get(position);
            action = context.getResources().getString(R.string.trade_buy);
        } else {
            advertise = saleItems.get(position);
            action = context.getResources().getString(R.string.trade_sale);
        }
        buyDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);//获取dialog
        buyDialogView = LayoutInflater.from(getContext()).inflate(R.layout.otc_buy_dialog, null);
        statusView = buyDialogView.findViewById(R.id.otc_buy_status);
        limitView = buyDialogView.findViewById(R.id.otc_buy_limit);
        currencyView = buyDialogView.findViewById(R.id.otc_curreny);
        coinView = buyDialogView.findViewById(R.id.otc_coin);
        priceView = buyDialogView.findViewById(R.id.otc_buy_price);
        amountEdit = buyDialogView.findViewById(R.id.otc_coin_amount);
        countEdit = buyDialogView.findViewById(R.id.otc_coin_count);
        statusView.setText(action + " " + advertise.getCoinName());
        priceView.setText(advertise.getPrice() + " " + advertise.getCurrencyName());
        limitView.setText(advertise.getMinNum() + "-" + advertise.getMaxNum() + " " + advertise.getCurrencyName());
        // Upper bounds for the sheet: money is price times remaining count cut to 2 places, count
        // is the remaining count. Example: price 7.05 and leftCount 100.123 give 705.86715, which
        // is shown and checked as 705.86.
        final BigDecimal maxAmount = advertise.getPrice().multiply(advertise.getLeftCount()).setScale(2, BigDecimal.ROUND_DOWN);
        final BigDecimal maxCount = advertise.getLeftCount();
        // Type 0 ads get the buy max hints; the other side gets the sell max hints and has the
        // tv_min20 view hidden.
        if (type == 0) {
            amountEdit.setHint(context.getResources().getString(R.string.string_otc_buy_max) + maxAmount);
            countEdit.setHint(context.getResources().getString(R.string.string_otc_buy_max) + maxCount);
        } else {
            buyDialogView.findViewById(R.id.tv_min20).setVisibility(View.GONE);
            amountEdit.setHint(context.getResources().getString(R.string.string_otc_sell_max) + maxAmount);
            countEdit.setHint(context.getResources().getString(R.string.string_otc_sell_max) + maxCount);
        }

        // Money field watcher: converts the typed money to a count at the ad price with 8
        // decimals, rounding half down. Example: 100 at price 7.05 writes 14.18439716 into the
        // count field.
        amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = s.toString();
                // Empty text and a lone dot are skipped because new BigDecimal throws
                // NumberFormatException on both.
                if (!TextUtils.isEmpty(amount) && !".".equals(amount)) {
                    BigDecimal BigDecimal = new BigDecimal(amount);
                    // A zero price, which is what a missing fprice becomes, makes this divide
                    // throw ArithmeticException.
                    BigDecimal count = BigDecimal.divide(advertise.getPrice(), 8, BigDecimal.ROUND_HALF_DOWN);
                    countEdit.setText(count.toPlainString());
                }
            }
        };

        // Count field watcher: writes count times price with no rounding. Example: count 2 at
        // price 7.05 writes 14.10, since the product keeps the scale of both factors.
        countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String count = s.toString();
                if (!TextUtils.isEmpty(count) && !".".equals(count)) {
                    BigDecimal BigDecimal = new BigDecimal(count);
                    BigDecimal amount = BigDecimal.multiply(advertise.getPrice());
                    amountEdit.setText(amount.toPlainString());
                }
            }
        };

        // The watcher is attached only while its own field has focus, and the other field's
        // watcher is removed, so a setText from one watcher never sets off the opposite
        // conversion.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    amountEdit.addTextChangedListener(amountWatcher);
                    countEdit.removeTextChangedListener(countWatcher);
                } else {
                    amountEdit.removeTextChangedListener(amountWatcher);
                }
            }
        });

        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countEdit.addTextChangedListener(countWatcher);
                    amountEdit.removeTextChangedListener(amountWatcher);
                } else {
                    countEdit.removeTextChangedListener(countWatcher);
                }
            }
        });


        coinView.setText(advertise.getCoinName());
        currencyView.setText(advertise.getCurrencyName());
        payView = buyDialogView.findViewById(R.id.tv_pay);
        // Checks run in a fixed order and stop at the first problem with a toast: money present,
        // above zero and not over maxAmount, then count present, above zero and not over maxCount.
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEdit.getText().toString();
                String count = countEdit.getText().toString();
                if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
                    ToastUtil.show(context, getResources().getString(R.string.pls_enter_amount));
                } else if (Double.valueOf(amount) <= 0) {
                    ToastUtil.show(context, getResources().getString(R.string.string_amount_not_zero));
                } else if (Double.valueOf(amount) > maxAmount.doubleValue()) {
                    ToastUtil.show(context, getResources().getString(R.string.string_amount_not_more_than_max));
                } else if (TextUtils.isEmpty(count) || ".".equals(count)) {
                    ToastUtil.show(context, getResources().getString(R.string.pls_enter_count));
                } else if (Double.valueOf(count) <= 0) {
                    ToastUtil.show(context, getResources().getString(R.string.string_count_not_zero));
                } else if (Double.valueOf(count) > maxCount.doubleValue()) {
                    ToastUtil.show(context, getResources().getString(R.string.string_more_than_max_count));
                } else {
                    UserSession.getInstance().getRecord().getUid();
                    advertise.getFuid().intValue();
                    // The ad owner's fuid is compared with the logged-in user's id; trying to
                    // order on one's own ad only shows a toast.
                    if (advertise.getFuid().intValue() != UserSession.getInstance().getRecord().getUid()) {
                        // The order is built from the count field, and its money is recomputed as
                        // count times price instead of reusing the money field. Example: count 2
                        // at 7.05 gives 14.10.
                        BigDecimal orderAmount = new BigDecimal(count);
                        BigDecimal orderPrice = orderAmount.multiply(advertise.getPrice());
                        // The order is sent only when that money is at most maxNum and the count
                        // at most leftCount; if either check fails, nothing is sent and no message
                        // is shown.
                        if (orderPrice.compareTo(advertise.getMaxNum()) <= 0 && orderAmount.compareTo(advertise.getLeftCount()) <= 0) {
                            // Arguments follow createOrder's order: price, count, money, currency,
                            // advertise id, owner id, ad type and coin id; the ad type decides
                            // which detail screen opens afterwards.
                            createOrder(advertise.getPrice(), orderAmount, orderPrice, advertise.getCurrency(), advertise.getAdvertiseId(),
                                    advertise.getFuid(), advertise.getType(), advertise.getCoinId());
                        }
                    } else {
                        // 不能与自己的广告下单
                        ToastUtil.show(context, getResources().getString(R.string.text_order_uid_error));
                    }
                }
            }
        });
        buyDialog.setContentView(buyDialogView);
        Window dialogWindow = buyDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        buyDialog.show();
    }


    /**
     * Runs once from onCreateView after rootView is inflated: finds the views, binds both lists to
     * their adapters and installs the tab, filter, item, input and refresh listeners. Every later
     * method that touches these views depends on this having run.
     */
    private void initViews() {

        buyTab = rootView.findViewById(R.id.tv_buy);
        saleTab = rootView.findViewById(R.id.tv_sale);
        filterView = rootView.findViewById(R.id.otc_select);
        selectIcon = rootView.findViewById(R.id.iv_select);
        saleTab.setOnClickListener(this);
        buyTab.setOnClickListener(this);
        filterView.setOnClickListener(this);
        selectIcon.setOnClickListener(this);

        buyLayout = rootView.findViewById(R.id.ll_otc_buy);
        saleList = rootView.findViewById(R.id.rl_otc_sale_list);
        saleList.setLayoutManager(new LinearLayoutManager(getContext()));

        buyList = rootView.findViewById(R.id.rl_otc_buy_list);
        buyList.setLayoutManager(new LinearLayoutManager(getContext()));

        buyAdapter = new OtcAdapter(getContext(), buyItems);
        saleAdapter = new OtcAdapter(getContext(), saleItems);

        buyList.setAdapter(buyAdapter);
        saleList.setAdapter(saleAdapter);

        buyList.setNestedScrollingEnabled(false);
        saleList.setNestedScrollingEnabled(false);

        // Starts on the type 0 side, matching the initial tradeMode "0".
        saleList.setVisibility(View.GONE);
        buyList.setVisibility(View.VISIBLE);

        // An item tap also sets tradeMode to that list's side before opening the order sheet, so
        // refresh and the filter button follow the list tapped last.
        buyAdapter.setItemClickListener(new OtcAdapter.OnOtcItemClickListener() {
            @Override
            public void onOtcItemClick(String id, int position) {
                tradeMode = "0";
                showOrderDialog(position, 0);
            }
        });

        saleAdapter.setItemClickListener(new OtcAdapter.OnOtcItemClickListener() {
            @Override
            public void onOtcItemClick(String id, int position) {
                tradeMode = "1";
                showOrderDialog(position, 1);
            }
        });

        // The host activity's hook runs inside a try that swallows any exception, so a failure
        // there does not stop the rest of the view setup.
        try {
            mainActivity.onOtcPageCreated();
        }catch (Exception e){

        }
        typeView = rootView.findViewById(R.id.tv_type_buy);
        nameView = rootView.findViewById(R.id.tv_name_buy);
        submitButton = rootView.findViewById(R.id.btn_buy);
        inputEdit = rootView.findViewById(R.id.et_otc_buy);

        typeView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Cleans the quick-trade field while it is edited; which rule applies depends on inputMode
        // at the time of each edit.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (inputMode == 0) {
                    String buyCurrency = inputEdit.getText().toString();
                    // Count mode: a lone dot is cleared. setText re-enters this watcher with empty
                    // text, which matches no rule, so the recursion ends there.
                    if (buyCurrency.length() == 1 && TextUtils.equals(buyCurrency.substring(0, 1), ".")) {
                        inputEdit.setText("");
                        return;
                    }
                    // A leading zero not followed by a dot is cut back to "0" and the cursor moved
                    // to the end. Example: "05" becomes "0", while "0.5" is kept; the re-entry
                    // with "0" matches no rule.
                    if ((buyCurrency.length() > 1)
                            && (TextUtils.equals(buyCurrency.substring(0, 1), "0")
                            && !(TextUtils.equals(buyCurrency.substring(1, 2), ".")))) {
                        inputEdit.setText(buyCurrency.substring(0, 1));
                        inputEdit.setSelection(inputEdit.length());
                        return;
                    }
                } else {
                    // Amount mode hands the field to EditTextUtil.filterDecimalInput with 5 as its
                    // argument.
                    EditTextUtil.filterDecimalInput(inputEdit, 5);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads page 1 of the active side. Filter values are sent only while
        // that side's filter flag is set; otherwise the request uses "3" and "false".
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (tradeMode.equals("0")) {
                    buyPage = 1;
                    loadBuyAds(coinId, "0", sellFilterActive ? sellPayType : "3", sellFilterActive ? limitPrice : "false");
                } else {
                    salePage = 1;
                    loadSaleAds(coinId, "0", buyFilterActive ? buyPayType : "3", buyFilterActive ? buyLimitPrice : "false");
                }
            }
        });
        // Load-more raises the active side's page first; the loader's failure path lowers it
        // again, and its success path appends rather than clears because the page is no longer 1.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (tradeMode.equals("0")) {
                    buyPage += 1;
                    loadBuyAds(coinId, "0", sellFilterActive ? sellPayType : "3", sellFilterActive ? limitPrice : "false");
                } else {
                    salePage += 1;
                    loadSaleAds(coinId, "0", buyFilterActive ? buyPayType : "3", buyFilterActive ? buyLimitPrice : "false");
                }
            }
        });
    }

    /**
     * Shows the order summary for selectedAdvertise. type is the pay type code picked in the pay
     * type sheet: 0 shows the bank card text, 1 the wechat text, 2 the zfb text, and other codes
     * leave the layout's own text. Totals come from buyAmount or sellAmount according to
     * inputMode.
     */
    private void showConfirmDialog(int type) {
        confirmDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);//获取dialog
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.otc_buy_confirm_dialog, null);
        TextView price = inflate.findViewById(R.id.tv_pay_moeny);
        TextView typeView = inflate.findViewById(R.id.tv_pay_type);
        TextView perPrize = inflate.findViewById(R.id.tv_perprize);
        TextView count = inflate.findViewById(R.id.tv_count);

        //设置支付类型
        if (type == 0) {
            typeView.setText(R.string.text_bank_card);
        } else if (type == 1) {
            typeView.setText(R.string.text_wechat);
        } else if (type == 2) {
            typeView.setText(R.string.text_zfb);
        }

        String allCurrency = "";
        String allCoin = "";
        if (inputMode == 0) {
            // Count mode: money is count times price, passed through double and rounded half up to
            // 2 places. Example: buyAmount 2 at price 7.05 gives 14.10, and the count shows as the
            // double value, so "2" appears as 2.0.
            allCurrency = new BigDecimal(buyAmount.multiply(selectedAdvertise.getPrice()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP) + "";
            allCoin = buyAmount.doubleValue() + "";
            price.setText(allCurrency);//订单金额
            perPrize.setText(selectedAdvertise.getPrice() + "");//单价
            count.setText(String.valueOf(allCoin));
        } else {
            // Amount mode: money is sellAmount as typed and truncated, and the count is money
            // divided by price to 6 places, half up. Example: 500 at price 7.05 gives a count of
            // 70.921986. A zero price makes the divide throw.
            BigDecimal bigall = new BigDecimal(sellAmount);//订单金额
            allCurrency = sellAmount + "";//订单金额
            perPrize.setText(selectedAdvertise.getPrice().toPlainString());//单价
            BigDecimal divide = bigall.divide(selectedAdvertise.getPrice(), 6, BigDecimal.ROUND_HALF_UP);
            allCoin = divide + "";
            price.setText(allCurrency);//订单金额
            count.setText("" + allCoin);//数量
        }
        // Back closes only this sheet and leaves the pay type sheet open for another choice.
        inflate.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });
        // Close ends the whole quick-trade flow by cancelling both sheets; payTypeDialog is set by
        // then because this sheet only opens after a pay type row was tapped.
        inflate.findViewById(R.id.tv_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                payTypeDialog.cancel();
            }
        });
        // Confirm posts the order; the sheets stay open until createFlashOrder gets code 200.
        inflate.findViewById(R.id.btn_buy_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFlashOrder();
            }
        });
        confirmDialog.setContentView(inflate);

        Window dialogWindow = confirmDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        confirmDialog.show();
    }

    /**
     * First quick-trade request, made by the submit button. It asks flashTrade for a matching ad
     * for the coin and the count or amount, stores the result in selectedAdvertise and opens the
     * pay type sheet, carrying the same fcount string on to the next step.
     */
    private void requestFlashTrade(String fcount) {
        SortedMap<String, String> params = new TreeMap<>();
        if (inputMode == 0) {
            params.put("type", "0");
            params.put("fcount", fcount);
        } else {
            params.put("type", "1");
            params.put("famount", fcount);
        }
        params.put("coinId", coinId);
        HttpRequestHelper.post("/app/v1/otc/flashTrade", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String error) {
                // Failure shows the no-match message whatever the error was; unauthorized answers
                // are ignored here.
                ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_no_match));

            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                final JSONObject data = new JSONObject((Map) object.get("data"));
                final Advertisement advertisement = new Advertisement();
                advertisement.setFid(data.optInt("fid", 0));
                advertisement.setFuid(data.optInt("fuid", 0));
                advertisement.setStatus(data.optInt("fstatus", 0));
                advertisement.setCoinId(data.optInt("fcoinid", 0));
                advertisement.setCoinName(data.optString("fcoinName", ""));
                advertisement.setCurrency(data.optInt("fcurrency", 0));
                advertisement.setCurrencyName(data.optString("currencyName", ""));
                advertisement.setType(data.optInt("ftype", 0));
                advertisement.setAmount(new BigDecimal(data.optString("famount", "0")));
                advertisement.setPrice(new BigDecimal(data.optString("fprice", "0")));
                advertisement.setMaxNum(new BigDecimal(data.optString("fmaxnum", "0")));
                advertisement.setMinNum(new BigDecimal(data.optString("fminnum", "0")));
                advertisement.setSuccessAmount(new BigDecimal(data.optString("fsuccessamount", "0")));
                advertisement.setLockedAmount(new BigDecimal(data.optString("flockedamount", "0")));
                advertisement.setSuccessCount(data.optInt("fsuccesscouont", 0));
                advertisement.setLeftCount(new BigDecimal(data.optString("fleftcount", "0")));
                advertisement.setRemark(data.optString("fremark", ""));
                advertisement.setCreateTime(data.optString("fcreatetime", ""));
                advertisement.setLastUpdateTime(data.optString("flastupdatetime", ""));
                advertisement.setTradePass(data.optString("tradePass", ""));
                advertisement.setIp(data.optString("ip", ""));
                advertisement.setAuthType(data.optInt("fauthType", 0));
                advertisement.setAccountName(data.optString("accountName", ""));
                advertisement.setNickName(data.optString("nickName", ""));

                MerchantInfo merchantInfo = new MerchantInfo();
                try {
                    JSONObject fOtcAccount = data.getJSONObject("fOtcAccount");
                    merchantInfo.setCompletionRate(fOtcAccount.optInt("completioinrate", 0));
                    merchantInfo.setTrades(fOtcAccount.optInt("ftrades", 0));
                    advertisement.setMerchantInfo(merchantInfo);
                } catch (JSONException e) {
                }
                int type = data.optInt("payTypeId", 0);
                if (0 == type) {
                    advertisement.setBank(true);
                }
                if (1 == type) {
                    advertisement.setWechat(true);
                }
                if (2 == type) {
                    advertisement.setAlipay(true);
                }
                // fcount is passed on unchanged so the pay type rows can resend it to
                // flashTradeV2.
                selectedAdvertise = advertisement;
                showPayTypeDialog(fcount);

            }
        });
    }

    /**
     * Filter sheet for tradeMode "0", built from the same layout as showBuyFilter. It writes
     * sellPayType, limitPrice and sellFilterActive and reloads the type 0 list through loadBuyAds.
     */
    private void showSellFilter() {
        if (sellFilterDialog == null) {
            sellFilterDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.otc_select_dialog, null);
            final TextView paymentAll = inflate.findViewById(R.id.payment_all);
            final TextView paymentWechat = inflate.findViewById(R.id.payment_wechat);
            final TextView paymentAli = inflate.findViewById(R.id.payment_ali);
            final TextView paymentBank = inflate.findViewById(R.id.payment_bank);
            final TextView currencyCoin = inflate.findViewById(R.id.currency_coin1);
            TextView selectSure = inflate.findViewById(R.id.select_sure);
            final EditText limitEdit = inflate.findViewById(R.id.limit_edit);

            paymentAll.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
            paymentAll.setTextColor(getResources().getColor(R.color.white));
            currencyCoin.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
            currencyCoin.setTextColor(getResources().getColor(R.color.white));


            //支付方式
            paymentAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.white));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    sellPayType = "3";
                }
            });

            paymentWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.white));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    sellPayType = "1";
                }
            });

            paymentAli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.white));
                    paymentBank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    sellPayType = "2";
                }
            });

            paymentBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentAll.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAll.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentWechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentWechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentAli.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
                    paymentAli.setTextColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
                    paymentBank.setTextColor(getResources().getColor(R.color.white));
                    sellPayType = "0";
                }
            });

            selectSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank limit becomes "false" and counts as a filter only when a pay type
                    // other than "3" was picked; any typed limit makes the filter active. Example:
                    // limit "100" with the all row gives sellPayType "3", limitPrice "100" and
                    // sellFilterActive true.
                    limitPrice = limitEdit.getText().toString();
                    if (StringUtil.isBlank(limitPrice)) {
                        limitPrice = "false";
                        sellFilterActive = !sellPayType.equals("3");
                    } else {
                        sellFilterActive = true;
                    }
                    // Page 1 makes loadBuyAds clear buyItems before adding the filtered results.
                    buyPage = 1;
                    loadBuyAds(coinId, "0", sellPayType, limitPrice);
                    if (sellFilterActive) {
                        filterView.setTextColor(getResources().getColor(R.color.green));
                        selectIcon.setImageResource(R.mipmap.select_icon_yes);
                    } else {
                        filterView.setTextColor(getResources().getColor(R.color.black));
                        selectIcon.setImageResource(R.mipmap.select_icon_no);
                    }
                    sellFilterDialog.hide();
                }
            });
            sellFilterDialog.setContentView(inflate);
            Window dialogWindow = sellFilterDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        sellFilterDialog.show();
    }

    /**
     * Built fresh for each flashTrade result. It shows one minimum price hint for the first pay
     * type the matched ad supports, checked in the order alipay, bank, wechat, and hides the hints
     * it passed over; tapping a row sends flashTradeV2 with that row's code.
     */
    private void showPayTypeDialog(final String amount) {  //支付方式选择
        payTypeDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);//获取dialog
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.otc_buy_type_dialog, null);
        LinearLayout zfbPay = inflate.findViewById(R.id.ll_pay_zfb);
        LinearLayout bankPay = inflate.findViewById(R.id.ll_pay_bank);
        LinearLayout wechatPay = inflate.findViewById(R.id.ll_pay_wechat);
        TextView cancel = inflate.findViewById(R.id.tv_close);
        TextView zfbTxt = inflate.findViewById(R.id.tv_min_price_zfb);
        TextView bankTxt = inflate.findViewById(R.id.tv_min_price_bank);
        TextView wechatTxt = inflate.findViewById(R.id.tv_min_price_wechat);

        // Example: an ad with only the bank flag hides the zfb hint and shows the bank hint, while
        // the wechat hint keeps whatever visibility the layout gives it.
        if (selectedAdvertise.isAlipay()) {
            zfbTxt.setVisibility(View.VISIBLE);
        } else {
            zfbTxt.setVisibility(View.GONE);
            if (selectedAdvertise.isBank()) {
                bankTxt.setVisibility(View.VISIBLE);
            } else {
                bankTxt.setVisibility(View.GONE);
                if (selectedAdvertise.isWechat()) {
                    wechatTxt.setVisibility(View.VISIBLE);
                } else {
                    wechatTxt.setVisibility(View.GONE);
                }
            }
        }

        // Row codes match the flag mapping of the responses: zfb row 2, bank row 0, wechat row 1.
        // Every row is clickable whatever flags the ad carries.
        zfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFlashTradeV2(amount, 2);
            }
        });

        bankPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFlashTradeV2(amount, 0);
            }
        });

        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFlashTradeV2(amount, 1);
            }
        });

        // Cancel closes only this sheet and sends nothing.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeDialog.cancel();
            }
        });
        payTypeDialog.setContentView(inflate);

        Window dialogWindow = payTypeDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        payTypeDialog.show();
    }


    /**
     * EventBus handler run on the main thread. Only events tagged "otc_coinid" are handled: they
     * switch the coin, clear all filter state and reload page 1 of both lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TradeEvent event) {
        final String eventName = event.getTag();
        if ("otc_coinid".equals(eventName)) {
            coinId = event.getCoinId();
            coinName = event.getCoinName();
            // The coin label changes only in count mode; in amount mode it keeps the currency
            // text, and switching to count mode later reads coinName.
            if (inputMode == 0) {
                nameView.setText(coinName);
            }
            sellFilterActive = false;
            buyFilterActive = false;
            sellPayType = "3";
            buyPayType = "3";
            // Dropping the cached sheets makes the next open build a fresh one whose highlights
            // match the reset pay types.
            sellFilterDialog = null;
            buyFilterDialog = null;
            filterView.setTextColor(getResources().getColor(R.color.black));
            selectIcon.setImageResource(R.mipmap.select_icon_no);
            buyPage = 1;
            salePage = 1;
            // Both sides load together, so switching tabs afterwards shows data without another
            // request.
            loadBuyAds(coinId, "0", "3", "false");
            loadSaleAds(coinId, "0", "3", "false");
        }
    }


    /**
     * Inflates the screen, keeps the activity both as context and as the static mainActivity,
     * registers for events and builds the views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_otc_new, null);
        context = getActivity();
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        // EventBus.register throws if this object is already registered. The unregister in onDestroyView()
        // therefore has to run before this view is created again.
        EventBus.getDefault().register(this);
        initViews();
        return rootView;
    }

    /**
     * Loads one page of 10 type 0 ads into buyItems. payTypeCode is a pay type code: "3" means any
     * and sends no pay type; any other code goes out as both payTypeId and payType. A minPrice of
     * "false" means no limitPrice parameter is sent.
     */
    public void loadBuyAds(String coinId, String area, String payTypeCode, String minPrice) {
        // A new map on every call; coinid and currenyid are always sent, and every caller in this
        // class passes "0" as the area.
        requestParams = new TreeMap<>();
        requestParams.put("coinid", coinId);
        requestParams.put("currenyid", area);
        if (!payTypeCode.equals("3")) {
            requestParams.put("payTypeId", payTypeCode);
            requestParams.put("payType", payTypeCode);
        }
        if (!minPrice.equals("false")) {
            requestParams.put("limitPrice", minPrice);

        }
        requestParams.put("type", "0");
        // The page number is read from buyPage as the caller set it just before; the page size is
        // fixed at 10.
        requestParams.put("pageNumber", buyPage + "");
        requestParams.put("pageSize", "10");


        HttpRequestHelper.post("/app/v1/listAdvertise", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                // On failure the error is shown; a failed first page just ends the refresh, while
                // a failed later page undoes the increment so the next load-more asks for the same
                // page again.
                if (buyPage == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    buyPage -= 1;
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                // The refresh or load-more indicator is finished before parsing, so it stops even
                // when the body fails to parse. Page 1 replaces the list contents, later pages
                // append.
                if (buyPage == 1) {
                    buyItems.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                JSONObject dataObject = new JSONObject(object);
                try {
                    int code = dataObject.getInt("code");
                    if (code == 200) {
                        JSONObject data = dataObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("jsonArray");

                        // Each array entry holds the ad itself under supData, with id, limitPrice
                        // and payType beside it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject adObject = jsonArray.getJSONObject(i);
                            // getJSONObject and getJSONArray throw when supData, fOtcAccount or
                            // payType is missing; the exception ends the loop at that entry,
                            // entries added before it stay in buyItems, and notifyDataSetChanged
                            // is skipped.
                            JSONObject jsObject = adObject.getJSONObject("supData");

                            Advertisement advertisement = new Advertisement();

                            advertisement.setId(adObject.optInt("id", 0));
                            // optString without a default gives an empty string when limitPrice is
                            // absent.
                            advertisement.setLimitPrice(adObject.optString("limitPrice"));

                            advertisement.setFid(jsObject.optInt("fid", 0));
                            advertisement.setFuid(jsObject.optInt("fuid", 0));
                            advertisement.setStatus(jsObject.optInt("fstatus", 0));
                            advertisement.setCoinId(jsObject.optInt("fcoinid", 0));
                            advertisement.setCoinName(jsObject.optString("fcoinName", ""));
                            advertisement.setCurrency(jsObject.optInt("fcurrency", 0));
                            advertisement.setCurrencyName(jsObject.optString("currencyName", ""));
                            advertisement.setType(jsObject.optInt("ftype", 0));
                            advertisement.setAmount(new BigDecimal(jsObject.optString("famount", "0")));
                            advertisement.setPrice(new BigDecimal(jsObject.optString("fprice", "0")));
                            advertisement.setMaxNum(new BigDecimal(jsObject.optString("fmaxnum", "0")));
                            advertisement.setMinNum(new BigDecimal(jsObject.optString("fminnum", "0")));
                            advertisement.setSuccessAmount(new BigDecimal(jsObject.optString("fsuccessamount", "0")));
                            advertisement.setLockedAmount(new BigDecimal(jsObject.optString("flockedamount", "0")));
                            advertisement.setSuccessCount(jsObject.optInt("fsuccesscouont", 0));
                            advertisement.setLeftCount(new BigDecimal(jsObject.optString("fleftcount", "0")));
                            advertisement.setRemark(jsObject.optString("fremark", ""));
                            advertisement.setCreateTime(jsObject.optString("fcreatetime", ""));
                            advertisement.setLastUpdateTime(jsObject.optString("flastupdatetime", ""));
                            advertisement.setTradePass(jsObject.optString("tradePass", ""));
                            advertisement.setIp(jsObject.optString("ip", ""));
                            advertisement.setAuthType(jsObject.optInt("fauthType", 0));
                            advertisement.setAccountName(jsObject.optString("accountName", ""));
                            advertisement.setNickName(jsObject.optString("nickName", ""));

                            MerchantInfo merchantInfo = new MerchantInfo();
                            JSONObject fOtcAccount = jsObject.getJSONObject("fOtcAccount");
                            merchantInfo.setCompletionRate(fOtcAccount.optInt("completioinrate", 0));
                            merchantInfo.setTrades(fOtcAccount.optInt("ftrades", 0));
                            advertisement.setMerchantInfo(merchantInfo);

                            JSONArray payType = adObject.getJSONArray("payType");

                            for (int j = 0; j < payType.length(); j++) {
                                // Entries that are not integers read as 3, which sets no flag; an
                                // ad carries several flags when payType lists several codes.
                                // Example: [0, 2] sets bank and alipay.
                                int type = payType.optInt(j, 3);

                                if (0 == type) {
                                    advertisement.setBank(true);
                                }
                                if (1 == type) {
                                    advertisement.setWechat(true);
                                }
                                if (2 == type) {
                                    advertisement.setAlipay(true);
                                }

                            }

                            buyItems.add(advertisement);

                        }
                        Log.e("NewOTCFragment", "otcbuy长度: " + buyItems.size());
                        // Redraws the whole list after the page is added; a code other than 200
                        // leaves buyItems untouched apart from the page 1 clear above.
                        buyAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts a regular order from the order sheet. Every value is sent as a string; orderId goes
     * out as advertiseId and userId as fbussinessid. On code 200 the tradeType picks the detail
     * screen: 0 opens Otc_ad_details_Activity with type 0, 1 opens Otc_ad_details_Sell_Activity.
     */
    public void createOrder(BigDecimal price, BigDecimal count, BigDecimal money, int area, int orderId, int userId, int tradeType, int coinId) {

        requestParams = new TreeMap<>();
        requestParams.put("fprice", String.valueOf(price));
        requestParams.put("fcount", String.valueOf(count));
        requestParams.put("famount", String.valueOf(money));
        requestParams.put("fcurrency", String.valueOf(area));
        requestParams.put("advertiseId", String.valueOf(orderId));
        requestParams.put("fbussinessid", String.valueOf(userId));
        requestParams.put("ftype", String.valueOf(tradeType));
        requestParams.put("fcoinid", String.valueOf(coinId));
        HttpRequestHelper.post("/app/v1/createOrder", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // Unauthorized here passes 10005 to LoginRedirect.logoutForResult instead of using
                // the plain redirect of the list loaders.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                try {
                    JSONObject dataObject = new JSONObject(object);
                    int code = dataObject.getInt("code");
                    if (code == 200) {
                        if (tradeType == 0) {
                            Intent intent = new Intent(context, Otc_ad_details_Activity.class);
                            // The order fid sits two levels deep, under data and then data again,
                            // and defaults to "0".
                            intent.putExtra("fid", dataObject.getJSONObject("data").getJSONObject("data").optString("fid", "0"));
                            intent.putExtra("type", 0);
                            getContext().startActivity(intent);
                        } else if (tradeType == 1) {
                            Intent intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
                            intent.putExtra("fid", dataObject.getJSONObject("data").getJSONObject("data").optString("fid", "0"));
                            getContext().startActivity(intent);
                        }
                    }
                    // The order sheet is cancelled after any response that parses, whatever the
                    // code, so a refused order closes it too; a JSONException thrown before this
                    // line leaves it open.
                    buyDialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Type 1 counterpart of loadBuyAds with the same parameters and parsing, but it reads salePage
     * and fills saleItems and saleAdapter.
     */
    public void loadSaleAds(String coinId, String area, String payTypeCode, String minPrice) {

        requestParams = new TreeMap<>();
        requestParams.put("coinid", coinId);
        requestParams.put("currenyid", area);
        if (payTypeCode != "3") {
            requestParams.put("payTypeId", payTypeCode);
            requestParams.put("payType", payTypeCode);
        }
        if (!minPrice.equals("false")) {
            requestParams.put("limitPrice", minPrice);

        }
        // type 1 asks listAdvertise for the other side's ads.
        requestParams.put("type", "1");
        requestParams.put("pageNumber", salePage + "");
        requestParams.put("pageSize", "10");


        HttpRequestHelper.post("/app/v1/listAdvertise", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
                // Failure handling mirrors loadBuyAds and undoes the salePage increment for a
                // failed later page.
                if (salePage == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    salePage -= 1;
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> object) {
                // The indicator finishes before parsing; page 1 clears saleItems, later pages
                // append.
                if (salePage == 1) {
                    saleItems.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                JSONObject dataObject = new JSONObject(object);
                try {
                    int code = dataObject.getInt("code");
                    if (code == 200) {
                        JSONObject data = dataObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("jsonArray");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject adObject = jsonArray.getJSONObject(i);
                            JSONObject jsObject = adObject.getJSONObject("supData");

                            Advertisement advertisement = new Advertisement();

                            advertisement.setId(adObject.optInt("id", 0));
                            advertisement.setLimitPrice(adObject.optString("limitPrice"));

                            advertisement.setFid(jsObject.optInt("fid", 0));
                            advertisement.setFuid(jsObject.optInt("fuid", 0));
                            advertisement.setStatus(jsObject.optInt("fstatus", 0));
                            advertisement.setCoinId(jsObject.optInt("fcoinid", 0));
                            advertisement.setCoinName(jsObject.optString("fcoinName", ""));
                            advertisement.setCurrency(jsObject.optInt("fcurrency", 0));
                            advertisement.setCurrencyName(jsObject.optString("currencyName", ""));
                            advertisement.setType(jsObject.optInt("ftype", 0));
                            advertisement.setAmount(new BigDecimal(jsObject.optString("famount", "0")));
                            advertisement.setPrice(new BigDecimal(jsObject.optString("fprice", "0")));
                            advertisement.setMaxNum(new BigDecimal(jsObject.optString("fmaxnum", "0")));
                            advertisement.setMinNum(new BigDecimal(jsObject.optString("fminnum", "0")));
                            advertisement.setSuccessAmount(new BigDecimal(jsObject.optString("fsuccessamount", "0")));
                            advertisement.setLockedAmount(new BigDecimal(jsObject.optString("flockedamount", "0")));
                            advertisement.setSuccessCount(jsObject.optInt("fsuccesscouont", 0));
                            advertisement.setLeftCount(new BigDecimal(jsObject.optString("fleftcount", "0")));
                            advertisement.setRemark(jsObject.optString("fremark", ""));
                            advertisement.setCreateTime(jsObject.optString("fcreatetime", ""));
                            advertisement.setLastUpdateTime(jsObject.optString("flastupdatetime", ""));
                            advertisement.setTradePass(jsObject.optString("tradePass", ""));
                            advertisement.setIp(jsObject.optString("ip", ""));
                            advertisement.setAuthType(jsObject.optInt("fauthType", 0));
                            advertisement.setAccountName(jsObject.optString("accountName", ""));
                            advertisement.setNickName(jsObject.optString("nickName", ""));

                            MerchantInfo merchantInfo = new MerchantInfo();
                            // A missing fOtcAccount, like a missing supData or payType, throws and
                            // ends the loop; unlike the flash-trade parsing it is not caught per
                            // entry.
                            JSONObject fOtcAccount = jsObject.getJSONObject("fOtcAccount");
                            merchantInfo.setCompletionRate(fOtcAccount.optInt("completioinrate", 0));
                            merchantInfo.setTrades(fOtcAccount.optInt("ftrades", 0));
                            advertisement.setMerchantInfo(merchantInfo);

                            JSONArray payType = adObject.getJSONArray("payType");

                            for (int j = 0; j < payType.length(); j++) {
                                int type = payType.optInt(j, 3);

                                if (0 == type) {
                                    advertisement.setBank(true);
                                }
                                if (1 == type) {
                                    advertisement.setWechat(true);
                                }
                                if (2 == type) {
                                    advertisement.setAlipay(true);
                                }

                            }

                            saleItems.add(advertisement);

                        }
                        Log.e("NewOTCFragment", "otcsale长度: " + saleItems.size());
                        saleAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unregisters on view teardown so no event reaches views that are gone, and pairs with the
     * register in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shared click handler for the views registered with this in initViews; ids with no case fall
     * to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The buy tab shows buyLayout, hides saleList and recolours the filter label from
            // sellFilterActive, because the tradeMode "0" side uses the sell filter state.
            case R.id.tv_buy:
                tradeMode = "0";
                buyTab.setTextColor(getContext().getResources().getColor(R.color.green));
                saleTab.setTextColor(getContext().getResources().getColor(R.color.gray));

                buyLayout.setVisibility(View.VISIBLE);
                saleList.setVisibility(View.GONE);
                if (sellFilterActive) {
                    filterView.setTextColor(getResources().getColor(R.color.green));
                    selectIcon.setImageResource(R.mipmap.select_icon_yes);
                } else {
                    filterView.setTextColor(getResources().getColor(R.color.black));
                    selectIcon.setImageResource(R.mipmap.select_icon_no);
                }
                break;
            // The sale tab mirrors it with saleList and buyFilterActive.
            case R.id.tv_sale:
                tradeMode = "1";
                buyTab.setTextColor(getContext().getResources().getColor(R.color.gray));
                saleTab.setTextColor(getContext().getResources().getColor(R.color.green));

                buyLayout.setVisibility(View.GONE);
                saleList.setVisibility(View.VISIBLE);
                if (buyFilterActive) {
                    filterView.setTextColor(getResources().getColor(R.color.green));
                    selectIcon.setImageResource(R.mipmap.select_icon_yes);
                } else {
                    filterView.setTextColor(getResources().getColor(R.color.black));
                    selectIcon.setImageResource(R.mipmap.select_icon_no);
                }
                break;
            // Label and icon both open the active side's filter sheet: showSellFilter for
            // tradeMode "0", showBuyFilter for tradeMode "1".
            case R.id.otc_select:
            case R.id.iv_select:           //买入卖出
                if (tradeMode.equals("0")) {
                    showSellFilter();
                } else {
                    showBuyFilter();
                }
                break;
            // Switches the quick-trade input between amount mode and count mode and clears the
            // field, so a number typed for one mode is never read in the other.
            case R.id.tv_type_buy:          //输入金额
                inputEdit.setText("");
                if (inputMode == 0) {
                    inputMode = 1;
                    typeView.setText(R.string.string_buy_money);
                    inputEdit.setHint(R.string.string_hint_buy_moeny_area);
                    nameView.setText(R.string.text_rmb_cny);
                } else {
                    inputMode = 0;
                    typeView.setText(R.string.string_otc_buy_count);
                    inputEdit.setHint(R.string.string_hint_buy_count);
                    nameView.setText(coinName);
                }
                break;
            case R.id.btn_buy:                      //提交数据

                // The trimmed text must be non-blank and not a lone dot; anything else is parsed
                // by new BigDecimal below, which throws on text that is not a number.
                String amount = inputEdit.getText().toString().trim();
                if (StringUtil.isBlank(amount) || ".".equals(amount)) {
                    ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_input_current));
                } else {
                    if (inputMode == 0) {//买入
                        // Count mode has no range check and sends the typed text.
                        buyAmount = new BigDecimal(amount);
                        requestFlashTrade(amount);
                    } else {
                        // Amount mode truncates to 2 places and requires 100 to 50000 inclusive.
                        // Example: "99.999" becomes 99.99 and is refused; "123.456" becomes 123.45
                        // and passes, yet the request carries the typed "123.456" while sellAmount
                        // keeps 123.45 for the confirm sheet and createFlashOrder.
                        sellAmount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        if ((sellAmount < 100) || (sellAmount > 50000)) {
                            ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_please_input_right_money));
                        } else {
                            requestFlashTrade(amount);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
