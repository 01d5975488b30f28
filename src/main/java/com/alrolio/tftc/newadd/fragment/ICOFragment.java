/*
 * Drives a crowdfunding screen inside MainActivity: it loads campaign details, lets a logged-in
 * user enter an amount, fetches a signed price quote, asks for a trade password in a dialog, and
 * then submits the purchase. Each Volley response is parsed into msgModel or payModel and then
 * posted to responseHandler with what 0, 1 or 2; the handler updates the views on the main thread.
 * A Handler polls every 10 seconds while MainActivity shows page 2 and polling is on.
 * TradePresenter loads the wallet and coin price, and its onSuccess callback fills the amount box
 * and the balance panel. The three request builders share the params, requestUrl and request
 * fields, so each call overwrites them.
 */
package com.alrolio.tftc.newadd.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.activity.WebViewActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.dialog.DialogHelper;
import com.alrolio.tftc.dialog.TextInputCallback;
import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.entry.TradeCoinInfo;
import com.alrolio.tftc.hallcoin.trade.TradeDataSource;
import com.alrolio.tftc.hallcoin.trade.TradeListener;
import com.alrolio.tftc.hallcoin.trade.TradePresenter;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.activity.ICOAllRecordActivity;
import com.alrolio.tftc.newadd.model.IcoMsgModel;
import com.alrolio.tftc.newadd.model.IcoPayModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.view.TextMoveLayout;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Acts both as the click listener for its own views and as the TradeListener that TradePresenter
 * reports wallet and coin-price results to.
 */
public class ICOFragment extends Fragment implements
        View.OnClickListener, TradeListener {

    private LinearLayout containerLayout;
    private MainActivity mainActivity;
    private Context context;
    private View rootView;
    private EditText btcInput;
    /**
     * screenWidth is first taken from DensityUtils and then overwritten from the Display in
     * initViews; screenHeight is only stored.
     */
    private int screenWidth, screenHeight;
    private ViewGroup.LayoutParams layoutParams;
    private ProgressBar icoProgress;
    private TextMoveLayout moveLayout;
    private TextView progressLabel, totalAmountText;
    /**
     * progressWidth is the pixel length the progress label slides along; iconWidth and iconHeight
     * are the bounds of the label's background bitmap, used to centre the label on its position.
     */
    private int progressWidth, iconWidth, iconHeight;
    private TextView supportCountText;
    /**
     * Scratch state shared by buildBuyRequest, buildPayRequest and loadIcoDetail; each call
     * replaces all three, so only the returned request reference should be relied on.
     */
    private SortedMap<String, String> params;
    private String requestUrl;
    private JsonObjectRequest request;
    /**
     * Filled by the detail response before message 0 is sent, and read by the handler and by both
     * purchase builders for the campaign id.
     */
    private IcoMsgModel msgModel;
    /**
     * Filled by the pay-quote response before message 2 is sent; the confirm dialog and
     * buildBuyRequest read the quoted values from it.
     */
    private IcoPayModel payModel;
    private TextView currentIcoNum;
    private TextView surplusTimeText;
    private TextView syTimeText;
    private Button applyButton;
    private LinearLayout commitLayout;
    private Handler pollHandler;

    private LinearLayout commentLayout;
    private LinearLayout teamLayout;
    private LinearLayout ruleLayout;
    private LinearLayout recordLayout;

    private Intent lastIntent = null;
    /**
     * Holds the amount text captured when the apply button passed its enabled check, so the later
     * password dialog submits the same amount that was quoted, even if the input has since
     * changed.
     */
    private String lastAmount;
    private TradeDataSource tradeController;
    private LinearLayout numRemindLayout;
    private TextView btcNumRemind;
    private TextView canExchangeText;

    private RelativeLayout remindAllLayout;
    private TextView remindBtcNum, remindCnyNum, remindBtcPrice;
    private TextView remindTotalBtc;
    private RelativeLayout closeRemindLayout;
    private LinearLayout icoingLayout, readyLayout;
    /**
     * Set only by message 0 from the campaign state; when false, the apply button does nothing
     * beyond an optional toast.
     */
    private boolean applyEnabled = false;
    /**
     * Cleared by onError and set again by onResume; the poll loop keeps rescheduling but skips
     * refreshes while it is false.
     */
    private boolean polling = true;
    /**
     * Set true in onResume and false after each onSuccess.
     */
    public boolean resumed = false;
    /**
     * Set by message 0 for state 3 and any unlisted state, and never reset here; it makes a tap on
     * the disabled button show the "over" toast.
     */
    private boolean icoOver=false;
    /**
     * Kept so adjustForKeyboard can detach the previous listener before adding a new one, because
     * it is called again on every text change and would otherwise stack listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Scrolls container so the bottom of targetView sits at the bottom of the visible window while
     * the soft keyboard is open. The keyboard height is estimated as the root view height minus
     * the bottom of the visible frame. Example: root 1920, r.bottom 1100 gives 820 > 100, so the
     * keyboard is treated as shown; a target at y 1500 with height 120 gives offset 1500 + 120 -
     * 1100 = 520.
     */
    private void adjustForKeyboard(final View container, final View targetView) {
        if (keyboardListener != null) {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                container.getWindowVisibleDisplayFrame(r);
                int screenHeight = container.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                // Gaps of 100 px or less, such as a navigation bar, count as no keyboard and reset
                // the scroll.
                if (keypadHeight > 100) {
                    int[] location = new int[2];
                    targetView.getLocationInWindow(location);

                    int offset = location[1] + targetView.getHeight() - r.bottom;

                    container.scrollTo(0, offset);

                } else {
                    container.scrollTo(0, 0);
                }
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Binds the views and wires their clicks, builds the floating progress label, starts the first
     * detail request, attaches the keyboard handling and the amount watcher, and starts the
     * 10-second poll. It needs rootView, context and mainActivity, so onCreateView must set them
     * first.
     */
    private void initViews() {
        remindAllLayout = (RelativeLayout) rootView.findViewById(R.id.remind_all_lay);
        remindBtcNum = (TextView) rootView.findViewById(R.id.remind_btc_num);
        remindCnyNum = (TextView) rootView.findViewById(R.id.remind_cny_num);
        remindBtcPrice = (TextView) rootView.findViewById(R.id.remind_btc_price);
        remindTotalBtc = (TextView) rootView.findViewById(R.id.remind_total_btc);
        closeRemindLayout = (RelativeLayout) rootView.findViewById(R.id.close_ico_remind);
        surplusTimeText = (TextView) rootView.findViewById(R.id.surplus_time);
        icoingLayout = (LinearLayout) rootView.findViewById(R.id.ico_ing);
        readyLayout = (LinearLayout) rootView.findViewById(R.id.ico_remind_ready);
        numRemindLayout = (LinearLayout) rootView.findViewById(R.id.ico_num_remind_lay);
        btcNumRemind = (TextView) rootView.findViewById(R.id.ico_btcnum_remind);
        canExchangeText = (TextView) rootView.findViewById(R.id.text_can_gext_xqg);
        commitLayout = (LinearLayout) rootView.findViewById(R.id.commit_lay);

        commitLayout = (LinearLayout) rootView.findViewById(R.id.commit_lay);
        totalAmountText = (TextView) rootView.findViewById(R.id.ico_total_amount);
        moveLayout = (TextMoveLayout) rootView.findViewById(R.id.move_layout);
        btcInput = (EditText) rootView.findViewById(R.id.input_btc_num);
        currentIcoNum = (TextView) rootView.findViewById(R.id.current_ico_num);
        icoProgress = (ProgressBar) rootView.findViewById(R.id.ico_pro);
        supportCountText = (TextView) rootView.findViewById(R.id.icon_zcrs);
        syTimeText = (TextView) rootView.findViewById(R.id.text_ico_sytime);

        commentLayout = (LinearLayout) rootView.findViewById(R.id.lay_ico_comment);
        teamLayout = (LinearLayout) rootView.findViewById(R.id.lay_ico_team);
        ruleLayout = (LinearLayout) rootView.findViewById(R.id.lay_ico_rule);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.lay_ico_record);
        containerLayout = (LinearLayout)rootView.findViewById(R.id.ico_container_lay);

        applyButton = (Button) rootView.findViewById(R.id.btn_apply);

        commentLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        btcNumRemind.setOnClickListener(this);
        containerLayout.setOnClickListener(this);

        closeRemindLayout.setOnClickListener(this);
        currentIcoNum.setFocusable(true);
        currentIcoNum.setFocusableInTouchMode(true);

        // The models are created here before any request is queued, because the response listeners
        // write into them.
        screenWidth = DensityUtils.getScreenWidth(context);
        payModel = new IcoPayModel();
        msgModel = new IcoMsgModel();

        // The label is created in code and added to moveLayout so that setProgressRatio can
        // position it with absolute layout() calls over the progress bar.
        progressLabel = new TextView(context);
        progressLabel.setTextColor(context.getResources().getColor(R.color.white));
        progressLabel.setTextSize(10);
        progressLabel.setPadding(0, 12, 0, 0);
        progressLabel.setGravity(Gravity.CENTER);
        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        layoutParams = new ViewGroup.LayoutParams(screenWidth,80);

        moveLayout.addView(progressLabel, layoutParams);
        progressLabel.setText("0.0%");

        // The first decode reads only the bounds; the second sets the sample size to 1 and decodes
        // again, and the resulting outWidth and outHeight give the icon size used to centre the
        // label.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ico_pro_diolag, op);
        op.inSampleSize = 1;
        op.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ico_pro_diolag, op);
        iconWidth = op.outWidth;
        iconHeight = op.outHeight;

        // The real bar width is known only after layout, so this one-shot listener records it and
        // then removes itself.
        icoProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                icoProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                progressWidth = icoProgress.getWidth();
            }
        });

        // Until that listener fires, progressWidth is still 0, so it is estimated as the screen
        // width minus 25 dp on each side, the same inset that setProgressRatio adds.
        if(progressWidth==0){
            progressWidth = screenWidth-DensityUtils.dpToPx(context,25)*2;
        }

        progressLabel.setGravity(Gravity.CENTER);
        progressLabel.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_ico_pro_diolag));
        // Places the label at ratio 0, with its centre on the 25 dp left inset; this matches
        // setProgressRatio(0).
        progressLabel.layout(progressWidth * 0+DensityUtils.dpToPx(context,25)-iconWidth / 2, 5, progressWidth * 0+iconWidth / 2+DensityUtils.dpToPx(context,25), iconHeight + 5);
        BaseApplication.getRequestQueue().add(loadIcoDetail());

        adjustForKeyboard(commitLayout, applyButton);
        btcInput.addTextChangedListener(amountWatcher);

        // poll the ico status every 10 seconds
        pollHandler = new Handler();
        pollHandler.postDelayed(new Runnable() {
            void pollStatus(){
                refreshStatus();
            }
            @Override
            public void run() {
                if(MainActivity.instance.getCurrentPage() ==2
                        && polling){
                    pollStatus();
                }
                pollHandler.postDelayed(this,10 * 1000);
            }
        }, 10 * 1000);

        // Limits typed input to 4 decimal places; the amountWatcher below also trims longer text.
        NumberUtil.setDecimalFilter(4, btcInput);

        // Hides the keyboard on any touch-down in the container; returning false lets the touch
        // continue to the normal click handling.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets context and mainActivity and creates the presenter before initViews, which depends
        // on all three. The cast assumes the host activity is a MainActivity.
        rootView = inflater.inflate(R.layout.fragment_ico, null);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        tradeController = new TradePresenter(this,context);
        initViews();
        // Asks the window to resize for the keyboard; adjustForKeyboard then scrolls the commit
        // area within the resized window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    /**
     * Re-runs the keyboard adjustment on each change and keeps at most four digits after the
     * decimal point.
     */
    TextWatcher amountWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adjustForKeyboard(commitLayout, applyButton);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Deletes the fifth digit after the dot. Example: "1.23456" has its dot at 1 and 7 - 1 - 1
        // = 5 digits after it, so index 6 is removed, giving "1.2345". Editing the Editable calls
        // the watcher again, so longer pasted text is trimmed one digit per pass. Text with no
        // dot, or with the dot first, returns early and is not trimmed.
        public void afterTextChanged(Editable s) {
            String sb = s.toString();
            int posDot = sb.indexOf(".");
            if (posDot <= 0) return;
            if (sb.length() - posDot - 1 > 4) {
                s.delete(posDot + 5, posDot + 6);
            }
        }
    };

    /**
     * Runs on the main thread and turns parsed responses into UI updates. what 0 is the campaign
     * detail, 1 is the purchase result and 2 is the price quote; each bundle carries the server
     * "code" and, where given, "msg".
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case 0://获取ico详情
                    bundle = msg.getData();

                    // Every branch sets the heading, which panel is visible, applyEnabled, the
                    // input focus and the button look and text. States 2 and 4 enable buying; 1
                    // shows the start date instead of the hours left; 3 and any other value
                    // disable buying and set icoOver.
                    if (bundle.getInt("code") == 200) {
                        if(msgModel.getFstate()==1) {//正在预约
                            surplusTimeText.setText(context.getResources().getString(R.string.text_ico_starttime));
                            icoingLayout.setVisibility(View.GONE);
                            readyLayout.setVisibility(View.VISIBLE);
                            applyEnabled = false;
                            btcInput.setFocusable(false);
                            btcInput.setFocusableInTouchMode(false);
                            applyButton.setBackground(context.getResources().getDrawable(R.drawable.selector_button_no_click));
                            applyButton.setText(context.getResources().getString(R.string.text_ico_ready_text));
                            syTimeText.setText(DateUtil.parseToYmd(msgModel.getStarttime()));
                        } else if(msgModel.getFstate()==2){//正在支持
                            surplusTimeText.setText(context.getResources().getString(R.string.text_sy_time));
                            icoingLayout.setVisibility(View.VISIBLE);
                            readyLayout.setVisibility(View.GONE);
                            applyEnabled = true;
                            applyButton.setBackground(context.getResources().getDrawable(R.drawable.selector_button_normal));
                            btcInput.setFocusable(true);
                            btcInput.setFocusableInTouchMode(true);
                            currentIcoNum.setFocusable(true);
                            currentIcoNum.setFocusableInTouchMode(true);
                            applyButton.setText(context.getResources().getString(R.string.text_ico_zc));
                            syTimeText.setText(msgModel.getFlefthour()+"");
                        } else if(msgModel.getFstate()==3){
                            surplusTimeText.setText(context.getResources().getString(R.string.text_sy_time));
                            icoingLayout.setVisibility(View.VISIBLE);
                            readyLayout.setVisibility(View.GONE);

                            applyEnabled = false;
                            applyButton.setBackground(context.getResources().getDrawable(R.drawable.selector_button_no_click));
                            btcInput.setFocusable(false);
                            btcInput.setFocusableInTouchMode(false);
                            applyButton.setText(context.getResources().getString(R.string.text_ico_over));
                            syTimeText.setText(msgModel.getFlefthour()+"");
                            icoOver=true;
                        } else if(msgModel.getFstate() == 4) {
                            surplusTimeText.setText(context.getResources().getString(R.string.text_sy_time));
                            icoingLayout.setVisibility(View.VISIBLE);
                            readyLayout.setVisibility(View.GONE);
                            applyEnabled = true;
                            applyButton.setBackground(context.getResources().getDrawable(R.drawable.selector_button_normal));
                            btcInput.setFocusable(true);
                            btcInput.setFocusableInTouchMode(true);
                            currentIcoNum.setFocusable(true);
                            currentIcoNum.setFocusableInTouchMode(true);
                            applyButton.setText(context.getResources().getString(R.string.text_ico_zc));
                            syTimeText.setText(msgModel.getFlefthour()+"");
                        } else {
                            surplusTimeText.setText(context.getResources().getString(R.string.text_sy_time));
                            icoingLayout.setVisibility(View.VISIBLE);
                            readyLayout.setVisibility(View.GONE);
                            applyEnabled = false;
                            applyButton.setBackground(context.getResources().getDrawable(R.drawable.selector_button_no_click));
                            btcInput.setFocusable(false);
                            btcInput.setFocusableInTouchMode(false);
                            applyButton.setText(context.getResources().getString(R.string.text_ico_over));
                            syTimeText.setText(msgModel.getFlefthour()+"");
                            icoOver=true;
                        }
                        supportCountText.setText(msgModel.getFsupport() + "");
                        totalAmountText.setText(msgModel.getFamount() + " BTC");
                        // The bar works in whole units: famount is the max and ficonum is
                        // truncated to int. Example: ficonum 12.9 shows as progress 12, while the
                        // text shows 12.9000.
                        icoProgress.setMax(msgModel.getFamount());
                        icoProgress.setProgress((int)msgModel.getFiconum());
                        // fprocess is a percentage, so 37.5 becomes a ratio of 0.375 for the label
                        // position.
                        setProgressRatio((float) msgModel.getProgress() / 100);
                        currentIcoNum.setText(""+String.format("%.4f", (msgModel.getFiconum())));
                        progressLabel.setText(String.format("%.2f", (msgModel.getProgress()))+"%");
                        return;
                    }else if(bundle.getInt("code") == 402||bundle.getInt("code") == 401){
                        return;
                    }
                    ToastUtil.show(context, bundle.getString("msg"));
                    break;
                case 1://参与ico
                    bundle = msg.getData();
                    // On success the campaign detail is reloaded so the totals include the new
                    // purchase. There is no return here, so the server message is also toasted.
                    if(bundle.getInt("code") == 200) {
                        BaseApplication.getRequestQueue().add(loadIcoDetail());
                    } else if(bundle.getInt("code") == 401 || bundle.getInt("code") == 402){
                        return;
                    }
                    ToastUtil.show(context, bundle.getString("msg"));
                    break;
                case 2:
                    bundle = msg.getData();
                    if(bundle.getInt("code") == 200) {
                        // Shows the quoted price, coin, cny and gain values; on confirm the typed
                        // text is sent as the trade password with the amount saved in lastAmount.
                        DialogHelper.showCommitIcoDialog(context,payModel.isHaveCny(),""+payModel.getPrice(),""+payModel.getCoin(),"" + payModel.getCny(),""+payModel.getGain(),1, new TextInputCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                            }

                            @Override
                            public void onConfirm(String text) {
                                super.onConfirm(text);
                                // A blank password keeps the dialog flow from sending anything and
                                // only shows a prompt.
                                if (StringUtil.isBlank(text)) {
                                    ToastUtil.show(context, getResources().getString(R.string.text_please_input_pass));
                                    return;
                                } else if (payModel != null) {
                                    JsonObjectRequest request = buildBuyRequest(lastAmount, text, payModel);
                                    BaseApplication.getRequestQueue().add(request);
                                }
                                currentIcoNum.setFocusable(true);
                                currentIcoNum.setFocusableInTouchMode(true);
                            }
                        });
                    } else if(bundle.getInt("code")==401||bundle.getInt("code") == 402){
                        // Codes 401 and 402 clear the session and open login with request code
                        // 10005 before the user can continue buying.
                        UserSession.getInstance().reset();
                        ToastUtil.show(context, context.getResources().getText(R.string.exit_tip) + "");
                        lastIntent = new Intent(context,LoginActivity.class);
                        startActivityForResult(lastIntent, 10005);
                        return;
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
            }
        }
    };

    /**
     * Builds the final purchase POST. The amount is the caller's value and the price, coin, cny,
     * gain, nonceStr and icosign come from the quote in icopayModel. The TreeMap keeps the keys
     * sorted, and SignUtils signs them with the session token and user id using MD5. The same map
     * is sent as the body in query-string form, and the reply goes to the handler as message 1.
     */
    public JsonObjectRequest buildBuyRequest(String amount, String mTradePwdEditext, IcoPayModel icopayModel){
        params = new TreeMap<String, String>();
        params.put("ficoid", ""+msgModel.getFid());
        params.put("amount", amount);
        params.put("price", ""+icopayModel.getPrice());
        params.put("coin", ""+icopayModel.getCoin());
        params.put("cny", ""+icopayModel.getCny());
        params.put("gain", ""+icopayModel.getGain());
        params.put("nonceStr", icopayModel.getNonceStr());
        params.put("icosign", icopayModel.getIcosign());
        params.put("tradepwd", mTradePwdEditext);

        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl("/app/v1/crowdfunding.shtml");
        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, NumberUtil.buildQueryString(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message message = responseHandler.obtainMessage();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", response.getInt("code"));
                            // Both branches read "msg", so the message is taken the same way on
                            // success and on failure.
                            String msg = response.getInt("code") == 200 ? response.getString("msg"):response.getString("msg");
                            bundle.putString("msg", msg);
                            message.setData(bundle);
                            responseHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing key or a non-JSON reply lands here and shows a network
                            // error instead of reaching the handler.
                            ErrorMessages.showNetworkError(context, null, 31);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(responseHandler, error);
            }
        }
        );
        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    /**
     * Moves the label horizontally so its centre sits at ratio × progressWidth plus the 25 dp
     * inset, 5 px from the top. Ratios above 1 are clamped. Example: width 1000 and ratio 0.375
     * centre it 375 px in from the inset.
     */
    public void setProgressRatio(float ratio) {
        if(ratio > 1) {
            ratio = 1;
        }
        progressLabel.layout((int) (progressWidth * ratio)+DensityUtils.dpToPx(context,25)-iconWidth / 2, 5, (int) (progressWidth * ratio)+iconWidth / 2+DensityUtils.dpToPx(context,25), iconHeight + 5);
    }

    @Override
    public void onSuccess(Bundle bundle) {

        bundle.getInt("type");

        TradeCoinInfo coinHelpInfo = tradeController.getCoinInfo();
        BalanceInfo walletInfo = tradeController.getWalletInfo();

        Double coinValue = coinHelpInfo.getLast();
        double balance = walletInfo.getTotal() + walletInfo.getAvailable() / coinValue;

        // The input is overwritten only when it is blank or still equals the last suggested value,
        // so an amount the user typed survives refreshes. A balance of 0.01 or less, after
        // two-decimal rounding, clears the input.
        if (NumberUtil.toTwoDecimals(balance) > 0.01) {
            if (btcInput.getText().toString().equals(btcNumRemind.getText().toString()) ||
                    StringUtil.isBlank(btcInput.getText().toString())) {
                btcInput.setText(NumberUtil.roundFourDecimals(balance) + "");
            }
        } else {
            btcInput.setText("");
        }
        resumed = false;
        btcNumRemind.setText(""+String.format("%.4f", NumberUtil.roundFourDecimals(balance)));
        remindTotalBtc.setText(NumberUtil.roundFourDecimals(balance)+"");
        remindBtcNum.setText(context.getResources().getString(R.string.text_ico_btc_ye)+walletInfo.getTotal());
        remindCnyNum.setText(context.getResources().getString(R.string.text_ico_cny_ye)+walletInfo.getAvailable());
        remindBtcPrice.setText(context.getResources().getString(R.string.text_ico_btc_price)+coinValue);

        // Passes the same four values to MainActivity so that its reminder view, opened from the
        // balance text tap, shows matching numbers.
        mainActivity.updateRemindInfo(walletInfo.getTotal()+"",walletInfo.getAvailable()+"",coinValue+"",NumberUtil.roundFourDecimals(balance)+"");
    }

    @Override
    public void onError(VolleyError error) {
        polling = false;
    }

    @Override
    public void onAuthError(Bundle bundle) {

    }

    @Override
    public void onWarning(Bundle bundle) {

    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Asks the server for a signed quote for the amount. Here the sorted params are signed and
     * placed in the URL query, while the POST has no body. On code 200 the data object fills
     * payModel before message 2 is sent, so the dialog always reads the values from this reply.
     */
    public JsonObjectRequest buildPayRequest(String amount) {

        params = new TreeMap<String, String>();
        params.put("amount", amount);
        params.put("ficoid", msgModel.getFid() + "");

        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/icopay.shtml?%s",
                NumberUtil.buildQueryString(params)));
        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message message = responseHandler.obtainMessage();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", response.getInt("code"));
                            String msg;
                            if(response.getInt("code")==200){
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                payModel.setPrice(jsonObject.getDouble("price"));
                                payModel.setCoin(jsonObject.getDouble("coin"));
                                payModel.setCny(jsonObject.getDouble("cny"));
                                payModel.setGain(jsonObject.getInt("gain"));
                                payModel.setIcosign(jsonObject.getString("icosign"));
                                payModel.setNonceStr(jsonObject.getString("nonceStr"));
                                // If any of these keys is missing, getX throws, the catch shows a
                                // network error, and no message reaches the handler.
                                payModel.setHaveCny(jsonObject.getBoolean("haveCny"));
                                msg = response.getString("msg");
                            } else {
                                msg = response.getString("msg");
                            }
                            bundle.putString("msg", msg);
                            message.setData(bundle);
                            responseHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorMessages.showNetworkError(context, null, 31);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(responseHandler, error);
            }
        }
        );
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;

    }

    /**
     * Called by the poll loop. It always reloads the campaign detail; for a logged-in user it also
     * reloads the wallet and coin price, which come back through onSuccess. The null check lets
     * the call return safely before initViews has bound the layout.
     */
    public void refreshStatus(){
        boolean isPause = resumed;
        BaseApplication.getRequestQueue().add(loadIcoDetail());
        if(UserSession.getInstance().getRecord().isLogin()) {
            tradeController.loadWallet(4);
            tradeController.loadCoinInfo(4);
            if(numRemindLayout==null) {
                return;
            }
            numRemindLayout.setVisibility(View.VISIBLE);
        } else {
            if(numRemindLayout==null) {
                return;
            }
            numRemindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the campaign detail. The params map is empty, and the URL is built from its query
     * string. On code 200 every field is copied into msgModel before message 0 is posted, because
     * the handler renders from msgModel and not from the bundle.
     */
    public JsonObjectRequest loadIcoDetail() {
        params = new TreeMap<String, String>();
        SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/icodetail.shtml?%s",
                NumberUtil.buildQueryString(params)));
        request = new JsonObjectRequest(Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message message = responseHandler.obtainMessage();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", response.getInt("code"));
                            if(response.getInt("code")==200){
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                msgModel.setFid(jsonObject.getInt("fid"));
                                msgModel.setFamount(jsonObject.getInt("famount"));
                                msgModel.setFiconum(jsonObject.getDouble("ficonum"));
                                msgModel.setFsupport(jsonObject.getInt("fsupport"));
                                msgModel.setFlefthour(jsonObject.getString("flefthour"));
                                msgModel.setProgress(jsonObject.getDouble("fprocess"));
                                msgModel.setFstate_s(jsonObject.getString("fstate_s"));
                                msgModel.setFstate(jsonObject.getInt("fstate"));
                                msgModel.setOvertime(jsonObject.getLong("flefttime"));
                                msgModel.setStarttime(jsonObject.getString("fstartime"));

                                // Also stores the campaign id in the IcoMsgModel singleton, so
                                // code outside this fragment can read it.
                                IcoMsgModel.getInstance().setIcoid(jsonObject.getInt("fid"));
                            } else {
                                bundle.putString("msg", response.getString("msg"));
                            }
                            message.setData(bundle);
                            responseHandler.sendMessage(message);
                        } catch (Exception e) {
                            // A parse failure here is only logged, so no message is sent and the
                            // screen keeps its last state.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(responseHandler, error);
            }
        }
        );

        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        switch (v.getId()){
            case R.id.ico_container:
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                break;
            case R.id.ico_container_lay:
                mainActivity.setKeybordInvis(v);
                break;
            case R.id.lay_ico_comment:
                lastIntent = new Intent(context, WebViewActivity.class);
                lastIntent.putExtra("url",ServerConfig.icoInfoUrl1);
                lastIntent.putExtra("title",context.getResources().getString(R.string.text_ico_comment));
                startActivity(lastIntent);
                break;
            case R.id.lay_ico_team:
                lastIntent = new Intent(context, WebViewActivity.class);
                lastIntent.putExtra("url",ServerConfig.icoInfoUrl2);
                lastIntent.putExtra("title",context.getResources().getString(R.string.text_ico_team));
                startActivity(lastIntent);
                break;
            case R.id.lay_ico_rule:
                lastIntent = new Intent(context, WebViewActivity.class);
                lastIntent.putExtra("url",ServerConfig.icoInfoUrl3);
                lastIntent.putExtra("title",context.getResources().getString(R.string.text_ico_rules));
                startActivity(lastIntent);
                break;
            case R.id.lay_ico_record:
                if(UserSession.getInstance().getRecord().isLogin()) {
                    lastIntent = new Intent(context, ICOAllRecordActivity.class);
                } else {
                    lastIntent = new Intent(context, LoginActivity.class);
                }
                startActivity(lastIntent);
                break;
            case R.id.btn_apply:
                // While buying is disabled, taps do nothing, except for an "over" toast once
                // icoOver is set.
                if(!applyEnabled) {
                    if(icoOver) {
                        ToastUtil.show(context, context.getResources().getString(R.string.text_ico_over_toast));
                    }
                    return;
                }
                String amountString = btcInput.getText().toString();
                lastAmount = amountString;
                // Checks are done in order: logged in, not blank, numeric, at least 0.1; only then
                // is a quote requested. Example: "0.05" fails the last check and only shows a
                // toast.
                if(UserSession.getInstance().getRecord().isLogin()) {
                    if (!StringUtil.isBlank(amountString)) {
                        if (!NumberUtil.isNumber(amountString)) {
                            ToastUtil.show(context, context.getResources().getString(R.string.text_icon_input_num));
                            return;
                        }
                        if (Double.valueOf(amountString) < 0.1) {
                            ToastUtil.show(context, "支持的数量必须大于0.1");
                            return;
                        }
                        JsonObjectRequest request = buildPayRequest(amountString);
                        BaseApplication.getRequestQueue().add(request);
                    } else {
                        ToastUtil.show(context, context.getResources().getString(R.string.text_icon_input_num));
                    }
                } else {
                    lastIntent = new Intent(context,LoginActivity.class);
                    startActivity(lastIntent);
                }
                break;
            case R.id.ico_btcnum_remind:
                mainActivity.showRemind();
                break;
            case R.id.close_ico_remind:
                // The layout is set to GONE before the exit animation starts.
                remindAllLayout.setVisibility(View.GONE);
                remindAllLayout.startAnimation(AnimationUtils.loadAnimation(context,R.anim.ico_remind_animation_out));
                break;
        }
    }

    @Override
    public void onResume() {
        if(tradeController==null) {
            tradeController = new TradePresenter(this,context);
        }
        resumed = true;
        polling = true;
        remindAllLayout.setVisibility(View.GONE);
        currentIcoNum.setFocusable(true);
        currentIcoNum.setFocusableInTouchMode(true);
        if(UserSession.getInstance().getRecord().isLogin()) {
            tradeController.loadWallet(4);
            tradeController.loadCoinInfo(4);
            numRemindLayout.setVisibility(View.VISIBLE);
        } else {
            numRemindLayout.setVisibility(View.GONE);
            btcInput.setText("");
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
