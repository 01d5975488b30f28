/*
 * Shows the user's saved withdrawal bank cards, lets them delete one, and, when opened with a
 * "type" other than 1, returns the tapped card to the caller. The list is fetched by a signed
 * Volley POST whose listener appends parsed rows to bankList and then posts a message to the
 * handler. The handler refreshes the adapter, sends the user to login on code 401 or 402, or
 * toasts the server message. A delete confirmed from a row's right-hand button runs a second
 * signed request; its success clears the list and fetches again. Returning from the bind-card
 * screen or from login triggers the same reload.
 */
package com.alrolio.tftc.charge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.charge.adapter.BankListAdapter;
import com.alrolio.tftc.charge.adapter.BankListAdapter.BankItemClickListener;
import com.alrolio.tftc.charge.model.BankListModel;
import com.alrolio.tftc.dialog.ConfirmCallback;
import com.alrolio.tftc.dialog.DialogHelper;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.view.SwipeListView;
import com.alrolio.tftc.wallet.activity.BindBankCardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity {
    /**
     * Shares bankList with this activity: the fetch appends to the list and the adapter renders
     * it, so rows appear only after notifyDataSetChanged.
     */
    private BankListAdapter adapter=null;
    private List<BankListModel> bankList=null;
    private SwipeListView listView=null;
    private Context context=null;
    /**
     * requestParams, requestUrl and request are overwritten by each request builder, so they only
     * ever hold the most recently built request.
     */
    private JsonObjectRequest request=null;
    private String requestUrl=null;
    /**
     * Read from the "type" intent extra, falling back to defaultType. A value of 1 means add mode,
     * where row taps do nothing. Any other value makes row taps return the card to the caller.
     */
    private int type=0;
    private SortedMap<String, String> requestParams=null;
    /**
     * Reused both for screen launches and for the picker result, so it holds whichever intent was
     * built last.
     */
    private Intent resultIntent=null;
    private int defaultType=1;
    /**
     * Set when a delete is confirmed, and passed as the "fid" parameter of the delete request.
     */
    private int selectedBankId;

    /**
     * The intent check wraps both the type read and the title, so without an intent the type stays
     * 0 and the title is left unset.
     */
    private void initViews() {
        listView = (SwipeListView) findViewById(R.id.add_bank_list);
        if (null != super.getIntent()) {
            this.type = super.getIntent().getIntExtra("type",
                    this.defaultType);
            setTitle(this.type == 1 ? getResources().getString(R.string.text_add_bank) : getResources().getString(R.string.text_bank_choice));
        }
        this.bankList = new ArrayList<BankListModel>();
        // The adapter is handed the right-hand view width of the swipe list, and it sizes each
        // row's delete button to that width.
        this.adapter = new BankListAdapter(this.context, this.bankList, listView.getRightViewWidth());
        adapter.setItemClickListener(new BankItemClickListener() {
            @Override
            public void onRightItemClick(View v, final int position) {
                // The button texts are "取消" for cancel and "确认" for confirm. Nothing is sent until
                // onConfirm runs.
                DialogHelper.showDeleteBankDialog(context,
                        "取消", "确认", "",1, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        // The card id is looked up only when the user confirms, using the row
                        // position the adapter reported.
                        selectedBankId=bankList.get(position).getId();
                        BaseApplication.getRequestQueue().add(deleteBankCard(selectedBankId));
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                },null);
            }
        });
        this.listView.setAdapter(this.adapter);

        findViewById(R.id.add_bank_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that ClickUtil counts as too rapid, so the bind screen is not
                // opened twice.
                if(ClickUtil.isRapidClick()){
                    return;
                }
                resultIntent=new Intent(context, BindBankCardActivity.class);
                // Request code 1001 is matched in onActivityResult, which reloads the list on
                // RESULT_OK.
                startActivityForResult(resultIntent,1001);
            }
        });
    }

    /**
     * Starts the first list fetch and shows the loading indicator, which the handler dismisses
     * when any message arrives.
     */
    private void initListeners() {
        BaseApplication.getRequestQueue().add(this.buildBankListRequest());
        showLoading("");
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(type!=1){
                    resultIntent=new Intent();
                    // The picker result carries id, address, bankname and banknum, each turned
                    // into a String by concatenation.
                    resultIntent.putExtra("id",""+bankList.get(position).getId());
                    resultIntent.putExtra("address",""+bankList.get(position).getAddress());
                    resultIntent.putExtra("bankname",""+bankList.get(position).getBankname());
                    resultIntent.putExtra("banknum",""+bankList.get(position).getCardnum());
                    setResult(RESULT_OK,resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds, but does not enqueue, a signed POST that deletes one card by its "fid". The response
     * code and message go to the handler as what 1.
     */
    public JsonObjectRequest deleteBankCard(int selectedBankId) {
        this.requestParams = new TreeMap<String, String>();
        this.requestParams.put("fid",""+selectedBankId);
        // The signature covers the session token, the user id and the sorted parameter map. The
        // same map also builds the query string, so both use the same keys in the same order.
        String sign = SignUtils.createSign(UserSession.getInstance()
                .getToken(), UserSession.getInstance().getUserId(),
                this.requestParams, "MD5");
        this.requestUrl = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/DelUserWithdrawBankInfo.shtml?%s",
                        NumberUtil.buildQueryString(this.requestParams)));
        this.request = new SignedJsonObjectRequest(sign,UserSession.getInstance().getToken(),Request.Method.POST,this.requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Any code is forwarded. The handler decides between a reload, a login
                            // prompt and a toast. If "code" or "msg" is missing, getInt or
                            // getString throws, the exception is printed, and no message is
                            // posted.
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("msg", response.getString("msg"));
                            data.putInt("code", response.getInt("code"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });
        // The same long timeout policy is applied to both the delete and the list requests.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return this.request;
    }

    /**
     * Builds the list-fetch request. Callers must clear bankList first, because each success
     * appends every returned row to whatever the list already holds.
     */
    public JsonObjectRequest buildBankListRequest() {
        this.requestParams = new TreeMap<String, String>();
        // The parameter map is empty, so the signature and the query string are built from no
        // parameters.
        this.requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getUserWithdrawBankInfo.shtml?%s", NumberUtil.buildQueryString(this.requestParams)));
        this.request = new SignedJsonObjectRequest(
                SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), this.requestParams, "MD5"),
                UserSession.getInstance().getToken(),Request.Method.POST,
                this.requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                // "data" is read as a string and parsed again as a JSON array.
                                // Each element maps fid, faddress, fbanknumber, frealname and
                                // fname onto one BankListModel.
                                JSONArray dataArray = new JSONArray(response.getString("data"));
                                for (int loop=0;loop<dataArray.length();loop++) {
                                    BankListModel bean = new BankListModel();
                                    JSONObject jsonObject = dataArray.getJSONObject(loop);
                                    bean.setAddress(jsonObject.getString("faddress"));
                                    bean.setCardnum(jsonObject.getString("fbanknumber"));
                                    bean.setId(jsonObject.getInt("fid"));
                                    bean.setUsername(jsonObject.getString("frealname"));
                                    bean.setBankname(jsonObject.getString("fname"));
                                    bankList.add(bean);
                                }
                            }
                            // Posted whatever the code is, so the handler always gets what 0. With
                            // a code other than 200 the list is left unchanged.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            Bundle data = new Bundle();
                            // optString gives an empty message when "msg" is absent. A missing
                            // "code", however, throws on the next line and stops the message from
                            // being sent.
                            data.putString("msg", response.optString("msg"));
                            data.putInt("code", response.getInt("code"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return this.request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the bind screen (1001) or the login screen (10005) reload from an empty
        // list, because the fetch appends.
        if(requestCode==1001&&resultCode==RESULT_OK){
            bankList.clear();
            BaseApplication.getRequestQueue().add(this.buildBankListRequest());
        }else if(requestCode==10005&&resultCode==RESULT_OK){
            bankList.clear();
            BaseApplication.getRequestQueue().add(this.buildBankListRequest());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_bank);
        // Set before initViews(), because the adapter and the dialogs are built with it.
        this.context = BankListActivity.this;
        initViews();
        initListeners();
    }

    /**
     * Routes network results: what 0 for the list fetch, what 1 for the delete, and any other
     * value to ErrorMessages.showNetworkError.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    // With code 200 the rows were already appended by the response listener, so
                    // only the adapter needs to be told.
                    if (data.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else if(data.getInt("code") == 401||data.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        // The session is reset before login is started with request code 10005. A
                        // successful login then reloads the list through onActivityResult.
                        UserSession.getInstance().reset();
                        resultIntent=new Intent(context, LoginActivity.class);
                        startActivityForResult(resultIntent,10005);
                    }else{
                        ToastUtil.show(context, data.getString("msg"));
                    }
                    break;
                case 1:
                    Bundle deletedata = msg.getData();
                    if (deletedata.getInt("code") == 200) {
                        // A successful delete clears the list and fetches it again from the
                        // server, rather than removing the row locally.
                        bankList.clear();
                        BaseApplication.getRequestQueue().add(buildBankListRequest());
                    } else if(deletedata.getInt("code") == 401||deletedata.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        resultIntent=new Intent(context, LoginActivity.class);
                        startActivityForResult(resultIntent,10005);
                    }else{
                        ToastUtil.show(context, deletedata.getString("msg"));
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
            }
        }
    };
}
