/*
 * Shows a user's lever (borrowing) figures for one coin and submits a lever application for an
 * entered amount. onCreateView builds the views and then calls loadLeverData, which sends a
 * pre-apply request and an all-coins request. Each Volley callback parses its JSON into shared
 * fields (leverMsg, coinList) and posts a Message to resultHandler, which updates the views by its
 * what code. The coin state (coinId, coinShortName, coinName) changes from the host activity, the
 * coin chooser result or the login result, and each change is followed by a fresh pre-apply
 * request. The request builders all overwrite the shared params, request and requestUrl fields, so
 * each must be enqueued before the next one is built.
 */
package com.alrolio.tftc.newadd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.activity.AgreementActivity;
import com.alrolio.tftc.newadd.activity.ChoiceLeverTypeActivity;
import com.alrolio.tftc.newadd.activity.LeverApplyActivity;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.newadd.model.LeverMsgModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeverApplyFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private DisplayMetrics displayMetrics;
    private WindowManager windowManager;
    private LoadingDialog loadingDialog;
    private Context context;

    private LinearLayout agreeLayout;
    private LinearLayout containerLayout;
    private LeverApplyActivity activity;

    private TextView leverTypeView, chooseTypeView, totalAssetView, totalBorrowView, canBorrowView, feeView;
    private EditText amountInput;
    private Button applyButton;
    private net.steamcrafted.loadtoast.LoadToast loadToast;

    private JsonObjectRequest request;
    private SortedMap<String, String> params;
    private String requestUrl;
    private Intent resultIntent = null;
    private Bundle extras;

    /**
     * Display defaults before any coin is resolved, matching the id-0 entry that initViews puts
     * first in coinList.
     */
    private String coinShortName = "CNY", coinName = "人民币";
    /**
     * 0 is the CNY entry's id; onActivityResult also falls back to 0 when the chooser returns no
     * coinid.
     */
    private int coinId = 0;
    private List<ChargeCoinModel> coinList;
    private ChargeCoinModel defaultCoin;
    private LeverMsgModel leverMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflated with a null parent, so the layout's root layout params are not applied against
         // the container.
         rootView = inflater.inflate(R.layout.fragment_lever_manange, null);
        context = getActivity();
        // The host must be a LeverApplyActivity, or this cast throws. Its selectedId seeds coinId
        // and its refreshCurrentApply is called after a successful application.
        activity = (LeverApplyActivity) getActivity();
        initViews(rootView);
        loadLeverData();
        return rootView;
    }

    private void initViews(View rootView) {
        agreeLayout = (LinearLayout) rootView.findViewById(R.id.to_lever_agree);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.layout_container);
        leverTypeView = (TextView) rootView.findViewById(R.id.Lever_type);
        chooseTypeView = (TextView) rootView.findViewById(R.id.choice_lever_type);
        totalAssetView = (TextView) rootView.findViewById(R.id.lever_jzc);
        totalBorrowView = (TextView) rootView.findViewById(R.id.lever_ysq);
        canBorrowView = (TextView) rootView.findViewById(R.id.lever_can_apply);
        amountInput = (EditText) rootView.findViewById(R.id.input_seje);
        feeView = (TextView) rootView.findViewById(R.id.lever_sxf);
        applyButton = (Button) rootView.findViewById(R.id.lever_apply);

        // Lets the read-only available-amount view hold focus, including in touch mode.
        canBorrowView.setFocusable(true);
        canBorrowView.setFocusableInTouchMode(true);

        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        chooseTypeView.setOnClickListener(LeverApplyFragment.this);
        applyButton.setOnClickListener(LeverApplyFragment.this);
        agreeLayout.setOnClickListener(LeverApplyFragment.this);
        containerLayout.setOnClickListener(LeverApplyFragment.this);

        loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        loadToast.setText(getResources().getString(R.string.text_is_upload));
        loadToast.setBackgroundColor(getResources().getColor(R.color.tou_black));
        loadToast.setProgressColor(getResources().getColor(R.color.Main));
        loadToast.setTextColor(getResources().getColor(R.color.white));
        displayMetrics = new DisplayMetrics();
        windowManager = getActivity().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Shifts the toast down by a quarter of the screen height; on a 1920-pixel-tall display
        // that is 480 pixels.
        loadToast.setTranslationY(height / 4);

        // The list always starts with a CNY entry of id 0, so the chooser has one option even
        // before the server list arrives; loadAllCoins appends after it.
        coinList = new ArrayList<ChargeCoinModel>();
        leverMsg = new LeverMsgModel();
        defaultCoin = new ChargeCoinModel();
        defaultCoin.setId(0);
        defaultCoin.setName("人民币");
        defaultCoin.setShortname("CNY");
        defaultCoin.setAddress("");
        coinList.add(defaultCoin);

        // The filter drops any inserted text chunk containing a matched symbol; other characters
        // are left to the EditText's own input type.
        amountInput.setFilters(new InputFilter[]{amountFilter});
    }

    @Override
    public void onClick(View v) {
        String amountStr;
        switch (v.getId()) {
            case R.id.to_lever_agree:
                resultIntent = new Intent(context, AgreementActivity.class);
                resultIntent.putExtra("type", 2);
                startActivity(resultIntent);
                break;
            // Only a blank amount is rejected here; any other range or format check is left to the
            // server, whose reply arrives as what 2.
            case  R.id.lever_apply:
                amountStr = amountInput.getText().toString();
                if (StringUtil.isBlank(amountStr)){
                    ToastUtil.show(context,getResources().getString(R.string.text_lever_apply_ed_input));
                    return;
                }
                // The current coinId is sent as a decimal string, so coin 3 with input "100" gives
                // coinid=3 and flever=100 in both the signature and the query string.
                BaseApplication.getRequestQueue().add(applyLever(coinId+"",amountStr));
                // The toast shown here is closed by success() or error() in the handler's case 2
                // or default branch.
                loadToast.show();

                break;
            case R.id.choice_lever_type:
                resultIntent = new Intent(context, ChoiceLeverTypeActivity.class);
                extras = new Bundle();
                // Passes the whole current coin list to the chooser; serialization requires every
                // ChargeCoinModel in it to be serializable.
                extras.putSerializable("data", (Serializable) this.coinList);
                resultIntent.putExtras(extras);
                // Request code 1000 is matched in onActivityResult to read the chosen coin.
                startActivityForResult(resultIntent,1000);

                break;
            case R.id.layout_container:
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background container closes the soft keyboard opened by the amount
                // field.
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                break;

        }

    }

    private void loadLeverData() {
        // The starting coin is whatever the host activity selected, read once on view creation.
        coinId = activity.selectedId;
        BaseApplication.getRequestQueue().add(loadPreApply("" + coinId));
        BaseApplication.getRequestQueue().add(loadAllCoins());
        // One dialog covers both requests; the first message handled dismisses it, so it does not
        // wait for the second reply.
        loadingDialog.show();
    }

    // what: 0 = coin list loaded, 1 = lever info loaded, 2 = lever application result
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle bundle;
            switch (msg.what) {
                // Reached after loadAllCoins has appended to coinList; the list is scanned to turn
                // coinId into display names.
                case 0:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // The loop does not break, so if several entries share coinId the last one
                        // sets the names.
                        for (int i = 0; i < coinList.size(); i++) {
                            if (coinList.get(i).getId() == coinId) {
                                coinShortName = coinList.get(i).getShortname();
                                coinName = coinList.get(i).getName();
                            }
                        }

                        // Lever fields are null until a pre-apply reply has filled leverMsg,
                        // because the two requests can return in either order; the views then show
                        // only the unit.
                        if (leverMsg.getTotalasset() != null){
                            // Total assets always carry the CNY suffix, while the borrow figures
                            // use the selected coin's short name.
                            totalAssetView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getTotalasset())) + "CNY" );
                        }else {
                            totalAssetView.setText( "CNY" );
                        }

                        if (leverMsg.getTotalborrow() != null){
                            totalBorrowView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getTotalborrow()))+coinShortName);
                        }else {
                            totalBorrowView.setText( coinShortName);
                        }

                        if (leverMsg.getCanborrow() != null){
                            canBorrowView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getCanborrow()))+coinShortName);

                        }else {
                            canBorrowView.setText(coinShortName);
                        }

                        leverTypeView.setText(coinShortName);
                        chooseTypeView.setText(coinName);
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(LeverApplyFragment.this.context, bundle.getString("msg"));
                        UserSession.getInstance().reset();
                        resultIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(resultIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;

                // Reached after loadPreApply has already copied the lever fields into leverMsg;
                // the names come from fields last set by the case 0 scan or the chooser result.
                case 1:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        totalAssetView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getTotalasset())) + "CNY" );
                        totalBorrowView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getTotalborrow()))+coinShortName);
                        canBorrowView.setText(NumberUtil.toPlainNumber(Double.parseDouble(leverMsg.getCanborrow()))+coinShortName);
                        leverTypeView.setText(coinShortName);
                        chooseTypeView.setText(coinName);

                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(LeverApplyFragment.this.context, bundle.getString("msg"));
                        UserSession.getInstance().reset();
                        resultIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(resultIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;

                case 2:
                    bundle = msg.getData();
                    // After a successful application the figures are reloaded and the host
                    // activity is told to refresh its current application.
                    if (bundle.getInt("code") == 200) {
                        loadToast.success();
                        BaseApplication.getRequestQueue().add(loadPreApply("" + coinId));
                        activity.refreshCurrentApply();
                        ToastUtil.show(LeverApplyFragment.this.context, bundle.getString("msg"));
                    }
                    else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        loadToast.error();
                        ToastUtil.show(LeverApplyFragment.this.context, bundle.getString("msg"));
                        UserSession.getInstance().reset();
                        resultIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(resultIntent, 10005);
                    } else {
                        ToastUtil.show(LeverApplyFragment.this.context, bundle.getString("msg"));
                        loadToast.error();
                    }
                    break;

                // Any other what value, such as one posted by VolleyErrorHandler for a network
                // failure, shows a network error and also closes the upload toast.
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    loadToast.error();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1000 is the coin chooser; its extras replace all three coin fields directly,
        // without the coinList scan.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            coinShortName = data.getStringExtra("shortname");
            coinId = data.getIntExtra("coinid", 0);
            coinName = data.getStringExtra("strname");
            BaseApplication.getRequestQueue().add(loadPreApply(coinId + ""));
        }else if (requestCode == 10005 && resultCode == Activity.RESULT_OK){
            BaseApplication.getRequestQueue().add(loadPreApply(coinId + ""));
            BaseApplication.getRequestQueue().add(loadAllCoins());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds but does not send the application request; onClick enqueues it, and the reply reaches
     * the handler as what 2.
     */
    public JsonObjectRequest applyLever(final String coinid, String flever) {
        params = new TreeMap<String, String>();
        params.put("coinid", coinid);
        params.put("flever", flever);
        // params is a TreeMap, so its keys stay sorted, and the same map feeds both the signature
        // and the query string built below.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/applylever.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", response.getInt("code"));
                    bundle.putString("msg", response.getString("msg"));

                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(resultHandler, error);
            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * Signed with an empty parameter map; a 200 reply's data string is parsed as an array whose
     * entries are appended to coinList before what 0 is posted.
     */
    public JsonObjectRequest loadAllCoins() {
        params = new TreeMap<String, String>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        String requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/getAllCoinInfo.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message msg = resultHandler.obtainMessage();
                    ChargeCoinModel model;
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    // On 200 no msg is stored, since case 0 only reads msg for non-200 codes.
                    if (response.getInt("code") == 200) {
                        JSONArray jsonArray = new JSONArray(response.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            model = new ChargeCoinModel();
                            model.setId(jsonObject.getInt("id"));
                            model.setName(jsonObject.getString("name"));
                            model.setShortname(jsonObject.getString("shortname"));
                            coinList.add(model);

                        }
                    } else {
                        bundle.putString("msg", response.getString("msg"));
                    }
                    bundle.putInt("code", response.getInt("code"));

                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(resultHandler, error);
            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * Builds the pre-apply request; on 200 it fills leverMsg from data.lever before the handler
     * runs, and the handler reads those fields as what 1.
     */
    public JsonObjectRequest loadPreApply(final String coindId) {
        params = new TreeMap<String, String>();
        params.put("coinid", coindId);
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/preapplylever.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 1;
                    JSONObject jsonData, jsonLever;
                    Bundle bundle = new Bundle();
                    if (response.getInt("code") == 200) {
                        jsonData = new JSONObject(response.getString("data"));
                        // The lever object is nested as a JSON string inside data, so both levels
                        // are parsed from strings.
                        jsonLever = new JSONObject(jsonData.getString("lever"));
                        leverMsg.setTotalasset(jsonLever.getString("totalasset"));
                        leverMsg.setAsset(jsonLever.getString("asset"));
                        leverMsg.setTotalborrow(jsonLever.getString("totalborrow"));
                        leverMsg.setCanborrow(jsonLever.getString("canborrow"));
                        bundle.putString("msg", response.getString("msg"));
                    } else {
                        bundle.putString("msg", response.getString("msg"));
                    }
                    bundle.putInt("code", response.getInt("code"));
                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(resultHandler, error);
            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    // Rejects input containing emoji and other pictographic symbols
    InputFilter amountFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // find() matches anywhere in the whole source sequence rather than only in start to
            // end.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                // Returning an empty string discards the entire inserted chunk, so a paste with
                // one matching symbol among digits inserts nothing.
                return "";
            }
            // Returning null keeps the source unchanged.
            return null;
        }
    };

}
