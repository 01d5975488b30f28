/*
 * Lists the user's submitted questions and opens a detail screen for the tapped one. initData sets
 * the title, then initList builds the list, its adapter and the empty-state view, and only then
 * does refresh post the request for page 1 with type 0. The success callback turns each returned
 * map into a QuestionRecordModel and appends it to questionRecords, the list the adapter reads. It
 * then shows or hides the empty-state view. An unauthorized reply starts the login flow with
 * request code 10005, and onActivityResult reloads when that flow returns RESULT_OK.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.QuestionRecordAdapter;
import com.alrolio.tftc.newadd.model.QuestionRecordModel;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class QARecordsAtivity extends BaseActivity {
    private ListView listView;
    private Context activityContext;
    /**
     * The adapter and the click handler share this one list instance, so a row position is also an
     * index into this list.
     */
    private List<QuestionRecordModel> questionRecords;
    private QuestionRecordAdapter adapter;
    /**
     * A TreeMap keeps the keys in sorted order, and loadQuestions replaces this map on each call.
     */
    private SortedMap<String, String> requestParams;
    private View noDataView;

    @Override
    public void initData(Bundle savedInstanceState) {
        activityContext = this;
        setActionBarTitle(activityContext.getResources().getString(R.string.text_lever_history));
        initList();
        refresh();
    }

    /**
     * Must run before loadQuestions, because the response handler writes into questionRecords,
     * adapter and noDataView, which are set up here.
     */
    private void initList() {
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        // Stays hidden until a response shows whether any records exist.
        noDataView.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.list_qa_record);
        questionRecords = new ArrayList<>();
        adapter = new QuestionRecordAdapter(activityContext, questionRecords);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When ClickUtil reports a rapid click, no detail screen is launched, so a double
                // tap does not open it twice.
                if (!ClickUtil.isRapidClick()) {
                    pendingIntent = new Intent(activityContext, QADetailAtivity.class);
                    // The position goes straight into questionRecords, which works because the
                    // adapter was built over this same list.
                    pendingIntent.putExtra("questionid", questionRecords.get(position).getFid());
                    startActivity(pendingIntent);
                }
            }
        });
    }

    private void refresh() {
        loadQuestions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qs_record;
    }

    public void loadQuestions() {
        // 请求参数
        requestParams = new TreeMap<>();
        requestParams.put("pageNum", "1");
        requestParams.put("type", "0");
        HttpRequestHelper.post("/app/v1/getQuestionList", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // Code 10005 is matched in onActivityResult, so a successful login triggers a
                // reload.
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activityContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> obj) {
                // The records are nested two levels deep: the list sits under the "data" key of
                // the object that is itself under "data".
                Map<String, Object> data2 = (Map<String, Object>) obj.get("data");
                List<Map<String, Object>> data = new ArrayList<>();
                // The nested collection is copied into a fresh ArrayList before the loop indexes
                // it.
                data.addAll((Collection<Map<String, Object>>) data2.get("data"));
                for (int i = 0; i < data.size(); i++) {
                    Map<String, Object> item = data.get(i);
                    QuestionRecordModel model = new QuestionRecordModel();
                    model.setFid(Integer.valueOf(MapUtil.getStringOrEmpty(item, "fid")));
                    model.setFtype(Integer.valueOf(MapUtil.getStringOrEmpty(item, "ftype")));

                    // The same ftype is read again as a string to pick a label, so "2" gives
                    // question_list_cash; any value outside "0" to "7" leaves Ftype_s unset.
                    String ftype = MapUtil.getStringOrEmpty(item, "ftype");
                    if ("0".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_register));
                    } else if ("1".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_account));
                    } else if ("2".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_cash));
                    } else if ("3".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_coin));
                    } else if ("4".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_business));
                    } else if ("5".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_activity));
                    } else if ("6".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_other));
                    } else if ("7".equals(ftype)) {
                        model.setFtype_s(getResources().getString(R.string.question_list_advise));
                    }
                    model.setFdesc(MapUtil.getStringOrEmpty(item, "fdesc"));
                    model.setFcreateTime(MapUtil.getStringOrEmpty(item, "fcreatetime"));
                    model.setFstatus(Integer.valueOf(MapUtil.getStringOrEmpty(item, "fstatus")));
                    model.setFstatus_s(MapUtil.getStringOrEmpty(item, "fstatus_s"));
                    // The record is appended and the list is not cleared first, so each load adds
                    // to the rows already shown.
                    questionRecords.add(model);
                    adapter.notifyDataSetChanged();
                }
                // The empty-state view appears only when the list is still empty after the
                // response is processed.
                if(questionRecords.size()>0){
                    noDataView.setVisibility(View.INVISIBLE);
                }else{
                    noDataView.setVisibility((View.VISIBLE));
                }
            }
        });
    }

    /**
     * Each tap assigns a new Intent here before starting the detail screen.
     */
    private Intent pendingIntent = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the login flow started in onUnauthorized uses this code, and only an OK result
            // reloads the list.
            case 10005:
                if (resultCode == Activity.RESULT_OK) {
                    // 登录成功，重新显示页面数据
                    loadQuestions();
                }
                break;

            default:
        }
    }

}
