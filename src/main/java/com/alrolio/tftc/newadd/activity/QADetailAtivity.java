/*
 * Shows a support question's detail thread and lets the user post a reply to it. The question id
 * comes from the launching Intent. loadQuestionDetail fetches the thread, appends one
 * QuestionDetailModel per returned record to the list behind the adapter, then remembers the first
 * record's fid and ftype. Posting a reply sends the text with those remembered values and, on
 * success, clears the list and reloads it. A successful login after a 10005 redirect reloads the
 * same way.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.QuestionDetailAdapter;
import com.alrolio.tftc.newadd.model.QuestionDetailModel;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class QADetailAtivity extends BaseActivity implements View.OnClickListener {

    private View bottomLine;
    private ListView qaRecordList;
    private QuestionDetailAdapter qaAdapter;
    private EditText contentEditText;
    private Button commitButton;
    private List<QuestionDetailModel> questions;
    private SortedMap<String, String> requestParams;

    /**
     * Read once from the "questionid" extra, defaulting to 0, and reused for every reload.
     */
    private int questionId;
    /**
     * Taken from the first record of the latest load and sent with each reply; it stays null until
     * a load returns at least one record.
     */
    private String lastFid;
    private String lastFtype;

    private Context context;

    private Intent pendingIntent = null;

    // 初始化控件
    private void initViews() {
        bottomLine = findViewById(R.id.line_btm);
        qaRecordList = (ListView) findViewById(R.id.list_qa_record);
        contentEditText = (EditText) findViewById(R.id.content_question);
        commitButton = (Button) findViewById(R.id.commit);

        commitButton.setOnClickListener(this);
        bottomLine.setOnClickListener(this);

        contentEditText.clearFocus();
        bottomLine.setFocusable(true);
        bottomLine.setFocusableInTouchMode(true);

        // The same list instance is shared with the adapter, so loads change it in place and call
        // notifyDataSetChanged instead of replacing it.
        questions = new ArrayList<>();
        qaAdapter = new QuestionDetailAdapter(context, questions);
        qaRecordList.setAdapter(qaAdapter);
    }

    // 加载问题
    private void loadQuestionId() {
        setActionBarTitle(getResources().getString(R.string.text_detail_str));
        if (getIntent() != null) {
            questionId = getIntent().getIntExtra("questionid", 0);
        }
        loadQuestionDetail(questionId + "");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // context must be set before initViews, because the adapter is created with it
        // there.
        context = this;
        initViews();
        loadQuestionId();
    }

    // 加载问题详情
    public void loadQuestionDetail(final String id) {
        requestParams = new TreeMap<>();
        requestParams.put("id", NumberUtil.identity(id));

        HttpRequestHelper.post("/app/v1/getQuestionDetail.shtml?%s", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // Unauthorized responses redirect to login with request code 10005, which
                // onActivityResult uses to reload after a successful login.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String errorEvent) {
                ToastUtil.show(context, errorEvent);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> response) {
                // Each element of data is read as a map. fid, ftype, fstatus and fisanswer go
                // through Integer.valueOf, so they must hold integer text.
                List datas = new ArrayList<>();
                datas.addAll((Collection) response.get("data"));
                for (int i = 0; i < datas.size(); i++) {
                    Map hashMap = (Map) datas.get(i);
                    QuestionDetailModel qa = new QuestionDetailModel();

                    qa.setFid(Integer.valueOf(MapUtil.getStringOrEmpty(hashMap, "fid")));
                    qa.setFtype(Integer.valueOf(MapUtil.getStringOrEmpty(hashMap, "ftype")));
                    // ftype codes 0 to 7 map to localized category labels, e.g. "2" to
                    // question_list_cash; any other code leaves the label unset.
                    switch (MapUtil.getStringOrEmpty(hashMap, "ftype")) {
                        case "0":
                            qa.setFtype_s(getResources().getString(R.string.question_list_register));
                            break;
                        case "1":
                            qa.setFtype_s(getResources().getString(R.string.question_list_account));
                            break;
                        case "2":
                            qa.setFtype_s(getResources().getString(R.string.question_list_cash));
                            break;
                        case "3":
                            qa.setFtype_s(getResources().getString(R.string.question_list_coin));
                            break;
                        case "4":
                            qa.setFtype_s(getResources().getString(R.string.question_list_business));
                            break;
                        case "5":
                            qa.setFtype_s(getResources().getString(R.string.question_list_activity));
                            break;
                        case "6":
                            qa.setFtype_s(getResources().getString(R.string.question_list_other));
                            break;
                        case "7":
                            qa.setFtype_s(getResources().getString(R.string.question_list_advise));
                            break;
                        default:
                            break;
                    }

                    qa.setFdesc(MapUtil.getStringOrEmpty(hashMap, "fdesc"));
                    qa.setFcreateTime(MapUtil.getStringOrEmpty(hashMap, "fcreatetime"));
                    qa.setFstatus(Integer.valueOf(MapUtil.getStringOrEmpty(hashMap, "fstatus")));
                    qa.setFstatus_s(MapUtil.getStringOrEmpty(hashMap, "fstatus_s"));
                    qa.setFcreateTime(MapUtil.getStringOrEmpty(hashMap, "fcreatetime"));
                    qa.setFtelephone(MapUtil.getStringOrEmpty(hashMap, "ftelephone"));
                    // The solve time is taken from the fupdatetime field.
                    qa.setfSolveTime(MapUtil.getStringOrEmpty(hashMap, "fupdatetime"));
                    qa.setFanswer(MapUtil.getStringOrEmpty(hashMap, "fanswer"));
                    qa.setFisAnswer(Integer.valueOf(MapUtil.getStringOrEmpty(hashMap, "fisanswer")));

                    // Records are only ever appended here, which is why every reload path clears
                    // the list first.
                    questions.add(qa);
                }
                qaAdapter.notifyDataSetChanged();
                // The first record in server order supplies lastFid and lastFtype for the next
                // reply; an empty response leaves the previous values in place.
                if (questions != null && !questions.isEmpty()) {
                    lastFid = questions.get(0).getFid() + "";
                    lastFtype = questions.get(0).getFtype() + "";
                }
            }
        });
    }

    // 回复问题
    public void submitQuestion(String content, String question, String pid) {
        // Sends the reply text, with question and pid passed through NumberUtil.identity; onClick
        // passes lastFid as question and lastFtype as pid.
        requestParams = new TreeMap<>();
        requestParams.put("content", content);
        requestParams.put("question", NumberUtil.identity(question));
        requestParams.put("pid", NumberUtil.identity(pid));

        HttpRequestHelper.post("/app/v1/question", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String errorEvent) {
                ToastUtil.show(context, errorEvent);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> response) {
                // The list is cleared before reloading so the fetched thread replaces the old rows
                // instead of being appended after them.
                questions.clear();
                loadQuestionDetail(questionId + "");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qa_detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 10005 with RESULT_OK reloads; a cancelled login leaves the current rows as they
        // are.
        switch (requestCode) {
            case 10005:
                // 登录成功
                if (RESULT_OK == resultCode) {
                    questions.clear();
                    loadQuestionDetail(questionId + "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            String content = contentEditText.getText().toString();
            // Blank text, as judged by StringUtil.isBlank, shows a prompt and sends nothing.
            if (StringUtil.isBlank(content)) {
                ToastUtil.show(context, getResources().getString(R.string.text_user_feedback_context));
                return;
            }

            submitQuestion(content, lastFid, lastFtype);
        }
    }
}
