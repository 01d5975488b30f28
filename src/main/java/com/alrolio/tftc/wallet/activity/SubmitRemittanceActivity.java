/*
 * Collects payee details for one remittance operation and posts them as a signed request. onCreate
 * sets the context and the progress toast. initViews then fits the form to the card type from the
 * intent and prefills it from the session record, and initListeners wires the submit button. A
 * valid click queues the request from buildRemittanceRequest, whose listener passes the reply to
 * handler as what 0. Handler then opens the recharge records, sends the user to log in, or shows
 * the error.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SubmitRemittanceActivity extends BaseActivity {

	private EditText bankEdit;
	private LinearLayout containerLayout;
	private TextView  bankTypeText;
	private TextView accountNameText;
	private EditText bankNumberEdit;
	private EditText userNameEdit;
	private EditText phoneEdit;
	private Button commitButton;
	private net.steamcrafted.loadtoast.LoadToast loadToast;
	private String requestUrl;
	private JsonObjectRequest request;
	private View bankLine;
    /**
     * Starts at 0, which equals TYPE_BANK, and initViews overwrites it from the EXTRA_CARD_TYPE
     * extra, again defaulting to 0, so a missing extra shows the bank form.
     */
    private int cardType=0;
    
    /**
     * Read from the intent under RemittanceActivity.TRADE_ID_EXTRA and sent as the operationid
     * parameter; null when the extra is absent.
     */
    private String operationId;

    private Context context;
    public  int TYPE_BANK=0;
    public int TYPE_ALIPAY=1;
    public String EXTRA_CARD_TYPE="CARD_TYPE";
    public String EXTRA_CARD_MSG="CARD_MSG";
    private LinearLayout bankTypeLayout;
    private String bankTypeHint;
    private Intent intent;
    /**
     * Binds the views, limits the account and phone fields to number input, and swaps labels and
     * hints between the bank form and the other card type.
     */
    private void initViews() {
    	bankLine = findViewById(R.id.line_bank);
    	bankTypeLayout = (LinearLayout) findViewById(R.id.bank_type_lay);
        containerLayout = (LinearLayout) findViewById(R.id.layout_container);
        bankEdit = (EditText) findViewById(R.id.bank);
        bankNumberEdit = (EditText) findViewById(R.id.bank_number);
        bankNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        commitButton = (Button) findViewById(R.id.commit);
        bankTypeText = (TextView) findViewById(R.id.bank_type);
        accountNameText = (TextView) findViewById(R.id.acount_name);
        bankTypeHint=this.context.getResources().getString(R.string.text_msgbank_type);
        this.setTitle(getResources().getString(R.string.text_sumbit_tomoneymsg));
        cardType = getIntent().getIntExtra(EXTRA_CARD_TYPE, 0);
        operationId = getIntent().getStringExtra(RemittanceActivity.TRADE_ID_EXTRA);
        if(cardType==TYPE_BANK)
        {
        	bankTypeLayout.setVisibility(View.VISIBLE);
        	bankLine.setVisibility(View.VISIBLE);
            bankEdit.setHint(this.getResources().getString(R.string.text_hint_ts));
            bankTypeText.setText(this.getResources().getString(R.string.text_bank_name));
            bankTypeHint = this.getResources().getString(R.string.text_msgbank_type);
            bankNumberEdit.setHint(this.getResources().getString(R.string.text_msgbank_num));
            accountNameText.setText(this.getResources().getString(R.string.text_bank_owner));
            userNameEdit.setHint(this.getResources().getString(R.string.text_bank_username));
        }
        else
        {
        	// For the non-bank type the bank row is hidden and the bank field is prefilled with
        	// the text_zfb string, so the non-empty bank check on submit passes without typing.
        	bankTypeLayout.setVisibility(View.GONE);
        	bankLine.setVisibility(View.GONE);
         bankTypeHint=this.getResources().getString(R.string.text_zfb);
         bankEdit.setText(this.getResources().getString(R.string.text_zfb));
         bankEdit.setHint(this.getResources().getString(R.string.text_zfb));
         bankTypeText.setText(this.getResources().getString(R.string.text_tomoney_num));
         bankNumberEdit.setHint(this.getResources().getString(R.string.text_insert_zfb));
         accountNameText.setText(this.getResources().getString(R.string.text_name));
         userNameEdit.setHint(this.getResources().getString(R.string.text_name));
         bankNumberEdit.setFocusable(true);  
         bankNumberEdit.setFocusableInTouchMode(true);
        }

        // The session record prefills two fields: its owner goes into phoneEdit and its
        // description into userNameEdit, and a null, empty or literal "null" value leaves the
        // field blank.
        AccountRecord accountRecord = UserSession.getInstance().getRecord();
        
        String bankName = accountRecord.getDesc();
        String ownerName = accountRecord.getOwner();
        if (ownerName != null && !"".equals(ownerName) && !"null".equals(ownerName)) {
        	this.phoneEdit.setText(ownerName);
        } else {
        	this.phoneEdit.setText("");
        }
        if (bankName != null && !"".equals(bankName) && !"null".equals(bankName)) {
        	this.userNameEdit.setText(""+bankName);
        } else {
        	this.userNameEdit.setText("");
        }
    }
    
    
    /**
     * Call after initViews, because both listeners use views it looks up.
     */
    private void initListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String bankName = bankEdit.getText().toString();
                String cardNumber = bankNumberEdit.getText().toString();
                String ownerName = userNameEdit.getText().toString();
                String ownerPhone = phoneEdit.getText().toString();
                // Checks run in the order bank, account, payee, phone, and the first empty one
                // shows its own toast and stops the click, so at most one toast appears per tap.
                if ("".equals(bankName) || bankName == null) {
                    ToastUtil.show(context, getResources().getString(R.string.text_out_bank));
                    return;
                }
                if ("".equals(cardNumber) || cardNumber == null) {
                	// The empty-account prompt depends on the card type: the bank-number text for
                	// TYPE_BANK, the other prompt for any other value.
                	if(cardType==TYPE_BANK)
                	 ToastUtil.show(context, getResources().getString(R.string.text_insert_out_bank));
                	else
                	 ToastUtil.show(context, getResources().getString(R.string.text_insert_zfbs));
                    return;
                }
                if ("".equals(ownerName) || ownerName == null) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_username));
                    return;
                }
                if ("".equals(ownerPhone) || ownerPhone == null) {
                    ToastUtil.show(context, getResources().getString(R.string.text_insert_phone));
                    return;
                }
                // The request is queued before the progress toast shows, and handler later ends
                // the toast in a success or error state.
                BaseApplication.getRequestQueue().add(buildRemittanceRequest(bankName, cardNumber, ownerName, ownerPhone,cardType,operationId));
                // show the upload progress toast
              loadToast.show();
            }
        });

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘
            }
        });
    }
    /**
     * A TreeMap keeps the keys sorted, giving the signature and the query string the same fixed
     * key order on every call.
     */
    private SortedMap<String, String> params;
    /**
     * Builds the POST to finishRecharge. The five values are passed through NumberUtil.identity
     * and signed with the session token and user id. Bank, account and payee are then swapped for
     * their UTF-8 URL-encoded forms in the query. The signature and token go into
     * SignedJsonObjectRequest, and both listeners report back through handler.
     */
    public JsonObjectRequest buildRemittanceRequest(String bankName,String cardNumber,String ownerName,String ownerPhone,int cardType,String operationid) {
        params = new TreeMap<String, String>();
        params.put("bank", NumberUtil.identity(bankName));
        params.put("account", NumberUtil.identity(cardNumber));
        params.put("payee", NumberUtil.identity(ownerName));
        params.put("phone", NumberUtil.identity(ownerPhone));
        params.put("operationid", NumberUtil.identity(operationid));
        String clientSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        // the signature is built from the raw values; the URL carries bank, account and payee encoded
        params.remove("bank");
        params.remove("account");
        try {
            params.put("bank", URLEncoder.encode(bankName, "UTF-8"));
            params.put("account", URLEncoder.encode(cardNumber, "UTF-8"));
            params.put("payee", URLEncoder.encode(ownerName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, a bank name of "ABC Bank" goes into the query as ABC+Bank.
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/finishRecharge.shtml?%s",
                NumberUtil.buildQueryString(params)));
        request = new SignedJsonObjectRequest(clientSign,UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On code 200 the server msg is toasted here and left out of the bundle; for other
                // codes it goes into the bundle for handler to show. If code or msg is missing,
                // the exception is printed and handler gets no message for this reply.
                try {
                    Message m = handler.obtainMessage();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putInt("code", response.getInt("code"));
                    if (response.getInt("code") == 200) {
                        final String msg = response.getString("msg");
                        ToastUtil.show(context,msg );
                    } else  {
                        b.putString("msg", response.getString("msg"));
                    }
                    m.setData(b);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are handed to VolleyErrorHandler with handler, which treats any what
                // value other than 0 as a network error.
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }
    
    /**
     * Created on the activity's thread, so replies posted from the request listeners touch the
     * views from that thread.
     */
    private Handler handler = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				if (b.getInt("code") == 200) {
					// success state of the progress toast
					loadToast.success();
					// The one-second delay leaves the success state visible. It then opens
					// RechargeRecordActivity and finishes both RemittanceActivity.instance and
					// this screen, so back does not return to either.
					new Handler().postDelayed(new Runnable() {
						public void run() {	
							intent = new Intent(context,RechargeRecordActivity.class);
							startActivity(intent);
							RemittanceActivity.instance.finish();
							finish();
						}
					}, 1000);							
				} else if (b.getInt("code") == 401|| b.getInt("code") == 402) {
                  
                        // Codes 401 and 402 clear the session, toast the exit tip and open
                        // LoginActivity with request code 10005.
                        UserSession.getInstance().reset();
                        ToastUtil.show(context,
                                context.getResources().getText(R.string.exit_tip) + "");
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10004 + 1);
                    
                } else {	
                    // error state of the progress toast
                    loadToast.error();
					String msg1 = b.getString("msg");
					ToastUtil.show(context,msg1);
				}
				break;
			default:
                // Any other what value puts the toast in its error state and shows the network
                // error picked by that value.
                loadToast.error();
				ErrorMessages.showNetworkError(context, null, msg.what);
			}
		}

	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_rem);

        // context must be set before initViews, which reads this.context for its first string
        // lookup.
        this.context = this;
        loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        loadToast.setText(
        		getResources().getString(R.string.text_is_upload)); 
        loadToast.setBackgroundColor(getResources().getColor(R.color.tou_black));
        loadToast.setProgressColor(getResources().getColor(R.color.Main));
        loadToast.setTextColor(getResources().getColor(R.color.white));
        
        DisplayMetrics dm = new DisplayMetrics();        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The toast moves down a quarter of the screen height, for example 480 pixels on a display
        // 1920 pixels tall.
        final int heightPixels = dm.heightPixels;
        
        // vertical position of the progress toast
        loadToast.setTranslationY(heightPixels/4);
        // initViews must run before initListeners, because the click listeners use views and
        // fields that initViews finds.
        initViews();
        initListeners();
    }
}
