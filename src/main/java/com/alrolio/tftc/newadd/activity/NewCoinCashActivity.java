/*
 * Shows a coin withdrawal form: it loads the user's balances, the coin list and per-coin
 * withdrawal limits, then submits a withdrawal request. onCreate reads the coin short name from
 * the intent and queues the balance and coin-list requests. Their JSON replies become Messages for
 * requestHandler, which fills the balance views and, once the coin id is known, queues the limit
 * request. The withdraw button checks the inputs against the cached balance and limits, then
 * queues a request whose reply goes to withdrawHandler. A popup over the title switches to another
 * loaded coin and refetches its limits, and the address and fee pickers return through
 * onActivityResult.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.charge.fragment.ChoiceFeesActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.WalletWithdrawAdapter;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.user.IntPair;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.activity.VtrCoinTXRecordsActivity;
import com.alrolio.tftc.wallet.adapter.CoinChoiceAdapter;
import com.alrolio.tftc.wallet.api.WalletRecordLoader;
import com.alrolio.tftc.wallet.model.PropertyCache;
import com.alrolio.tftc.wallet.model.SelectableItem;
import com.alrolio.tftc.wallet.model.SelectableItemStore;
import com.alrolio.tftc.wallet.model.TradeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both Handler fields are built during construction on the main thread, so their view updates run
 * there. coinId, coinShortName, coinType, availableAmount and withdrawLimit are written both by
 * the startup replies and by the coin popup, and the last writer wins.
 */
public class NewCoinCashActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Reused as the loop variable in withdrawHandler case 43; after that branch it holds the item at
   * the chosen position.
   */
  private SelectableItem selectedItem;

  private TextView availableText;
  private TextView frozenText;
  private EditText addressInput;
  private EditText amountInput;
  private EditText tradePwdInput;
  private EditText phoneCodeInput;
  private EditText googleCodeInput;
  private TextView scanAddressView;//二维码
  private Button sendCodeButton;
  private TextView withdrawView;

  private NewCoinCashActivity.SendCodeTimer codeTimer;
  private View googleLine;
  private TextView feeText;
  private LinearLayout feeLayout;
  private View feeLine;


  /**
   * Derived from the short name in initViews and in the popup: BTC gives 1, LTC gives 2, anything
   * else gives 3. It is the first argument of requestWithdraw, and only 1 turns on the
   * arrival-amount estimate.
   */
  private int coinType;//币种：1BTC 2LTC 3其他
  private View arrivalLine;
  private LinearLayout arrivalLayout;
  private TextView arrivalAmountText;//到账数量

  /**
   * Stays 0 until the coin-list reply has an entry whose short name matches. It is then sent with
   * the withdraw request, with fetchCoinLimit and to the records screen.
   */
  private int coinId;//提币币种id
  /**
   * Written only by the address picker result, so it stays 0 if no address was ever picked.
   */
  private int addressId;//提币地址id

  private View phoneLine;
  private Intent jumpIntent = null;

  private String coinName;//币种名称
  private String coinShortName;//币种简称
  /**
   * params, url and currentRequest are scratch fields rewritten by every request builder. Each
   * builder uses params and url right away to sign and build its own request, so a later builder
   * does not change an earlier request.
   */
  private SortedMap<String, String> params;
  private String url;
  private JsonObjectRequest currentRequest;
  private Context context;

  private List<TradeRecord> walletCoins;//返回币种列表
  private List<ChargeCoinModel> coinModels;//返回币种列表
  private boolean canResend = false;
  private LinearLayout voiceCodeLayout;
  private TextView voiceCodeView;

  /**
   * first holds the maximum and second the minimum, both taken from the coinLimit reply. A value
   * of 0 on either side means onClick skips that bound.
   */
  private IntPair withdrawLimit;
  /**
   * Upper bound for the withdraw amount. It is 0 until the balance reply or the popup sets it, so
   * before then any positive amount is rejected.
   */
  private double availableAmount;


  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Cancelling stops further onTick/onFinish calls, which would otherwise keep writing to this
    // activity's views after it is gone.
    if (codeTimer != null) {
      codeTimer.cancel();
    }
    super.onDestroy();
  }

  /**
   * 倒计时
   */
  class SendCodeTimer extends CountDownTimer {
    private Button button;

    /**
     * Built once in initViews with 60000 ms in total and 1000 ms ticks, so the button counts down
     * for about a minute. It changes only the button passed in and the activity's voice-code
     * views.
     */
    public SendCodeTimer(long millisInFuture, long countDownInterval, Button button) {
      super(millisInFuture, countDownInterval);
      this.button = button;
    }

    @Override
    public void onFinish() {
      // The countdown ends only here: sending is re-enabled and the voice-code link is shown and
      // made clickable again.
      canResend = true;
      button.setText(context.getResources().getString(R.string.send_again));
      button.setEnabled(true);
      button.setPressed(false);
      voiceCodeLayout.setVisibility(View.VISIBLE);
      voiceCodeView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      button.setEnabled(false);
      // Integer division drops the fraction. For example, 59400 ms left shows 59 followed by the
      // resource suffix.
      button.setText(String.format("%d%s", millisUntilFinished / 1000,
          context.getResources().getString(R.string.time_send_again)));
      button.setPressed(true);
      // The voice-code link stays unclickable while a countdown runs, so a second code request
      // can't start mid-countdown.
      voiceCodeView.setClickable(false);
    }
  }

  private int selectedItemId;
  private boolean listInitialized = false;
  private ListView coinListView = null;
  private CoinChoiceAdapter coinChoiceAdapter = null;
  /**
   * -1 means no position has been chosen; only withdrawHandler case 43 sets it.
   */
  private int selectedPosition = -1;
  /**
   * The item id that case 43 looks for. Nothing in this class changes it from 0.
   */
  private int targetItemId = 0;


  /**
   * The order here matters: the layout must be inflated before initViews looks up views, and the
   * store is cleared before any reply can fill it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cash_coin_new);

    //清空SelectableItemStore
    SelectableItemStore.getInstance().clear();
    // context has to be assigned before initViews, because initViews reads resources through
    // it.
    context = this;
    initViews();
    // Runs after initViews, which has already bound the layout this method looks up.
    hideKeyboardOnClick();
  }

  /**
   * Binds views and input types, derives the coin state from the intent, shows the BTC-only rows
   * and queues the two startup requests. It also sets the verification-code rows from the
   * session's status flags.
   */
  private void initViews() {
    phoneLine = findViewById(R.id.line_modifty);
    voiceCodeLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
    voiceCodeView = (TextView) findViewById(R.id.get_msg_voice);
    voiceCodeView.setOnClickListener(this);
    arrivalAmountText = (TextView) findViewById(R.id.daozhang_num);
    arrivalLine = findViewById(R.id.dz_line);
    arrivalLayout = (LinearLayout) findViewById(R.id.dz_lay);
    googleLine = findViewById(R.id.line_google);
    availableText = (TextView) findViewById(R.id.ky_vtrcoin);
    frozenText = (TextView) findViewById(R.id.frozen_vtrcoin);
    addressInput = (EditText) findViewById(R.id.vtrcoin_addr);
    amountInput = (EditText) findViewById(R.id.vtrcoin_amount);
    tradePwdInput = (EditText) findViewById(R.id.vtrcoin_tradepwd);
    phoneCodeInput = (EditText) findViewById(R.id.vtrcoin_pcode);
    googleCodeInput = (EditText) findViewById(R.id.vtrcoin_gcode);
    addressInput.setInputType(InputType.TYPE_CLASS_TEXT);
    // The password variation masks the trade password. The two code fields use the number class so
    // the keyboard offers digits.
    tradePwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    phoneCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    googleCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    addressInput.setHint(context.getResources().getString(R.string.wallet_address));
    amountInput.setHint(context.getResources().getString(R.string.wallet_tx_mount));
    tradePwdInput.setHint(context.getResources().getString(R.string.wallet_trade_pwd));
    phoneCodeInput.setHint(context.getResources().getString(R.string.wallet_phone_code));
    googleCodeInput.setHint(context.getResources().getString(R.string.wallet_google_code));
    NumberUtil.setDecimalFilter(4, amountInput);
    scanAddressView = (TextView) findViewById(R.id.scan_ewm);
    sendCodeButton = (Button) findViewById(R.id.vtrcoin_pcode_btn);
    withdrawView = (TextView) findViewById(R.id.vtrcode_tixian);
    feeText = (TextView) findViewById(R.id.text_fee);
    feeLayout = (LinearLayout) findViewById(R.id.fee_lay);
    feeLine = findViewById(R.id.fee_line);
    feeLayout.setOnClickListener(this);
    scanAddressView.setOnClickListener(this);
    sendCodeButton.setOnClickListener(this);
    withdrawView.setOnClickListener(this);

    // The watcher is attached here, so the arrival estimate is recomputed on every edit of the
    // amount.
    amountInput.addTextChangedListener(amountWatcher);
    walletCoins = new ArrayList<TradeRecord>();
    coinModels = new ArrayList<ChargeCoinModel>();
    withdrawLimit = new IntPair();
    setTitleImageState(1);
    // The "shortname" extra must be present, since equals is called on it straight away; "name" is
    // only stored and later passed to the address picker.
    if (getIntent() != null) {
      coinName = getIntent().getStringExtra("name");
      coinShortName = getIntent().getStringExtra("shortname");
      if (coinShortName.equals("BTC")) {
        coinType = 1;
      } else if (coinShortName.equals("LTC")) {
        coinType = 2;
      } else {
        coinType = 3;
      }
    }
    setOptionVisible(true);
    // coinId is read when the button is clicked, not when the listener is set, so the records
    // screen follows any coin chosen later in the popup.
    setOptionButton(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //记录页面
        jumpIntent = new Intent(context, VtrCoinTXRecordsActivity.class);
        jumpIntent.putExtra("coinid", coinId);
        startActivity(jumpIntent);
      }
    }, getResources().getDrawable(R.mipmap.option));

    // The title is the short name plus a fixed suffix. Tapping it opens the coin popup anchored to
    // the title view.
    setTitleAndClick(coinShortName + "提现", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCoinPopup(v);
      }
    });
    // The fee and arrival rows exist only for BTC. The popup repeats this same toggle when the
    // coin changes.
    if (coinShortName.equals("BTC")) {
      feeLayout.setVisibility(View.VISIBLE);
      feeLine.setVisibility(View.VISIBLE);
      arrivalLayout.setVisibility(View.VISIBLE);
      arrivalLine.setVisibility(View.VISIBLE);
    } else {
      arrivalLayout.setVisibility(View.GONE);
      arrivalLine.setVisibility(View.GONE);
      feeLayout.setVisibility(View.GONE);
      feeLine.setVisibility(View.GONE);
    }
    RequestQueue queue = BaseApplication.getRequestQueue();
    // Both requests go out together and may return in either order. Case 19 needs only
    // coinShortName; case 1 resolves coinId and only then queues the limit request.
    queue.add(fetchCapital(requestHandler));
    queue.add(requestCoinList());
    // Created here but started only when a code request succeeds (requestHandler case 0).
    codeTimer = new NewCoinCashActivity.SendCodeTimer(60000, 1000, sendCodeButton);
    View gcodeBg = findViewById(R.id.gcode_bg);
    // Status 0 hides the Google-code row. onClick and checkWithdrawInput read that field only when
    // the status is 1.
    if (UserSession.getInstance().getRecord().getGoogleStatus() == 0) {//没设置
      gcodeBg.setVisibility(View.GONE);
      googleLine.setVisibility(View.GONE);
    } else {//设置
      gcodeBg.setVisibility(View.VISIBLE);
      googleLine.setVisibility(View.VISIBLE);
    }

    View pcodeBg = findViewById(R.id.pcode_bg);
    // Same rule for the phone-code row: it is hidden at status 0 and its value is read only at
    // status 1.
    if (UserSession.getInstance().getRecord().getPhoneStatus() == 0) {//没设置
      pcodeBg.setVisibility(View.GONE);
      phoneLine.setVisibility(View.GONE);
    } else {
      pcodeBg.setVisibility(View.VISIBLE);
      phoneLine.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A tap on the outer container hides the soft keyboard; taps inside the input fields go to those
   * fields instead.
   */
  private void hideKeyboardOnClick() {
    View view = findViewById(R.id.layout_container);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    });
  }

  //处理地址与手续费选择结果
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 2002 is the 0x7d2 used to start the address picker, and 2008 is the 0x7d8 used for the fee
    // picker. A missing "id" extra falls back to 1.
    if (requestCode == 2002 & resultCode == Activity.RESULT_OK) {
      String address = data.getStringExtra("address");
      addressId = data.getIntExtra("id", 1);
      addressInput.setText(address);
    } else if (requestCode == 2008 & resultCode == Activity.RESULT_OK) {
      String fees = data.getStringExtra("fees");
      String value = data.getStringExtra("value");
      // Two extras are used: "fees" is shown and parsed for the estimate, while "value" is kept in
      // feeValue and sent as the fee on withdraw. "fees" must be numeric or parseDouble throws.
      feeText.setText(fees + "BTC");
      feeValue = value;
      feeAmount = Double.parseDouble(fees);
      String str = amountInput.getText().toString();
      // Recomputes the estimate for the new fee. For example, amount "1" and fee 0.0005 give
      // 0.9995, which passes through roundFourDecimals before display.
      if (coinType == 1) {
        if (NewCoinCashActivity.isNumber(str)) {
          // When the amount is not above the fee, the old arrival text stays as it was.
          if (Double.parseDouble(str) - feeAmount > 0) {
            arrivalAmountText.setText("" + NumberUtil.roundFourDecimals(Double.parseDouble(str) - feeAmount));
          }
        } else {
          arrivalAmountText.setText(str);
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  //******************Capital********************//
  public JsonObjectRequest fetchCapital(final Handler handler) {
    // The map is empty, so the query string is built from nothing and the signature covers only
    // the token and user id. The reply goes to parseCapital and errors go to the same handler.
    params = new TreeMap<String, String>();
    url = ServerConfig.getInstance()
        .getApiUrl("/app/v1/getUserCapital.shtml?" + NumberUtil.buildQueryString(params));
    //得到SIGN
    String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession
        .getInstance().getUserId(), params, "MD5");
    //调用网络请求
    com.android.volley.toolbox.SignedJsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(
        sign,
        UserSession.getInstance().getToken(),
        Request.Method.POST,
        url,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            parseCapital(handler, response);
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("TAG", error.getMessage(), error);
        VolleyErrorHandler.dispatchVolleyError(handler, error);
      }
    }
    );
    // Every builder in this class applies the same long-timeout policy before returning its
    // request.
    VolleyErrorHandler.applyLongTimeoutPolicy(jsonObjectRequest);
    currentRequest = jsonObjectRequest;
    return jsonObjectRequest;
  }

  //解析得到选择币种的下拉列表
  public void parseCapital(final Handler handler, JSONObject response) {
    // Any JSON error jumps to the empty catch before sendMessage, so the handler then gets no
    // message at all.
    try {
      int code = response.getInt("code");
      Message message = handler.obtainMessage();
      message.what = 19;
      Bundle bundle = new Bundle();
      bundle.putInt("code", code);
      LogUtil.debug("property", response.toString());
      if (code == 200) {
        // The cache is cleared only on code 200, so a failed reply leaves the previous entries in
        // place.
        PropertyCache.getInstance().clear();
        // "data", "vwallet" and "wallet" arrive as strings holding JSON, so each one is parsed a
        // second time.
        JSONObject innerData = new JSONObject(response.getString("data"));
        //币种属性
        JSONArray _wallets = new JSONArray(innerData.getString("vwallet"));
        //人民币属性
        JSONObject _vwallets = new JSONObject(innerData.getString("wallet"));
        //添加人民币属性到property缓存
        int fid = _vwallets.getInt("fid");
        double total = _vwallets.getDouble("ftotal");          //总量
        double rate = _vwallets.getDouble("ffrozen");        //冻结
        double borrow = _vwallets.getDouble("fborrow");
        boolean isWithdraw = _vwallets.getBoolean("isWithdraw");//是否可以提币
        boolean isRecharge = _vwallets.getBoolean("isRecharge");//是否可以充值
        //记录总资产
        PropertyCache.getInstance().setTotal(total);
        PropertyCache.getInstance().setRate(rate);
        // The CNY entry goes in first, ahead of the coins; requestHandler case 19 leaves it out of
        // walletCoins.
        PropertyCache.getInstance().addProperty(
            new TradeRecord(fid, "人民币", "CNY", total, rate, 0.0, 0.0, "", borrow, "", isWithdraw, isRecharge));
        //遍历添加币种属性
        for (int i = 0; i < _wallets.length(); i++) {
          JSONObject info = (JSONObject) _wallets.get(i);
          int fcoinid = info.getInt("fcoinid");
          String name = info.getString("fcoinName");
          // Both the alias and the name are read from the same "fcoinName" key.
          String alisa = info.getString("fcoinName");
          String shortname = info.getString("fshortname");
          boolean isWithdraw_s = info.getBoolean("isWithdraw");//是否可以提币
          boolean isRecharge_s = info.getBoolean("isRecharge");//是否可以充值
          total = info.getDouble("ftotal");
          rate = info.getDouble("ffrozen");
          borrow = info.getDouble("fborrow");
          PropertyCache.getInstance()
              .addProperty(new TradeRecord(fcoinid, alisa, shortname, total, rate, 0.0, 0.0, name, borrow, "", isWithdraw_s, isRecharge_s));
        }
      } else if (code == 300) {
        // Only code 300 carries "msg" into the bundle. Other non-200 codes send no msg, so the
        // toast in case 19 gets null.
        String message2 = response.getString("msg");
        bundle.putString("msg", message2);
      }
      message.setData(bundle);
      handler.sendMessage(message);
    } catch (Exception e) {
    }
  }

  //******************CoinLimit********************//
  //获取币种提现上下限
  public JsonObjectRequest fetchCoinLimit(String symbol) {
    // Callers pass the coin id turned into a string as the symbol.
    params = new TreeMap<String, String>();
    params.put("symbol", symbol);
    //得到SIGN
    String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession
        .getInstance().getUserId(), params, "MD5");
    //得到请求资源
    url = ServerConfig.getInstance()
        .getApiUrl("/app/v1/coinLimit.shtml?" + NumberUtil.buildQueryString(params));
    //调用网络请求
    com.android.volley.toolbox.SignedJsonObjectRequest request = new com.android.volley.toolbox.SignedJsonObjectRequest(
        sign,
        UserSession.getInstance().getToken(),
        Request.Method.POST, url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        //需要将数据返回给Handler
        try {
          Message message = requestHandler.obtainMessage();
          // requestHandler has no branch for 3, so the limits take effect only through
          // withdrawLimit, which is written before the message is sent.
          message.what = 3;

          Bundle bundle = new Bundle();
          int code = response.getInt("code");
          bundle.putInt("code", code);
          String msg = null;
          if (response.getInt("code") == 200) {
            JSONObject data = new JSONObject(response.getString("data"));
            // The values are parsed as integers. A fractional string throws into the catch, which
            // leaves withdrawLimit unchanged and sends no message.
            withdrawLimit.setFirst(Integer.parseInt(data.getString("maxWithdraw")));
            withdrawLimit.setSecond(Integer.parseInt(data.getString("minWithdraw")));
            msg = response.getString("msg");
          } else {
            msg = response.getString("msg");
          }
          bundle.putString("msg", msg);
          message.setData(bundle);
          requestHandler.sendMessage(message);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        //需要将数据返回给Handler
        VolleyErrorHandler.dispatchVolleyError(requestHandler, error);
      }
    }
    );
    VolleyErrorHandler.applyLongTimeoutPolicy(request);
    currentRequest = request;
    return request;
  }

  //******************Coin********************//
  //初始化币种列表
  public JsonObjectRequest requestCoinList() {
    // Same empty-map signing as fetchCapital. The reply's entries are appended to coinModels,
    // which case 1 and the popup search by short name.
    params = new TreeMap<String, String>();
    url = ServerConfig.getInstance()
        .getApiUrl("/app/v1/getCoinList.shtml?" + NumberUtil.buildQueryString(params));
    //得到SIGN
    String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession
        .getInstance().getUserId(), params, "MD5");
    //调用网络请求
    com.android.volley.toolbox.SignedJsonObjectRequest request = new com.android.volley.toolbox.SignedJsonObjectRequest(
        sign,
        UserSession.getInstance().getToken(),
        Request.Method.POST, url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          if (response.getInt("code") == 200) {
            JSONArray data = new JSONArray(response.getString("data"));
            ChargeCoinModel chargeCoinModel;
            String coinname;
            String coinshortname;
            int coinid;
            for (int i = 0; i < data.length(); i++) {
              JSONObject jsonObject = data.getJSONObject(i);
              chargeCoinModel = new ChargeCoinModel();
              coinid = jsonObject.getInt("coinid");
              chargeCoinModel.setId(coinid);
              coinname = jsonObject.getString("coinname");
              chargeCoinModel.setName(coinname);
              coinshortname = jsonObject.getString("shortname");
              chargeCoinModel.setShortname(coinshortname);
              // Entries are appended. onCreate starts with an empty list and this request is
              // queued only once, so each coin appears once.
              coinModels.add(chargeCoinModel);
            }
          }
          Message message = requestHandler.obtainMessage();
          message.what = 1;
          Bundle bundle = new Bundle();
          int code = response.getInt("code");
          bundle.putInt("code", code);
          // optString yields an empty string when "msg" is missing, unlike getString, which would
          // throw.
          bundle.putString("msg", response.optString("msg"));
          message.setData(bundle);
          requestHandler.sendMessage(message);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("TAG", error.getMessage(), error);
        VolleyErrorHandler.dispatchVolleyError(requestHandler, error);
      }
    }
    );
    VolleyErrorHandler.applyLongTimeoutPolicy(request);
    currentRequest = request;
    return request;
  }

  @Override
  public void onClick(View v) {
    // The rapid-click guard runs before the switch, so it covers every button handled here.
    if (ClickUtil.isRapidClick()) return;
    switch (v.getId()) {
      case R.id.scan_ewm:
        jumpIntent = new Intent(context, ChoiceCoinAddressActivity.class);
        jumpIntent.putExtra("id", coinId);
        jumpIntent.putExtra("coinname", coinName);
        //回显后返回地址并将ID保存
        startActivityForResult(jumpIntent, 0x7d2);
        break;
      case R.id.fee_lay:
        jumpIntent = new Intent(context, ChoiceFeesActivity.class);
        // 0x7d8 equals 2008, the request code that onActivityResult checks for the fee result.
        startActivityForResult(jumpIntent, 0x7d8);
        break;

      case R.id.vtrcode_tixian:
        //1）校验输入是否为空
        String addr = addressInput.getText().toString();
        String mount = amountInput.getText().toString();
        String pwd = tradePwdInput.getText().toString();
        // feeValue stays "0" until the fee picker returns, so non-BTC withdrawals send "0".
        String fee = "" + feeValue;
        String google = "";
        // When Google verification is off, an empty string is sent in its place; the phone code
        // below follows the same rule.
        if (UserSession.getInstance().getRecord().getGoogleStatus()
            == 1) {
          google = googleCodeInput.getText().toString();
        }
        View phoneView = findViewById(R.id.pcode_bg);
        String pcode = "";
        if (UserSession.getInstance().getRecord().getPhoneStatus()
            == 1) {
          pcode = phoneCodeInput.getText().toString();
        }
        // Format checks come first, then the numeric bounds below. Each failure shows a toast and
        // returns without sending anything.
        boolean isAvailable = checkWithdrawInput(addr, mount, pwd, google, pcode);
        if (isAvailable) {
          if (mount.length() > 0) {
            double tmpNum = Double.valueOf(mount);
            // Example: with 10 available, a minimum of 2 and a maximum of 0, the amount 1 fails
            // the minimum, 12 fails the balance check, and 5 is sent.
            if (tmpNum < 0 || tmpNum > availableAmount) {
              ToastUtil.show(context, "提现数量不能大于可用数量");
              return;
            } else if (tmpNum < withdrawLimit.getSecond() && withdrawLimit.getSecond() != 0) {
              ToastUtil.show(context, "提现数量不能小于" + withdrawLimit.getSecond());
              return;
            } else if (tmpNum > withdrawLimit.getFirst() && withdrawLimit.getFirst() != 0) {
              ToastUtil.show(context, "提现数量不能大于" + withdrawLimit.getFirst());
              return;
            }
            RequestQueue queue = BaseApplication.getRequestQueue();
            // Reads the current coinType, fee, addressId and coinId at click time. The reply is
            // delivered to withdrawHandler.
            queue.add(WalletRecordLoader.getInstance().requestWithdraw(coinType, "" + fee, "" + addressId, Double
                .valueOf(mount), pwd, google, pcode, coinId, withdrawHandler));
          }
        }
        break;
      case R.id.vtrcoin_pcode_btn:
        // The text-code button passes false and the voice-code link passes true; both pass 5 and
        // reply to requestHandler.
        BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 5, requestHandler));
        break;
      case R.id.get_msg_voice:
        BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(true, 5, requestHandler));
        break;
    }
  }

  /**
   * Every branch reads "code" from the bundle. Codes 401 and 402 reset the session and open login
   * for result 10005, and any other code shows the bundle's msg.
   */
  private Handler withdrawHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle;
      switch (msg.what) {
        case 40:
          bundle = msg.getData();
          // On success the user is sent to the records screen for the current coinId.
          if (bundle.getInt("code") == 200) {
            ToastUtil.show(context, bundle.getString("msg"));
            //记录页面
            jumpIntent = new Intent(context, VtrCoinTXRecordsActivity.class);
            jumpIntent.putExtra("coinid", coinId);
            startActivity(jumpIntent);
          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;
        case 5:
          bundle = msg.getData();
          if (bundle.getInt("code") == 200) {

          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;
        case 33:
          bundle = msg.getData();
          if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;
        case 41:
          bundle = msg.getData();
          if (bundle.getInt("code") == 200) {

          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;

         case 43:
          bundle = msg.getData();
          if (bundle.getInt("code") == 200) {
            int position =0;
            // The last item whose id equals targetItemId wins; if none matches, position stays 0.
            // The store must hold at least one item, because get(position) runs either way.
            for (int i = 0; i < SelectableItemStore.getInstance().getItems().size(); i++) {
              selectedItem = (SelectableItem) SelectableItemStore.getInstance().getItems().get(i);
              if(selectedItem.getId() == targetItemId){
                position = i;
              }
            }
            selectedItem = (SelectableItem) SelectableItemStore.getInstance().getItems().get(position);
            selectedItemId = selectedItem.getId();
            selectedPosition = position;
            //清除选中状态
            for (Object _item : SelectableItemStore.getInstance().getItems()) {
              if (null != _item) {
                ((SelectableItem) _item).setSelected(false);
              }
            }
            SelectableItemStore.getInstance().findById(selectedItemId).setSelected(true);
            coinChoiceAdapter.notifyDataSetChanged();//更新列表
          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          // This runs after whichever branch of case 43 was taken, with 43 as the code.
          ErrorMessages.showNetworkError(context, null, msg.what);
          break;
        default:
          ErrorMessages.showNetworkError(context, null, msg.what);
          break;
      }
    }
  };

  private TextWatcher amountWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Reads the field rather than s; both hold the same text once the edit is applied.
      String str = amountInput.getText().toString();
      if (coinType == 1) {
        if (NewCoinCashActivity.isNumber(str)) {
          // Example: amount "0.5" with the default fee 0.0001 shows 0.4999. An amount of 0.0001 or
          // less leaves the old text.
          if (Double.parseDouble(str) - feeAmount > 0) {
            arrivalAmountText.setText("" + NumberUtil.subtract(Double.parseDouble(str), feeAmount));
          }
        } else {
          // Text that isNumber rejects, such as "" or "1e5", is copied into the arrival view
          // unchanged.
          arrivalAmountText.setText(str);
        }
      }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  /**
   * Receives replies from the code, coin-list and balance requests, told apart by msg.what. It
   * uses the same 401/402 login reset as withdrawHandler.
   */
  private Handler requestHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle;
      switch (msg.what) {
        case 0:
          bundle = msg.getData();
          if (bundle.getInt("code") == 200) {
            // The 60-second countdown starts only once the server accepts the code request.
            codeTimer.start();
          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;
        case 1:
          bundle = msg.getData();
          if (bundle.getInt("code") == 200) {
            //初始化默认币种
            for (int i = 0; i < coinModels.size(); i++) {
              if (coinModels.get(i).getShortname().equals(coinShortName)) {
                coinId = coinModels.get(i).getId();
              }
            }
            BaseApplication.getRequestQueue().add(fetchCoinLimit("" + coinId));
          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;
        case 19:
          bundle = msg.getData();
          //解析数据,后进行更新VIEW，初始化余额显示
          if (bundle.getInt("code") == 200) {
            for (int i = 0; i < PropertyCache.getInstance().getProperties().size(); i++) {
              TradeRecord _tradeRecord = (TradeRecord) PropertyCache.getInstance().getProperties().get(i);
              if (_tradeRecord.getCode().equals(coinShortName)) {
                availableText.setText("" + String.format("%.4f", _tradeRecord.getAmount()));
                availableAmount = _tradeRecord.getAmount();
                frozenText.setText("" + String.format("%.4f", _tradeRecord.getFee()));
              }
              // Every non-CNY record is appended, and this list is what the coin popup offers.
              if (!_tradeRecord.getCode().equals("CNY")) {
                walletCoins.add(_tradeRecord);
              }
            }
          } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            jumpIntent = new Intent(context, LoginActivity.class);
            startActivityForResult(jumpIntent, 10005);
          } else {
            ToastUtil.show(context, bundle.getString("msg"));
          }
          break;

      }
    }
  };

  //选择币种界面
  private void showCoinPopup(final View view) {
    // 110 dp turned into pixels serves as the width estimate, since the popup content has not been
    // measured yet.
    popupWidth = DensityUtils.dip2px(context, 110);//px...to substitute dp
    //根据布局文件得到视图View
    final View contentView = LayoutInflater.from(context).inflate(
        R.layout.pop_lay_kline, null);
    //弹窗视图
    ListView listView = (ListView) contentView
        .findViewById(R.id.kline_list);
    //创建Adapter
    WalletWithdrawAdapter adapter = new WalletWithdrawAdapter(context, walletCoins);
    //给listView设置adapter
    listView.setAdapter(adapter);
    //创建PopupWindow对象，指定宽度和高度
    final PopupWindow popupWindow = new PopupWindow(contentView,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    //给listview设置监听器
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // coinName is set to the short name here, and the address picker later receives it under
        // "coinname".
        coinName = walletCoins.get(position).getCode();
        setTitleAndClick(walletCoins.get(position).getCode() + "提现 ", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showCoinPopup(v);
          }
        });
        coinShortName = walletCoins.get(position).getCode();
        // Same mapping as in initViews: BTC is 1, LTC is 2, anything else is 3.
        coinType = coinShortName.equals("BTC") ? 1 : (coinShortName.equals("LTC") ? 2 : 3);

        availableText.setText("" + String.format("%.4f", walletCoins.get(position).getAmount()));
        frozenText.setText("" + String.format("%.4f", walletCoins.get(position).getFee()));
        availableAmount = walletCoins.get(position).getAmount();
        // If no coin-list entry matches, coinId and the row visibility keep the previous coin's
        // values.
        for (int i = 0; i < coinModels.size(); i++) {
          if (coinModels.get(i).getShortname().equals(coinShortName)) {
            coinId = coinModels.get(i).getId();
            //根据不同的币种显示
            if (coinModels.get(i).getShortname().equals("BTC")) {
              feeLayout.setVisibility(View.VISIBLE);
              feeLine.setVisibility(View.VISIBLE);
              arrivalLayout.setVisibility(View.VISIBLE);
              arrivalLine.setVisibility(View.VISIBLE);
            } else {
              arrivalLayout.setVisibility(View.GONE);
              arrivalLine.setVisibility(View.GONE);
              feeLayout.setVisibility(View.GONE);
              feeLine.setVisibility(View.GONE);
            }
          }
        }
        // withdrawLimit keeps the previous coin's bounds until this reply arrives.
        BaseApplication.getRequestQueue().add(fetchCoinLimit("" + coinId));
        popupWindow.dismiss();
      }
    });
    popupWindow.setTouchable(true); //设置PopupWindow可触摸
    //设置非PopupWindow区域可触摸
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each touch go on to the popup's own handling instead of consuming
        // it.
        return false;
      }
    });
    //设置弹窗背景
    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_bank_abc));
    // Once laid out, the measured width replaces the estimate in popupWidth. showAsDropDown below
    // runs before that, so this call's offset uses the estimate.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        popupWidth = contentView.getWidth();
      }
    });
    //显示popupWindow控件
    int offWidth = view.getWidth();
    // Centres the popup under the anchor and shifts it 25 px right. Example: popupWidth 330 and
    // anchor width 200 give -(165 - 100) + 25 = -40.
    popupWindow.showAsDropDown(view, -(popupWidth / 2 - offWidth / 2) + 25, 0);
  }

  private int popupWidth;

  private String feeValue = "0";//手续费
  /**
   * Used only for the arrival estimate until the fee picker replaces it. feeValue, not this, is
   * what gets sent.
   */
  private double feeAmount = 0.0001;//提币费判断用

  /**
   * Checks the amount, the password and one verification code, returning false after the first
   * failing check's toast. The address is not examined here.
   */
  private boolean checkWithdrawInput(String addr, String mount, String pwd, String google,
                                     String pcode) {
    if (mount.length() <= 0) {
      ToastUtil.show(context,
          context.getResources().getString(R.string.wallet_tip_null_tx_mount));
      return false;
    }
    // isBlank catches whitespace-only text, which passes the length check above.
    if (StringUtil.isBlank(mount) || !NewCoinCashActivity.isNumber(mount)) {
      ToastUtil.show(context,
          context.getResources().getString(R.string.wallet_tip_error_tx_mount));
      return false;
    }
    if (pwd.length() <= 0) {
      ToastUtil.show(context,
          context.getResources().getString(R.string.wallet_tip_null_trade_pwd));
      return false;
    }
    // Google verification takes precedence: when it is on, only the Google code is checked. The
    // phone code is checked only when Google is off and the phone flag is 1.
    if (UserSession.getInstance().getRecord().getGoogleStatus()
        == 1) {//开启了谷歌验证需验证格式
      if (google.length() != 6 || !NumberUtil.isDigits(google)) {
        ToastUtil.show(context,
            context.getResources().getString(R.string.wallet_tip_error_format_google_code));
        return false;
      }
    } else {//没开启谷歌验证需验证手机验证码
      if (UserSession.getInstance().getRecord().getPhoneStatus()
          == 1) {
        if (pcode.length() != 6 || !NumberUtil.isDigits(pcode)) {
          ToastUtil.show(context, context.getResources().getString(R.string.login_tip_illegal_vcode));
          return false;
        }
      }
    }
    return true;
  }

  /**
   * 
   * Verifies that a string is a valid representation of an Integer.
   */
  public static boolean isInteger(String input) {
    // Uses Integer.parseInt, so "2147483648" exceeds int range, throws, and counts as not an
    // integer.
    try {
      Integer.parseInt(input);
      return true;
    } catch (NumberFormatException e) {
      // s is not an integer
      return false;
    }
  }

  /**
   * Verifies that a string is a valid representation of a Decimal.
   */
  public static boolean isDecimal(String input) {
    // A string counts only if it both parses as a double and contains a dot. ".5" and "1." pass,
    // while "1e5" and "NaN" parse but return false.
    try {
      Double.parseDouble(input);
      if (input.contains(".")) {
        return true;
      }
    } catch (NumberFormatException e) {
      // s is not a number
      return false;
    }
    return false;
  }

  /**
   * 
   * Verifies that a string is a valid representation of an Integer or a Decimal.
   */
  public static boolean isNumber(String input) {
    // Example: "12" and "0.25" pass, while "", "abc", "1e5" and "2147483648" fail; the last fails
    // both checks because it overflows int and has no dot.
    return NewCoinCashActivity.isInteger(input) || NewCoinCashActivity.isDecimal(input);
  }


}
