/*
 * Lets the user ask a question. On creation it fetches the list of question types and preselects
 * the first one. On commit it posts the typed description with the chosen type id. Both network
 * replies become Handler messages (0 for the type list, 1 for the question), so the UI work runs
 * on the main thread, and the handler dismisses the loading indicator first on every message. The
 * types list, typeId and typeName are shared by the response callback, the handler, the type
 * picker result and the commit button. A 401 or 402 code resets the session and opens the login
 * screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.model.QuestionTypeModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent = null;
    private Bundle extras;
    /**
     * 问题类型集合
     */
    private List<QuestionTypeModel> types;
    private Context context;
    /**
     * 提问类型
     */
    private String typeId, typeName;
    /**
     * 提问类型、问题描述
     */
    private TextView typeLabel;
    private EditText contentInput;
    /**
     * Each request builder replaces this with a fresh TreeMap; its sorted key order feeds both the
     * signature and the query string.
     */
    private SortedMap<String, String> params;
    /**
     * Switched to its error state in handler case 1 when posting a question does not return 200.
     */
    private net.steamcrafted.loadtoast.LoadToast loadToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        context = this;
        typeLabel = (TextView) findViewById(R.id.text_question_type);
        contentInput = (EditText) findViewById(R.id.question_content);
        findViewById(R.id.question_type_choice).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        loadToast = new net.steamcrafted.loadtoast.LoadToast(context);
        // The type request is queued before the loading indicator is shown; only a handler message
        // dismisses the indicator, so a reply whose "code" cannot be read, which is caught and
        // logged without sending a message, leaves it showing.
        BaseApplication.getRequestQueue().add(createQuestionTypeRequest());
        showLoading("");
    }

    /**
     * 获取问题类型: fills types (each id with its label) and hands the code to the handler as
     * message 0
     *
     * @return 请求
     */
    public JsonObjectRequest createQuestionTypeRequest() {
        // The type list takes no parameters, so the signature is computed over an empty sorted map
        // plus the session token and user id.
        params = new TreeMap<>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), params, "MD5");
        String url = ServerConfig.getInstance().getApiUrl("/app/v1/getQuestionType.shtml");
        com.android.volley.toolbox.SignedJsonObjectRequest request =
                new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession
                        .getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                String[] labels = getResources().getStringArray(R.array.question_types);
                                JSONArray data = response.getJSONArray("data");
                                // types is only built when the code is 200; otherwise it keeps its
                                // previous value, which is null on the first fetch.
                                types = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    int id = data.getJSONObject(i).getInt("id");
                                    QuestionTypeModel type = new QuestionTypeModel();
                                    type.setId("" + id);
                                    // The numeric id indexes the local question_types array, and
                                    // an id outside it falls back to its own digits: with 4
                                    // labels, id 2 shows labels[2] and id 7 shows "7".
                                    type.setValue(id >= 0 && id < labels.length ? labels[id] : "" + id);
                                    types.add(type);
                                }
                            }
                            // Message 0 is sent for every reply whose code can be read, not only
                            // 200, so the handler can also route login expiry and server messages.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            Bundle bd = new Bundle();
                            bd.putInt("code", response.getInt("code"));
                            // optString gives an empty string when msg is absent, so a reply
                            // without msg still reaches the handler.
                            bd.putString("msg", response.optString("msg"));
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors go through the shared dispatcher to this activity's
                        // handler; a what value other than 0 or 1 only dismisses the loading
                        // indicator.
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * 异步消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    Bundle get = msg.getData();
                    if (get.getInt("code") == 200) {
                        //如果类型不为空，取第一条数据类型为默认类型
                        if (types != null && !types.isEmpty()) {
                            typeId = types.get(0).getId();
                            typeName = types.get(0).getValue();
                            typeLabel.setText(typeName);
                        }
                    } else if (get.getInt("code") == 401 || get.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        ToastUtil.show(context, get.getString("msg"));
                    }
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // On success the records screen is opened and this activity stays on the
                        // back stack.
                        intent = new Intent(context, QARecordsAtivity.class);
                        startActivity(intent);
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        loadToast.error();
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        loadToast.error();
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发起提问
     *
     * @param content 描述
     * @param type    类型
     * @return 请求
     */
    public JsonObjectRequest createQuestionRequest(String content, String type) {
        // Each call replaces params, so the shared field always holds the map built most recently.
        params = new TreeMap<>();
        params.put("content", content);
        params.put("pid", "0");
        params.put("type", NumberUtil.identity(type));
        // The signature covers content, pid and type, with the raw, unencoded content.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), params, "MD5");
        // 签名后再放入URL编码后的内容
        params.remove("content");
        try {
            params.put("content", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The sorted map becomes the query string of a POST URL, with keys in the order content,
        // pid, type.
        String path = String.format("/app/v1/question?%s",
                NumberUtil.buildQueryString(params));
        String url = ServerConfig.getInstance().getApiUrl(path);
        com.android.volley.toolbox.SignedJsonObjectRequest request =
                new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession
                        .getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.getInt("code");
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            Bundle bd = new Bundle();
                            bd.putInt("code", response.getInt("code"));
                            bd.putString("msg", response.optString("msg"));
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used when the type picker is opened below.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The picker returns the id and display name under "questionid" and "question".
            typeId = data.getStringExtra("questionid");
            typeName = data.getStringExtra("question");
            typeLabel.setText(typeName);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored for both the type chooser and the commit button.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.question_type_choice:
                intent = new Intent(context, QuestionTypeActivity.class);
                extras = new Bundle();
                // types is an ArrayList once a fetch has succeeded, and null before that; the cast
                // lets it travel as a Serializable extra.
                extras.putSerializable("data", (Serializable) types);
                intent.putExtras(extras);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_commit:
                String tip = typeLabel.getText().toString();//提问类型
                String describe = contentInput.getText().toString();//内容
                /**类型不做提示*/
                if (StringUtil.isBlank(tip)){
                    return;
                }
                /**问题内容不能为空且不少于10个字符*/
                if (StringUtil.isBlank(describe) || describe.length() < 10) {
                    ToastUtil.show(context, getResources().getString(R.string.text_detail_describle_remind));
                    return;
                }
                BaseApplication.getRequestQueue().add(createQuestionRequest(describe, typeId));
                showLoading("");
                break;
        }
    }
}
