/*
 * Fetches coin market data, the user's order lists and trade balances through EntrustApi, parses
 * each JSON reply into entry objects kept in the shared TradeCoinStorage singleton, and reports
 * the outcome to a TradeListener. Each of the four request methods builds a request, applies the
 * timeout policy and adds it to the application queue; results arrive later in the anonymous
 * listeners. Getters read back what the last successful reply stored, so callers read data after
 * onSuccess with the matching "type" (2 coin info, 3 wallet, 5 orders, 8 cancel). The reply's
 * "code" picks the callback: 200 success, 300 warning and, where handled, 401 or 402 auth error.
 */
package com.alrolio.tftc.hallcoin.trade;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.hallcoin.TradeCoinStorage;
import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.entry.TradeCoinInfo;
import com.alrolio.tftc.hallcoin.entry.TradeRecord;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TradePresenter implements TradeDataSource {

    /**
     * Singleton store holding parsed coin info, balances, both order lists and their two page
     * counters; every getter here reads from it.
     */
    private TradeCoinStorage coinStore;
    private HallCoinStorage walletStore;
    private EntrustApi api;
    private Context context;
    /**
     * Receives every outcome; its methods run when the queue delivers a reply, not during the load
     * call.
     */
    private TradeListener listener;
    /**
     * Overwritten by each load; cancelEntrust uses its own local variable instead.
     */
    private JsonObjectRequest request;
    private UserSession session;
    /**
     * A new Bundle is assigned before each callback, so a bundle already handed to the listener is
     * not changed by later replies.
     */
    private Bundle bundle;
    private JSONTokener tokener;

    /**
     * Creates its own EntrustApiImpl but takes the storage singletons, so all presenters share the
     * same stored data.
     */
    public TradePresenter(TradeListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        api = new EntrustApiImpl();
        coinStore = TradeCoinStorage.getInstance();
        walletStore = HallCoinStorage.getInstance();
        session = UserSession.getInstance();
    }

    @Override
    public TradeCoinInfo getCoinInfo() {
        return coinStore.getTradeInfo();
    }

    @Override
    public void loadCoinInfo(int coinId) {
        request = api.getCoinMarket(coinId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogUtil.debug("requestOneCoinInfoV", response.toString());
                    // Only 200 and 300 are handled here; any other code, including 401 and 402,
                    // calls no listener method.
                    switch (response.getInt("code")) {
                        case 200:
                            // data is read as text and reparsed; if it is not a JSON object the
                            // cast throws and the reply is only printed.
                            tokener = new JSONTokener(response.getString("data"));
                            JSONObject object = (JSONObject) tokener.nextValue();
                            int id = object.getInt("coinid");
                            String coinname = object.getString("coinname");
                            String shortname = object.getString("shortname");
                            Double price = object.getDouble("price");
                            Double high = object.getDouble("high");
                            Double low = object.getDouble("low");
                            Double total = object.getDouble("total");
                            Double rose = object.getDouble("rose");
                            // All eight fields must be present; a missing one throws before the
                            // store is updated, so the previous coin info stays.
                            coinStore.setTradeInfo(new TradeCoinInfo(id,coinname,shortname,price,high,low,total,rose));

                            bundle = new Bundle();
                            // Type 2 tells the listener that getCoinInfo now returns the new
                            // values.
                            bundle.putInt("type", 2);
                            listener.onSuccess(bundle);
                            break;
                        case 300:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            listener.onWarning(bundle);
                            break;
                    }

                } catch (Exception e) {
                    // Parse failures are only printed; unlike loadEntrusts and loadWallet, no
                    // onError is sent, so the listener hears nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        NetworkErrorToast.applyTimeoutPolicy(request);
        // Queuing is what sends the request; the API object only builds it.
        BaseApplication.getRequestQueue().add(request);

    }

    @Override
    public void loadEntrusts(int coinId, final int status, final int pageNum) {


        request = api.getUserEntrust(coinId, status, pageNum, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A page-1 load replaces the list for its status: 0 clears history, 1 clears
                    // pending. Clearing runs before the code is read, so a warning, auth error or
                    // failed parse on page 1 still leaves that list empty.
                    if (status == 0 && pageNum == 1) {
                        coinStore.getHistory().clear();
                    }
                    if (status == 1 && pageNum == 1) {
                        coinStore.getPending().clear();
                    }


                    // Codes other than 200, 300, 401 and 402 leave the list as it was after the
                    // clearing above and call no listener method.
                    switch (response.getInt("code")) {
                        case 200:
                            // If a row fails to parse, no row of the page is stored, no counter
                            // advances and the listener's onError is called.
                            JSONArray userEntrusts = new JSONArray(response.getString("data"));
                            List<TradeRecord> rows = new ArrayList<TradeRecord>();
                            for (int i = 0; i < userEntrusts.length(); i++) {
                                JSONObject entrust = (JSONObject) userEntrusts.get(i);
                                if(entrust == null){
                                    continue;
                                }
                                int fcoinid = entrust.getInt("fcoinid");
                                int fid = entrust.getInt("fid");
                                int ftype = entrust.getInt("ftype");
                                String fstatusS = entrust.getString("fstatus_s");
                                double fprize = entrust.getDouble("fprize");
                                double fsuccessamount = entrust.getDouble("fsuccessamount");
                                double fcount = entrust.getDouble("fcount");
                                double fleftcount = entrust.getDouble("fleftcount");
                                // Filled amount is total minus remaining, e.g. fcount 10 and
                                // fleftcount 3.5 give 6.5; TradeRecord receives this value, not
                                // fleftcount.
                                double dealCount = fcount-fleftcount;
                                String fcreatetime = entrust.getString("fcreatetime");
                                double flast = entrust.getDouble("flast");
                                double ffees = entrust.getDouble("ffees");
                                rows.add(new TradeRecord(fcoinid, fid, ftype, fstatusS, fprize, fsuccessamount, fcount, dealCount, fcreatetime, flast, ffees));

                            }
                            // status picks the destination list; any status other than 0 or 1
                            // stores nothing, yet onSuccess is still sent.
                            if (status == 0) {
                                coinStore.getHistory().addAll(rows);
                            }
                            if (status == 1) {
                                coinStore.getPending().addAll(rows);
                            }
                            // Counters grow by one from their stored value, not from pageNum, and
                            // only when the page had entries; an empty page leaves them, so the
                            // next pull-up asks for the same page again. Example: setPageNum(1),
                            // page 1 returns 20 rows, getPageNum then gives 2.
                            if (userEntrusts.length() > 0) {
                                if (status == 0) {
                                    coinStore.setPage(coinStore.getPage() + 1);
                                }
                                if (status == 1) {
                                    // Status 1 advances pageSize, the pending list's counter,
                                    // which getPageNum does not read.
                                    coinStore.setPageSize(coinStore.getPageSize() + 1);
                                }
                            }
                            bundle = new Bundle();
                            // Type 5 marks an order-list result for both success and warning.
                            bundle.putInt("type", 5);
                            listener.onSuccess(bundle);

                            break;
                        case 300:
                            bundle = new Bundle();
                            bundle.putInt("type", 5);
                            bundle.putString("msg", response.getString("msg"));
                            listener.onWarning(bundle);
                            break;
                        case 401:
                        case 402:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            listener.onAuthError(bundle);
                            break;

                    }

                } catch (Exception e) {
                    // Any exception, including a missing code field, reaches the listener wrapped
                    // in a VolleyError.
                    listener.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        NetworkErrorToast.applyTimeoutPolicy(request);
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Returns the BalanceInfo last stored by loadWallet in the coin store.
     */
    @Override
    public BalanceInfo getWalletInfo() {
        return coinStore.getCoinDetail();
    }

    @Override
    public void loadWallet(int coinId) {
        request = api.getUserTradeCapital(coinId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogUtil.debug("requestOneCoinInfoV", response.toString());
                    switch (response.getInt("code")) {
                        case 200:

                            // data is reparsed from text, then wallet and vwallet are each
                            // reparsed from their own text; each must hold ftotal and ffrozen.
                            JSONObject data = new JSONObject(response.getString("data"));
                            JSONObject wallet = new JSONObject(data.getString("wallet"));
                            JSONObject vwallet = new JSONObject(data.getString("vwallet"));
                            double walletPrice = wallet.getDouble("ftotal");
                            double walletForezen = wallet.getDouble("ffrozen");
                            double vwalletPrice = vwallet.getDouble("ftotal");
                            double vwalletForezen = vwallet.getDouble("ffrozen");
                            double totalAsset = data.getDouble("totalAsset");
                            double asset = data.getDouble("asset");
                            double rmbLever = data.getDouble("rmblever");
                            double coinLever = data.getDouble("coinlever");
                            // asset is read before the lever values but passed last, matching the
                            // BalanceInfo argument order.
                            coinStore.setCoinDetail(new BalanceInfo(walletPrice, walletForezen, vwalletPrice, vwalletForezen, totalAsset, rmbLever, coinLever, asset));

                            bundle = new Bundle();
                            bundle.putInt("type", 3);
                            // Type 3 tells the listener that getWalletInfo now returns the new
                            // balances.
                            listener.onSuccess(bundle);
                            break;
                        case 300:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            listener.onWarning(bundle);
                            break;
                        case 401:
                        case 402:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            listener.onAuthError(bundle);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        NetworkErrorToast.applyTimeoutPolicy(request);
        BaseApplication.getRequestQueue().add(request);


    }

    /**
     * Only the history list filled by status 0 loads is returned; the pending list filled by
     * status 1 loads has no getter here.
     */
    @Override
    public List getEntrusts() {

        return coinStore.getHistory();
    }

    @Override
    public void cancelEntrust(int id) {
        // A local request is used here, so the request field keeps the last load's request.
        JsonObjectRequest request = api.cancelEntrust(id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    switch (response.getInt("code")) {
                        // Success and warning both carry the server message and type 8, so the
                        // listener can show the text either way.
                        case 200:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            bundle.putInt("type", 8);
                            listener.onSuccess(bundle);
                            break;
                        case 300:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            bundle.putInt("type", 8);
                            listener.onWarning(bundle);
                            break;
                        case 401:
                        case 402:
                            bundle = new Bundle();
                            bundle.putString("msg", response.getString("msg"));
                            listener.onAuthError(bundle);
                            break;
                    }

                } catch (Exception e) {
                    // A parse failure, including a missing code, is only printed and the listener
                    // hears nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors on cancel are passed to onError.
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        NetworkErrorToast.applyTimeoutPolicy(request);
        BaseApplication.getRequestQueue().add(request);

    }

    /**
     * Reads the history counter that loadEntrusts advances after each non-empty status-0 page.
     */
    @Override
    public int getPageNum() {
        return coinStore.getPage();
    }

    /**
     * Sets the counter directly; loadEntrusts increments from this value, so set it to 1 before
     * reloading page 1.
     */
    @Override
    public void setPageNum(int page) {
        coinStore.setPage(page);
    }
}
