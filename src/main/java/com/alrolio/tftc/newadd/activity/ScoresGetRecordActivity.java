/*
 * Shows the user's score history as a list that can be paged, with pull-to-refresh and load-more.
 * Refresh resets pageNo to 1 and load-more raises it, and both call loadScoreLogs. The callbacks
 * read the pageNo field to decide whether to replace the list or append to it, and to close the
 * matching refresh indicator. A "loginSuccess" event reloads the first page.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.GetScoreRecordAdapter;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.ScoreLog;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoresGetRecordActivity extends BaseActivity{
    @BindView(R.id.list_getscore_record)
    SmartRefreshLayout list_getscore_record;
    @BindView(R.id.rl_list)
    RecyclerView rl_list;
    private View noDataView;
    GetScoreRecordAdapter scoreAdapter;
    private SortedMap<String,String> requestParams;
    private Context context;
    private LoadingDialog loadingDialog;
    private List<ScoreLog>scoreLogs;
    /**
     * Page currently shown, starting at 1; the callbacks read this field rather than the argument
     * passed to loadScoreLogs.
     */
    private int pageNo = 1;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_getrecord;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        context = this;
        setActionBarTitle(context.getResources().getString(R.string.text_level_record));
        loadingDialog = new LoadingDialog(context,R.style.Transparent2);
        initViews();
    }
    private void initViews(){
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        scoreLogs = new ArrayList<>();
        scoreAdapter = new GetScoreRecordAdapter(context,scoreLogs);
        rl_list.setLayoutManager(new LinearLayoutManager(context));
        rl_list.setAdapter(scoreAdapter);
        rl_list.setNestedScrollingEnabled(false);
        list_getscore_record.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, so onSuccess will clear the old rows before
                // adding new ones.
                pageNo = 1;
                loadScoreLogs(1);
            }
        });
        list_getscore_record.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; onFailure steps it back if that page
                // could not be loaded.
                pageNo +=1;
                loadScoreLogs(pageNo);
            }
        });
        loadingDialog.show();
        loadScoreLogs(pageNo);
    }
    /**
     * Posts the requested page number as text under "currentPage". Every callback first dismisses
     * the loading dialog and ends either the refresh or the load-more indicator, chosen by whether
     * the pageNo field is 1.
     */
    public void loadScoreLogs(int pageNo) {
        requestParams = new TreeMap<>();
        requestParams.put("currentPage", pageNo + "");
        HttpRequestHelper.post("/app/v1/userScoreLog", requestParams, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                if(loadingDialog != null && loadingDialog.isShowing())loadingDialog.dismiss();
                if (ScoresGetRecordActivity.this.pageNo == 1) {
                    // Page 1 replaces the list, so a refresh does not duplicate rows; later pages
                    // only append.
                    scoreLogs.clear();
                    // 结束刷新
                    list_getscore_record.finishRefresh();
                } else {
                    // 结束加载更多
                    list_getscore_record.finishLoadMore();
                }
                try {
                    JSONObject jsonObjectData;
                    // The response map is turned into JSON, and the top-level "data" string is
                    // parsed as an object whose own "data" string holds the array of rows.
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Any other code adds no rows, but the adapter and the empty-view state below
                    // are still updated.
                    if (code == 200) {
                        jsonObjectData = new JSONObject(json.getString("data"));
                        JSONArray jsonArray = new JSONArray(jsonObjectData.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectData1 = jsonArray.getJSONObject(i);
                            ScoreLog scorelog = new ScoreLog();
                            // Each row's integer "fdata" is stored as text, and "fcreatetime" is
                            // passed through DateUtil.formatMillis before it is stored.
                            scorelog.setScore(jsonObjectData1.getInt("fdata") + "");
                            String date = DateUtil.formatMillis(jsonObjectData1.getString("fcreatetime"));
                            scorelog.setCreateTime(date);
                            scorelog.setDataType(jsonObjectData1.getString("fdatatype_s"));
                            scoreLogs.add(scorelog);
                        }
                    }
                    scoreAdapter.notifyDataSetChanged();
                    // The no-data view is shown only when the list is empty after this page.
                    if (scoreLogs.size() > 0) {
                      noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse error is only printed; rows added before it remain in scoreLogs.
                    e.printStackTrace();
                }
            }
            @Override
            public void onUnauthorized() {
                if(loadingDialog != null && loadingDialog.isShowing())loadingDialog.dismiss();
                if (ScoresGetRecordActivity.this.pageNo == 1) {
                    scoreLogs.clear();
                    scoreAdapter.notifyDataSetChanged();
                    // 结束刷新
                    list_getscore_record.finishRefresh();
                } else {
                    // 结束加载更多
                    list_getscore_record.finishLoadMore();
                }
                // Indicators are closed before redirecting, so the list is not left in a loading
                // state.
                LoginRedirect.logoutAndRedirect(context);
            }
            @Override
            public void onFailure(String errorMessage) {
                if(loadingDialog != null && loadingDialog.isShowing())loadingDialog.dismiss();
                if (ScoresGetRecordActivity.this.pageNo == 1) {
                    scoreLogs.clear();
                    scoreAdapter.notifyDataSetChanged();
                    // 结束刷新
                    list_getscore_record.finishRefresh();
                } else {
                    // 结束加载更多
                    list_getscore_record.finishLoadMore();
                    // Undoes the increment from load-more: if loading page 3 fails, pageNo goes
                    // back to 2 and the next pull asks for page 3 again.
                    ScoresGetRecordActivity.this.pageNo -= 1;
                }
                ToastUtil.show(context, errorMessage);
            }
        });
    }

    @Override
    public void onEvent(EventMessage message) {
        super.onEvent(message);
        String messageStr = message.getMessage();
        // Only the exact message "loginSuccess" triggers a reload, and it reloads from page 1.
        if (messageStr.equals("loginSuccess")) {
            pageNo = 1;
            loadScoreLogs(pageNo);
        }
    }
}
