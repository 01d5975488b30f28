/*
 * Shows the signed-in user's asset summary and decides whether wallet-related screens may open.
 * onResume calls refresh, which re-reads the session record and picks the logged-in or logged-out
 * layout. On the logged-in path it asks the trade data source for the wallet and queues a signed
 * capital request, whose reply reaches the handler through ApiResponseHandler or
 * VolleyErrorHandler. The handler redraws the coin list or sends the user to login, while the
 * TradeListener callback onSuccess fills the total and available balances. onClick reads the level
 * fields that refresh and loadUserLevels keep current.
 */
package com.alrolio.tftc.newadd.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.charge.activity.BankListActivity;
import com.alrolio.tftc.hallcoin.trade.TradeDataSource;
import com.alrolio.tftc.hallcoin.trade.TradeListener;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.CoinAssetAdapter;
import com.alrolio.tftc.newadd.activity.HuoDongNewActivity;
import com.alrolio.tftc.newadd.activity.NewCoinAddressActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ListViewHelper;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 我的资产展示
 */
public class ProperFragment extends Fragment implements android.view.View.OnClickListener,TradeListener {

	private Context context;
	private Intent intent = null;
	/**
	 * Trade level copied from the session record; it stays 0 while no record has been read, and
	 * together with securityLevel 0 this blocks the three wallet buttons in onClick.
	 */
	private int authLevel;
    private ListView listView;
    private ScrollView loggedInScroll;
	private LinearLayout loggedOutLayout;
	private TextView totalText;
	private TextView availableText;
	private int securityLevel;
	/**
	 * Rebuilt for each capital request; the same map is both signed and turned into the query
	 * string, so the signature and the URL see identical contents.
	 */
	private SortedMap<String, String> params;
	private TradeDataSource capital;
	private View rootView;
	private AccountRecord userInfo;
	private CoinAssetAdapter adapter;

	/**
	 * Receives the results that the request callbacks post, and applies them to the views; it is
	 * bound to the looper of the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            
			// Message 19 carries a Bundle with an int "code" and, for codes other than 200, 401
			// and 402, a "msg" string that is shown as a toast.
			case 19:
				Bundle data = msg.getData();
				if (data.getInt("code") == 200) {
					adapter.notifyDataSetChanged();
					ListViewHelper.setListViewHeightBasedOnChildren(listView);
				}else if(data.getInt("code") == 401 || data.getInt("code") == 402){
					ToastUtil.show(context,getResources().getString(R.string.exit_tip));
					UserSession.getInstance().reset();
					intent = new Intent(context,LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				} else {
					ToastUtil.showWithDuration(context,data.getString("msg"), 0);
				}
				// Runs after every code branch, giving the total text view focus.
				totalText.setFocusable(true);
				totalText.setFocusableInTouchMode(true);
				break;
			default:
				// Assume this to be an error code
				ErrorMessages.showNetworkError(context, null, msg.what);
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_proper_new, null);
		context = getActivity();
		// Levels are read once when the view is built and read again on every refresh.
		loadUserLevels();
		return rootView;
	}

	/**
	 * Returns the request without queuing it; refresh adds it to the shared queue. The parameter
	 * map is empty, so the signature covers only the token, the user id and no extra fields.
	 * Success and failure both report through the given handler.
	 */
	public JsonObjectRequest buildCapitalRequest(final Handler handler) {
		params = new TreeMap<String, String>();
		String signParam = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
		ServerConfig.getInstance();
		String url = ServerConfig.getApiUrl(String.format("/app/v1/getUserCapital.shtml?%s", NumberUtil.buildQueryString(params)));

		com.android.volley.toolbox.SignedJsonObjectRequest request = new com.android.volley.toolbox.SignedJsonObjectRequest(signParam,
				UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject responseData) {
				ApiResponseHandler.handleWalletJson(handler, responseData);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				VolleyErrorHandler.dispatchVolleyError(handler, error);
			}
		});
		// Replaces the default timeout and retry policy for this request only.
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}
	@Override
	public void onSuccess(Bundle bundle) {
		// Both figures use four decimals and available is total minus frozen; for example total
		// 10.5 and frozen 2.25 show "10.5000" and "8.2500".
		totalText.setText("" + String.format("%.4f", capital.getWalletInfo().getTotal()));
		availableText.setText(""+ String.format("%.4f",capital.getWalletInfo().getTotal()-capital.getWalletInfo().getFrozen()));

	}

	@Override
	public void onWarning(Bundle bundle) {

	}

	@Override
	public void onAuthError(Bundle bundle) {

	}

	@Override
	public void onError(VolleyError error) {

	}



	//加载用户的交易等级和安全等级
	private void loadUserLevels() {
		AccountRecord record = UserSession.getInstance().getRecord();
		// With no record the level fields keep their previous values.
		if (record != null) {
			authLevel = record.getLevel();
			securityLevel = record.getStage();
		}


	}

	/**
	 * Request code for the login screen opened after a 401 or 402 reply.
	 */
	final static  int REQUEST_CODE_LOGIN = 10005;// 跳转登陆界面的requestcode
	
	/**
	 * Re-reads the session record and switches layouts; called from onResume, so it runs again
	 * when the user comes back from login.
	 */
	public void refresh(){
		userInfo = UserSession.getInstance().getRecord();
		if (userInfo != null) {
			authLevel = userInfo.getLevel();
			securityLevel = userInfo.getStage();
		}
		// The logged-out layout is chosen when the data source is missing, no record exists, or
		// the record is not checked; each view is null-checked on this path.
		if (capital == null || userInfo == null || !UserSession.getInstance().getRecord().isChecked()) {
			if (loggedInScroll != null) {
				loggedInScroll.setVisibility(View.GONE);
			}
			if (loggedOutLayout != null) {
				loggedOutLayout.setVisibility(View.VISIBLE);
			}


		} else {
			// The wallet load, the layout switch and the queued capital request run in this order
			// on every refresh.
			capital.loadWallet(1);
			loggedInScroll.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.GONE);
			BaseApplication.getRequestQueue().add(buildCapitalRequest(handler));
		}
	}

	
	@Override
	public void onClick(View v) {

	// Rapid repeated taps are dropped before any button is handled.
	if(ClickUtil.isRapidClick()){
		return;
	}

		switch (v.getId()) {
			// 跳转银行卡页面
			case R.id.bank_manage:
				// When both levels are 0 a safety reminder is shown; otherwise only account type 1
				// opens the bank list and any other type gets the real-name prompt. The activity
				// and wallet address buttons follow the same rule.
				if (authLevel == 0 && securityLevel == 0) {
					ToastUtil.show(context,this.context.getResources().getString(R.string.text_user_safe_remind));
				} else			 {
					if(UserSession.getInstance().getRecord().getType() == 1){
                        intent =new Intent(this.context,BankListActivity.class);
						intent.putExtra("type",1);
                        startActivity(intent);
					}else{
						ToastUtil.show(context,this.context.getResources().getString(R.string.text_real_name_rz));

					}
				}


				break;
			// 跳转登录页面
			case R.id.btn_go_login:
	
				// Login is opened plainly here, not for a result.
				intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.to_activite:
				if (authLevel == 0 && securityLevel == 0) {
					ToastUtil.show(context,this.context.getResources().getString(R.string.text_user_safe_remind));
				} else {
					if(UserSession.getInstance().getRecord().getType()  == 1){
						intent = new Intent(context,HuoDongNewActivity.class);
						startActivity(intent);
					}else{
						ToastUtil.show(context,this.context.getResources().getString(R.string.text_real_name_rz));

					}


				}
				break;


			case R.id.wallet_address:
				if (authLevel == 0 && securityLevel == 0) {
					ToastUtil.show(context,this.context.getResources().getString(R.string.text_user_safe_remind));
				} else{
					if(UserSession.getInstance().getRecord().getType()  ==1 ){
						intent = new Intent(context,NewCoinAddressActivity.class);
						startActivity(intent);
					}else
					{
						ToastUtil.show(context,this.context.getResources().getString(R.string.text_real_name_rz));
					}

				}

				break;
		 default:
			 break;

		}

	}

	@Override
	public void onResume() {
		// refresh runs before the superclass call on every resume.
		refresh();
		super.onResume();
	}
}
