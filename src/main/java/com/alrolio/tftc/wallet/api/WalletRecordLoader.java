/*
 * Builds signed Volley requests for a coin's wallet operation records and for a withdrawal, and
 * turns their JSON replies into messages on the caller's Handler. Each request method fills a
 * TreeMap of parameters and signs it with the session token and user id. It then wraps them in a
 * SignedJsonObjectRequest with VolleyErrorHandler's long timeout policy and returns it. Replies
 * become a Bundle carrying the server code, network and parse failures go through
 * VolleyErrorHandler, and record pages are appended to the shared PageStore.
 */
package com.alrolio.tftc.wallet.api;

import com.android.volley.Request;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.wallet.bean.TxRecord;
import com.alrolio.tftc.wallet.model.PageStore;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletRecordLoader {
	/**
	 * Created eagerly. params, request and requestUrl are overwritten by each call, but the reply
	 * listeners capture their own handler, so overlapping requests still answer their own callers.
	 */
	private static WalletRecordLoader instance = new WalletRecordLoader();

	private String requestUrl;
	private JsonObjectRequest request;
	private SortedMap<String, String> params;

	public static WalletRecordLoader getInstance() {
		return instance;
	}

	private WalletRecordLoader() {
	}

	/**
	 * Sends what 42 with the code, adding over as 0 or 1 on 200 and the server msg on 300 or 401.
	 * Any exception, such as a missing key, sends a ParseError instead and no what-42 message.
	 */
	private void handleRecordsResponse(final Handler handler, final int page, JSONObject response) {
		try {
			final int code = response.getInt("code");
			Message msg = handler.obtainMessage();
			msg.what = 42;
			Bundle data = new Bundle();
			data.putInt("code", code);
			if (code == 200) {
				// data holds a JSON string whose own data field is again a string holding the
				// record array, so each level is parsed from text.
				JSONObject obj = new JSONObject(response.getString("data"));
				JSONArray array = new JSONArray(obj.getString("data"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					String amount = jsonObject.getString("famount");
					Double ffees = jsonObject.getDouble("ffees");
					Double fbtcfees = jsonObject.getDouble("fbtcfees");
					// %.4f always prints four decimals in the default locale, so a rounded fee of
					// 0.5 is shown as 0.5000.
					Double feeAmount = NumberUtil.roundFourDecimals(NumberUtil.add2(ffees, fbtcfees));
					TxRecord record = new TxRecord(jsonObject.getString("fcreatetime"),
							jsonObject.getString("fstatus_s"),
							amount,
							""+String.format("%.4f",feeAmount),
							jsonObject.getString("fwithdrawaddress"),
							jsonObject.getInt("fid"));
					// Records are only appended here, so a caller reloading from the first page
					// must clear PageStore's items itself.
					PageStore.getInstance().getItems().add(record);
				}
				if(array.length() > 0){
					// The counter advances from PageStore's own value, not from the page argument.
					// An empty page sets over to 1 and leaves the counter unchanged.
					PageStore.getInstance().setPageNumber(PageStore.getInstance().getPageNumber()+1);
					data.putInt("over", 0);
				}
				else{
					data.putInt("over", 1);
				}
			} else if (code == 300 || code == 401) {
				String message = response.getString("msg");
				data.putString("msg", message);
			}
			msg.setData(data);
			handler.sendMessage(msg);
		} catch (Exception ex) {
			VolleyErrorHandler.dispatchVolleyError(handler, new ParseError(ex));
		}
	}

	/**
	 * Sends what 40 with the code, plus the server msg for codes 200, 300 and 401. Parse failures
	 * go out as a ParseError instead.
	 */
	private void handleWithdrawResponse(final Handler handler, JSONObject response) {
		try {
			final int code = response.getInt("code");
			Message msg = handler.obtainMessage();
			msg.what = 40;
			Bundle data = new Bundle();
			data.putInt("code", code);
			if (code == 200 || code == 300 || code == 401) {
				String message = response.getString("msg");
				data.putString("msg", message);
			}
			msg.setData(data);
			handler.sendMessage(msg);
		} catch (Exception ex) {
			VolleyErrorHandler.dispatchVolleyError(handler, new ParseError(ex));
		}
	}

	public JsonObjectRequest requestRecords(int coinId, final int page, final Handler handler) {
		params = new TreeMap<String, String>();
		// TreeMap keeps keys sorted, so signing and the query string both see coinid, currentPage,
		// pageSize, type in that order. They travel in the URL query string.
		params.put("currentPage", NumberUtil.intToString(page));
		params.put("pageSize", NumberUtil.identity("10"));
		params.put("type", NumberUtil.intToString(2));
		params.put("coinid", NumberUtil.intToString(coinId));


		final String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
		ServerConfig.getInstance();
		requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/getUserVWOperationRecord.shtml?%s", NumberUtil.buildQueryString(params)));
		request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.debug("rst", response.toString());
				handleRecordsResponse(handler, page, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHandler.dispatchVolleyError(handler, error);
			}
		});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	public JsonObjectRequest requestWithdraw(
			int type,
			String amount,
			String address,
			double qty,
			String password,
			String googleCode,
			String smsCode,
			int coinType,
			final Handler handler) {
		params = new TreeMap<String, String>();
		// Sorted keys run addressid, btcfees, coinid, googleCode, phoneCode, tradePwd,
		// withdrawAmount. The amount argument is sent only as btcfees when type is 1, while
		// withdrawAmount comes from qty.
		params.put("addressid", NumberUtil.identity(address));
		params.put("withdrawAmount", ""+NumberUtil.doubleToString(qty));
		params.put("tradePwd", NumberUtil.identity(password));
		params.put("googleCode", NumberUtil.identity(googleCode));
		params.put("phoneCode", NumberUtil.identity(smsCode));
		params.put("coinid", NumberUtil.intToString(coinType));
		if(type == 1)
			params.put("btcfees",NumberUtil.identity(amount));

		final String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
		ServerConfig.getInstance();
		requestUrl = ServerConfig.getApiUrl("/app/v1/withdrawUserVirtualWallet.shtml");
		request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, NumberUtil.buildQueryString(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleWithdrawResponse(handler, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHandler.dispatchVolleyError(handler, error);
			}
		});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}
}
