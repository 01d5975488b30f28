/*
 * Runs the screen where a signed-in user adds a withdrawal bank card. On start it fetches the
 * banks the user can pick. The user picks an area from three linked wheels filled from a bundled
 * XML asset, can request an SMS or voice validation code, and submits the form as a signed POST.
 * Replies to the code request and the bind request reach Handlers that read a "code" value from
 * the Message's Bundle: 200 means success, and 401 or 402 reset the user session. The wheel update
 * methods read the name-keyed maps that loadProvinceData builds, so it must run before them. Which
 * validation codes are shown and required depends on the Google and phone modes read once in
 * initViews.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.view.widget.ProvinceXmlHandler;
import com.alrolio.tftc.view.widget.adapters.ArrayWheelAdapter;
import com.alrolio.tftc.view.widget.model.CityItem;
import com.alrolio.tftc.view.widget.model.DistrictItem;
import com.alrolio.tftc.view.widget.model.ProvinceItem;
import com.alrolio.tftc.view.widget.views.OnWheelChangedListener;
import com.alrolio.tftc.view.widget.views.WheelView;
import com.alrolio.tftc.wallet.model.BankMessageModel;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every form view and as the change listener for all three
 * wheels, so onClick dispatches on the view id and onWheelChanged on which wheel changed.
 */
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private Context context;
    /**
     * Static reference to the latest created instance; set in onCreate and cleared in onDestroy
     * only while it still points at this activity.
     */
    public static BindBankCardActivity instance;
    private TextView getCodeView, bankNameView;
    private EditText bankNumEdit, ownerEdit, bankAddressEdit, identifyCodeEdit, googleCodeEdit;
    private TextView commitView;
    private LinearLayout googleLayout, identifyLayout;
    private View googleDivider, modifyDivider;
    private SendCodeTimer codeTimer;

    /**
     * Banks returned by the list request, appended in server order and handed to
     * ChoiceBankActivity as the selectable list.
     */
    private List<BankMessageModel> bankInfos;
    private String bankName;
    /**
     * Read from the cached user record in initViews; a value of 0 hides the matching input row and
     * lets commit proceed without that code.
     */
    private int identifyMode, googleMode;
    private RelativeLayout rootLayout;
    private LinearLayout areaLayout;
    private TextView areaText;
    private RelativeLayout areaPanel;
    private TextView areaCancelView, areaSureView;
    private WheelView provinceWheel, cityWheel, districtWheel;
    private LinearLayout areaPanelLayout;
    /**
     * Shared by both request builders; each call replaces it with a fresh TreeMap, so signing and
     * the query string see the keys in alphabetical order.
     */
    private SortedMap<String, String> paramMap;

    /**
     * Holds whichever request was built last, since both builders overwrite it.
     */
    private JsonObjectRequest request;
    private Bundle resultBundle;

    /**
     * Lookup tables filled by loadProvinceData and keyed by display name, so two cities or
     * districts with the same name share one entry and the last one parsed wins.
     */
    protected Map<String, String[]> provinceCities = new HashMap<String, String[]>();
    protected Map<String, String[]> cityDistricts = new HashMap<String, String[]>();
    protected Map<String, String> districtCodes = new HashMap<String, String>();
    protected String selectedProvince;
    protected String selectedCity;
    /**
     * Current picker selection; commit submits these even if the user closed the panel with cancel
     * instead of confirm.
     */
    protected String selectedDistrict = "", selectedDistrictCode = "";
    protected String[] provinceNames;
    //语音接口所需要的变量
    private LinearLayout voiceLayout;
    private TextView voiceView;

    //倒计时是否结束
    private boolean timerFinished = false;
    /**
     * Progress indicator shown while a bind request runs; bindHandler ends it with success or
     * error.
     */
    private net.steamcrafted.loadtoast.LoadToast loadToast;

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    ToastUtil.show(BindBankCardActivity.this, b.getString("msg"));
                    if (b.getInt("code") == 200) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(BindBankCardActivity.this, getResources().getText(R.string.exit_tip) + "");
                        finish();
                    } else {
                        ToastUtil.show(BindBankCardActivity.this, b.getString("msg"));
                    }
                    break;
                case 33:
                    Bundle b2 = msg.getData();
                    if (b2.getInt("code") == 300) {
                        codeTimer.onFinish();
                    }
                    ToastUtil.show(BindBankCardActivity.this, b2.getString("msg"));
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
            }
        }
    };

    /**
     * Handles replies to the text and voice code requests: it dismisses the loading view, ignores
     * any message whose what is not 0, starts the 60-second countdown on code 200, and on 401 or
     * 402 resets the session and opens LoginActivity with request code 10005.
     */
    private Handler smsHandler = new Handler() {@Override public void handleMessage(Message msg) {dismissLoading();
                    if (msg.what != 0) {
                        return;
                    }

                    Bundle data = msg.getData();

                    if (data.getInt("code") == 200) {
                        codeTimer.start();
                    } else if(data.getInt("code") == 401 || data.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);

                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }
                }
            };

    /**
     * Handles the bind reply; a what other than 0 is treated as a network error code and shown
     * through ErrorMessages, while what 0 carries the server's code in the Bundle.
     */
    private Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                loadToast.error();
                ErrorMessages.showNetworkError(context, null, msg.what);
                return;
            } else {
                Bundle data = msg.getData();
                if (data.getInt("code") == 200) {
                    loadToast.success();
                    // Waits 1000 ms so the success state stays visible before the activity returns
                    // RESULT_OK to its caller and closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 1000);

                } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                    // The session is reset but the screen stays open; the toast and the error
                    // state are what tell the user to sign in again.
                    UserSession.getInstance().reset();
                    ToastUtil.show(context, getResources().getText(R.string.exit_tip) + "");
                    loadToast.error();
                } else {
                    // msg comes from the Bundle, which the response listener fills only for codes
                    // other than 200.
                    loadToast.error();
                    ToastUtil.show(context, data.getString("msg"));
                }
            }
        }
    };

    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindbank);
        // context must be set before initViews, which builds the LoadToast from it.
        context = this;
        instance = this;
        initViews();
        initListeners();

    }

    private void initViews() {
        voiceLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
        voiceView = (TextView) findViewById(R.id.get_msg_voice);
        voiceView.setOnClickListener(this);
        areaPanelLayout = (LinearLayout) findViewById(R.id.choice_area_view);
        areaText = (TextView) findViewById(R.id.choice_bank_area);
        bankNameView = (TextView) findViewById(R.id.choice_bank);
        bankNumEdit = (EditText) findViewById(R.id.init_banknum);
        ownerEdit = (EditText) findViewById(R.id.init_username);
        bankAddressEdit = (EditText) findViewById(R.id.init_bankaddress);
        identifyCodeEdit = (EditText) findViewById(R.id.init_identify);
        googleCodeEdit = (EditText) findViewById(R.id.google_identify_code);
        getCodeView = (TextView) findViewById(R.id.get_identify);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_container);
        googleLayout = (LinearLayout) findViewById(R.id.google_identify_lay);
        identifyLayout = (LinearLayout) findViewById(R.id.identify_lay);
        areaLayout = (LinearLayout) findViewById(R.id.choice_card_address_lay);
        googleDivider = findViewById(R.id.line_gray_google);
        modifyDivider = findViewById(R.id.line_gray_modifty);
        getCodeView.setOnClickListener(this);
        commitView = (TextView) findViewById(R.id.commit);
        bankNameView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        areaPanel = (RelativeLayout) findViewById(R.id.area_choice_lay);
        areaCancelView = (TextView) findViewById(R.id.area_choice_cancel);
        areaSureView = (TextView) findViewById(R.id.area_choice_sure);
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        areaCancelView.setOnClickListener(this);
        areaSureView.setOnClickListener(this);
        bankInfos = new ArrayList();

        setTitle(getResources().getString(R.string.text_add_bank));
        googleMode = UserSession.getInstance().getRecord().getGoogleMode();
        identifyMode = UserSession.getInstance().getRecord().getIdentifyMode();
        // Prefills the card owner with the user name from the cached record; the user can still
        // edit it.
        ownerEdit.setText(UserSession.getInstance().getRecord().getUserName());
        if (identifyMode == 0) {
            identifyLayout.setVisibility(View.GONE);
            modifyDivider.setVisibility(View.GONE);

        } else {
            identifyLayout.setVisibility(View.VISIBLE);
            modifyDivider.setVisibility(View.VISIBLE);
        }

        if (googleMode == 0) {
            googleLayout.setVisibility(View.GONE);
            googleDivider.setVisibility(View.GONE);
        } else {
            googleLayout.setVisibility(View.VISIBLE);
            googleDivider.setVisibility(View.VISIBLE);
        }
        // 60 000 ms in total with a tick every 1000 ms; smsHandler starts it only after a code
        // request returns 200.
        codeTimer = new SendCodeTimer(60 * 1000, 1000);

        loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        loadToast.setText(getResources().getString(R.string.text_is_upload));
        loadToast.setBackgroundColor(getResources().getColor(R.color.tou_black));
        loadToast.setProgressColor(getResources().getColor(R.color.Main));
        loadToast.setTextColor(getResources().getColor(R.color.white));
        // Moves the progress toast down by a quarter of the screen height, e.g. 480 px on a
        // display 1920 px tall.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        loadToast.setTranslationY(height / 4);

        if (getIntent() != null) {
            // Stored in bindType, which stays 0 when the extra is absent.
            bindType = getIntent().getIntExtra("BIND_BANK_TYPE", 0);
        }
    }


    private void initListeners() {
        // Sends the bank list request at once so bankInfos can fill before the user opens the bank
        // chooser; a failed request leaves the list empty because its error listener has no body.
        BaseApplication.getRequestQueue().add(buildBankListRequest());
        // Tapping empty space on the root layout hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Stays "0" until ChoiceBankActivity returns a selection; commit sends it as the bankid
     * parameter.
     */
    private String bankId = "0";

    /**
     * Rebuilds the picker each time the area row is opened: it parses the asset again, installs
     * the province list, then cascades to the city and district wheels so all three match the
     * province wheel's current item.
     */
    private void setupAreaPicker() {

        loadProvinceData();
        ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(context, provinceNames);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        updateCityWheel();
        updateDistrictWheel();
    }

    private void updateDistrictWheel() {
        // The city index is read within the selected province's city array, so selectedProvince
        // must already be set, which updateCityWheel does first.
        final int currentCityIndex = cityWheel.getCurrentItem();
        selectedCity = provinceCities.get(selectedProvince)[currentCityIndex];

        String[] districts = cityDistricts.get(selectedCity);

        // A city with no districts gets a single empty entry, stored back so the index lookups
        // here and in onWheelChanged find position 0; the selected district then becomes the empty
        // string.
        if (districts == null || districts.length == 0) {
            districts = new String[]{""};
            cityDistricts.put(selectedCity, districts);
        }

        ArrayWheelAdapter<String> districtAdapter = new ArrayWheelAdapter(this,
                districts);
        districtWheel.setViewAdapter(districtAdapter);
        districtWheel.setCurrentItem(0);
        selectedDistrict = cityDistricts.get(selectedCity)[0];
        // The code is found by district name, so it is null for any name the parser never put in
        // districtCodes.
        selectedDistrictCode = districtCodes.get(selectedDistrict);
    }

    private void updateCityWheel() {

        // The province wheel position indexes provinceNames, which loadProvinceData filled in
        // parse order.
        final int currentProvinceIndex = provinceWheel.getCurrentItem();
        selectedProvince = provinceNames[currentProvinceIndex];

        String[] cities = provinceCities.get(selectedProvince);

        if (cities == null) {
            cities = new String[]{""};
        }

        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter(this, cities);
        cityWheel.setViewAdapter(cityAdapter);
        // Resetting the city wheel to 0 before updateDistrictWheel keeps the city index inside the
        // new province's array; e.g. moving from city 5 of one province to a province with 3
        // cities would otherwise read past its end.
        cityWheel.setCurrentItem(0);
        updateDistrictWheel();
        selectedDistrict = cityDistricts.get(selectedCity)[0];
        selectedDistrictCode = districtCodes.get(selectedDistrict);
    }

    /**
     * Builds the signed POST that adds the card but does not send it; the caller adds it to the
     * request queue and shows loadToast.
     */
    public JsonObjectRequest bindBankCard(final String ownerName, final String bankNum, final String bankId, final String bankAddress, final String identifyCode, final String googleCode, final String province, final String city, final String district) {
        paramMap = new TreeMap<String, String>();
        // Each of the nine parameters goes through NumberUtil.identity before signing.
        paramMap.put("account", NumberUtil.identity(bankNum));
        paramMap.put("address", NumberUtil.identity(bankAddress));
        paramMap.put("prov", NumberUtil.identity(province));
        paramMap.put("city", NumberUtil.identity(city));
        paramMap.put("dist", NumberUtil.identity(district));
        paramMap.put("bankid", NumberUtil.identity(bankId));
        paramMap.put("username", NumberUtil.identity(ownerName));
        paramMap.put("phoneCode", NumberUtil.identity(identifyCode));
        paramMap.put("googleCode", NumberUtil.identity(googleCode));

        // The MD5 signature covers the token, the user id and all nine parameters as they are
        // before any URL encoding.
        String signParam = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), paramMap, "MD5");

        //此处做编码处理
        paramMap.remove("prov");
        paramMap.remove("city");
        paramMap.remove("dist");
        paramMap.remove("address");
        paramMap.remove("username");

        // The five free-text fields are replaced by UTF-8 URL-encoded copies so non-ASCII or
        // spaced text survives in the query string, while the signature above still reflects the
        // unencoded text; e.g. a space in the address becomes "+".
        try {
            paramMap.put("prov", java.net.URLEncoder.encode(province, "UTF-8"));
            paramMap.put("city", java.net.URLEncoder.encode(city, "UTF-8"));
            paramMap.put("dist", java.net.URLEncoder.encode(district, "UTF-8"));
            paramMap.put("address", java.net.URLEncoder.encode(bankAddress, "UTF-8"));
            paramMap.put("username", java.net.URLEncoder.encode(ownerName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ServerConfig.getInstance();
        // Every parameter travels in the URL query even though the method is POST.
        String url = ServerConfig.getApiUrl(String.format("/app/v1/addUserWithdrawBankInfo.shtml?%s", NumberUtil.buildQueryString(paramMap)));
        Response.Listener<JSONObject> bindCompleteListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message msg = bindHandler.obtainMessage();
                    msg.what = 0;
                    // On code 200 the server message is toasted here and the Bundle gets no msg;
                    // other codes carry msg on to bindHandler.
                    resultBundle = new Bundle();
                    resultBundle.putInt("code", response.getInt("code"));
                    if (response.getInt("code") == 200) {
                        String info = response.getString("msg");
                        ToastUtil.show(context, info);
                    } else {
                        resultBundle.putString("msg", response.getString("msg"));
                    }
                    msg.setData(resultBundle);
                    bindHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener bindErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Routes transport failures to bindHandler through VolleyErrorHandler.
                VolleyErrorHandler.dispatchVolleyError(bindHandler, error);
            }
        };

        request = new SignedJsonObjectRequest(signParam, UserSession.getInstance().getToken(), Request.Method.POST, url, bindCompleteListener, bindErrorListener);
        // Applies the long timeout policy from VolleyErrorHandler to this request.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;

    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCityWheel();

        } else if (wheel == cityWheel) {
            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            selectedDistrict = cityDistricts.get(selectedCity)[newValue];
            selectedDistrictCode = districtCodes.get(selectedDistrict);
        }
    }


    /**
     * Signs an empty parameter map and posts it to the bank list endpoint; each successful reply
     * appends to bankInfos, so a second call would list each bank twice.
     */
    public JsonObjectRequest buildBankListRequest() {
        paramMap = new TreeMap<String, String>();
        String signParam = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), paramMap, "MD5");
        ServerConfig.getInstance();
        String _url = ServerConfig.getApiUrl(String.format("/app/v1/getWithdrawBankInfoList.shtml?%s", NumberUtil.buildQueryString(paramMap)));

        Response.Listener<JSONObject> infoCompleteListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // data arrives as a string that holds a JSON array, so it is parsed a
                        // second time; each element's fcnname and fid become one BankMessageModel.
                        JSONArray items = new JSONArray(response.getString("data"));
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject object = items.getJSONObject(i);
                            BankMessageModel info = new BankMessageModel();
                            info.setBankName(object.getString("fcnname"));
                            info.setId(object.getInt("fid"));
                            bankInfos.add(info);
                        }
                    } else {
                        ToastUtil.show(context, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Transport failures are ignored, and bankInfos keeps whatever it held.
        Response.ErrorListener infoErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        request = new SignedJsonObjectRequest(signParam, UserSession.getInstance().getToken(), Request.Method.POST, _url, infoCompleteListener, infoErrorListener);
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise update views of a destroyed activity.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        // Clears the static reference only when it still points here, so a newer instance keeps
        // its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Drives the resend button: while it runs the button is disabled and shows the seconds left,
     * and when it ends it re-enables the button and shows the voice code option.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerFinished = true;
            getCodeView.setText(getResources().getString(R.string.send_again));
            getCodeView.setEnabled(true);
            getCodeView.setPressed(false);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceView.setClickable(true);
        }

        //毫秒
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setEnabled(false);
            // Whole seconds left by integer division, e.g. 42 700 ms shows 42 followed by the
            // resend suffix.
            getCodeView.setText((millisUntilFinished / 1000) + getResources().getString(R.string.time_send_again));
            getCodeView.setPressed(true);
            voiceView.setClickable(false);
        }


    }


    /**
     * Parses the bundled province_data.xml with ProvinceXmlHandler and flattens the tree into
     * provinceNames and the three name-keyed maps; it also sets the starting selection to the
     * first province, city and district.
     */
    protected void loadProvinceData() {
        AssetManager am = this.getAssets();

        try {
            InputStream is = am.open("province_data.xml");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            ProvinceXmlHandler provinceXmlHandler = new ProvinceXmlHandler();
            saxParser.parse(is, provinceXmlHandler);
            is.close();

            List<ProvinceItem> provinces = provinceXmlHandler.getDataList();

            if (provinces != null && !provinces.isEmpty()) {
                // City and district are only set here when the first province has at least one
                // city.
                selectedProvince = provinces.get(0).getName();
                List<CityItem> cityList = provinces.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    List<DistrictItem> districtList = cityList.get(0).getDistrictList();
                    selectedDistrict = districtList.get(0).getName();
                    selectedDistrictCode = districtList.get(0).getCode();
                }
            }

            provinceNames = new String[provinces.size()];

            for (int i = 0; i < provinces.size(); i++) {
                provinceNames[i] = provinces.get(i).getName();
                List<CityItem> cityList = provinces.get(i).getCityList();

                String[] cityNames = new String[cityList.size()];

                for (int j = 0; j < cityList.size(); j++) {
                    cityNames[j] = cityList.get(j).getName();
                    List<DistrictItem> districtList = cityList.get(j).getDistrictList();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictItem[] distrinctArray = new DistrictItem[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        DistrictItem item = new DistrictItem(districtList.get(k).getName(),
                                districtList.get(k).getCode());
                        // The code is stored by district name alone, so equal district names in
                        // different cities keep the last code parsed.
                        districtCodes.put(districtList.get(k).getName(), districtList.get(k).getCode());
                        distrinctArray[k] = item;
                        distrinctNameArray[k] = item.getName();
                    }

                    cityDistricts.put(cityNames[j], distrinctNameArray);
                }

                provinceCities.put(provinces.get(i).getName(), cityNames);
            }

        } catch (Throwable e) {
            // Any asset or parse failure is printed and swallowed, leaving whatever names and maps
            // were filled before it.
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the bank chooser started from the choice_bank click; it returns the
        // bank's display name and its id.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                bankName = data.getStringExtra("bankname");
                bankId = data.getStringExtra("bankid");
                bankNameView.setText(bankName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtil reports a rapid click, for every button below including
        // commit.
        if (ClickUtil.isRapidClick()) return;
        switch (v.getId()) {
            case R.id.area_choice_cancel:
                areaPanel.setVisibility(View.GONE);
                Animation down = AnimationUtils.loadAnimation(context, R.anim.animation_out);
                areaPanelLayout.startAnimation(down);
                areaPanelLayout.setVisibility(View.GONE);
                break;
            case R.id.area_choice_sure:
                // Confirm hides the outer panel and writes the names joined together, e.g.
                // province "A", city "B" and an empty district give "AB"; commit checks that this
                // text is not blank, but it submits the selected fields, not this text.
                areaPanel.setVisibility(View.GONE);
                areaText.setText(selectedProvince + selectedCity + selectedDistrict);
                break;
            case R.id.get_msg_voice:
                // The voice and text requests differ only in the first flag, and both report to
                // smsHandler, which starts the countdown on success.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(true, 10, smsHandler));
                break;
            case R.id.choice_bank:
                intent = new Intent(context, ChoiceBankActivity.class);
                resultBundle = new Bundle();
                // Passes the fetched list and the current id to the chooser; bankInfos is created
                // as an ArrayList in initViews, which makes this cast hold.
                resultBundle.putSerializable("data", (Serializable) bankInfos);
                intent.putExtras(resultBundle);
                intent.putExtra("bankid", bankId);
                startActivityForResult(intent, 100);
                break;
            case R.id.get_identify:
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 10, smsHandler));
                break;
            case R.id.choice_card_address_lay:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                areaPanel.setVisibility(View.VISIBLE);
                areaPanelLayout.setVisibility(View.VISIBLE);
                Animation up = AnimationUtils.loadAnimation(context, R.anim.animation_in);
                areaPanelLayout.startAnimation(up);
                areaPanel.bringToFront();
                areaPanelLayout.bringToFront();
                setupAreaPicker();
                // An empty listener makes the panel take every tap, so taps do not reach the root
                // layout or the form rows behind it.
                areaPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case R.id.commit:
                // This local shadows the bankName field and holds the chooser text the user sees.
                String bankName = bankNameView.getText().toString();
                String bankNum = bankNumEdit.getText().toString();
                String ownerName = ownerEdit.getText().toString();
                String bankAddress = bankAddressEdit.getText().toString();
                String googleCode = googleCodeEdit.getText().toString();
                String phoneCode = identifyCodeEdit.getText().toString();
                String areaStr = areaText.getText().toString();
                // Checks run in order and stop at the first failure: bank, card number present and
                // at least 16 characters, owner, area text, then branch address.
                if (StringUtil.isBlank(bankName)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_choice_bank));
                    return;
                } else if (StringUtil.isBlank(bankNum)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_banknum));
                    return;
                } else if (bankNum.length() < 16) {
                    ToastUtil.show(context, getResources().getString(R.string.text_banknum_length));
                    return;
                } else if (StringUtil.isBlank(ownerName)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_bankowner));
                    return;
                } else if (StringUtil.isBlank(areaStr)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_bankarea));
                    return;
                } else if (StringUtil.isBlank(bankAddress)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_bankaddress));
                    return;
                } else if (StringUtil.isBlank(googleCode)) {
                    if (googleMode == 0) {
                        if (identifyMode != 0 && StringUtil.isBlank(phoneCode)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
                            return;
                        }
                        // Sends an empty Google code along with whatever phone code was entered.
                        BaseApplication.getRequestQueue().add(bindBankCard(ownerName, bankNum, bankId, bankAddress, phoneCode, "", selectedProvince, selectedCity, selectedDistrict));
                        loadToast.show();
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
                        return;
                    }
                } else if (StringUtil.isBlank(phoneCode)) {
                    if (identifyMode == 0) {
                        BaseApplication.getRequestQueue().add(bindBankCard(ownerName, bankNum, bankId, bankAddress, "", googleCode, selectedProvince, selectedCity, selectedDistrict));
                        loadToast.show();
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
                        return;
                    }
                } else {
                    // Both codes are present, so both are sent as entered whatever the modes.
                    BaseApplication.getRequestQueue().add(bindBankCard(ownerName, bankNum, bankId, bankAddress, phoneCode, googleCode, selectedProvince, selectedCity, selectedDistrict));
                    loadToast.show();
                }

                break;
        }
    }

    /**
     * Set from the BIND_BANK_TYPE extra in initViews.
     */
    private int bindType = 0;
}
