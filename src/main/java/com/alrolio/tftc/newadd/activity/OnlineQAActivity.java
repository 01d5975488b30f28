/*
 * Lets a signed-in user pick a question category and send a written question to the server.
 * initData stores the context, builds the views and the progress toast, then shows a spinner and
 * fetches the category list. Each fetched id becomes a QuestionTypeModel with a localized label,
 * and the first one is preselected. Tapping the selector passes the list to QuestionTypeActivity
 * under request code 1000, and its result replaces the selected id and the label. Commit posts the
 * text when it has at least 10 characters; an unauthorized reply from either request opens login
 * under request code 10005, and a RESULT_OK from it refetches the categories.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.QuestionTypeModel;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import net.steamcrafted.loadtoast.LoadToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 在线问答  提交问答
 * */
public class OnlineQAActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every listener and callback below reads this, so initData assigns it before initViews and
     * loadData run.
     */
    private Context context;

    //问答选择器
    private RelativeLayout questionTypeLayout;

    //问答选择器中的文字
    private TextView  questionTypeText;

    //问题描述
    private EditText  questionContentInput;

    //提交按钮
    private TextView  commitButton;

    //提交信息时的进度条
    private LoadToast loadToast;

    //问题类型
    private List<QuestionTypeModel> questionTypes;

    //问题类型的数据
    private String questionTypeId;

    /**
     * Holds the label of the first fetched type; a picker result changes the shown text and
     * questionTypeId but leaves this field as it was.
     */
    private String questionTypeValue;

    //传参的bundle
    private Bundle bundle;

    /**
     * Shared by every navigation in this screen; each use overwrites it with a fresh Intent.
     */
    private Intent intent = null;

    /**
     * Each request replaces this with a new TreeMap, so the parameters are held in ascending key
     * order, e.g. content, pid, type.
     */
    private SortedMap<String,String> requestParams;

    /**
     * 初始化View
     */
    private void initViews() {

        //标题栏
        setActionBarTitle(context.getResources().getString(R.string.text_user_online_qa));

        // The right action-bar icon opens the question records screen; ClickUtil.isRapidClick
        // drops repeated taps.
        setRightImage(R.mipmap.option, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isRapidClick()) {return;}
                intent = new Intent(context,QARecordsAtivity.class);
                startActivity(intent);
            }
        });

        //问答选择器
        questionTypeLayout = (RelativeLayout) findViewById(R.id.question_type_choice);

        //问答选择器中的文字
        questionTypeText = (TextView) findViewById(R.id.text_question_type);

        //问题描述
        questionContentInput = (EditText) findViewById(R.id.question_content);

        //提交按钮
        commitButton = (TextView) findViewById(R.id.btn_commit);

        //问答选择器设置点击事件
        questionTypeLayout.setOnClickListener(this);

        //提交按钮设置点击事件
        commitButton.setOnClickListener(this);

        //初始化问题类型集合
        questionTypes = new ArrayList<QuestionTypeModel>();

        // The spinner for the network calls comes from showLoading/dismissLoading; this toast is
        // only configured here.
        loadToast = new LoadToast(context);

        //设置加载动画的文字
        loadToast.setText(context.getResources().getString(R.string.text_is_upload));

        //设置进度条动画的文字颜色
        loadToast.setBackgroundColor(context.getResources().getColor(R.color.tou_black));

        //设置进度条颜色
        loadToast.setProgressColor(context.getResources().getColor(R.color.color_tftc_blue));

        //设置进度条背景颜色
        loadToast.setTextColor(context.getResources().getColor(R.color.white));

        //设置Toast显示的位置
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the screen size so the toast can be pushed down by a quarter of its height, e.g.
        // 1920 px tall gives an offset of 480 px.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        loadToast.setTranslationY(height/4);

        //点击布局隐藏软键盘
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard with the tapped view's window token, so tapping empty
                // space in the container closes it.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        };
        findViewById(R.id.layout_container).setOnClickListener(listener);
    }

    /**
     * 初始化data
     */
    private void loadData() {
        // The spinner is dismissed in every callback of the type request.
        showLoading(R.string.string_loading);
        // The spinner shown above must already be up when this request starts; each of its three
        // callbacks dismisses it.
        loadQuestionTypes();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must come first because initViews builds the LoadToast and looks up resources through
        // this context.
        context = OnlineQAActivity.this;
        initViews();
        loadData();
    }

    /**
     * 提交问题到后台
     * 第1个参数提交的问题内容
     * 第2个参数问题类型Id
     * */
    public void submitQuestion (String questionContent,final String type) {

        // Sends pid "0" with the content; type is the selected questionTypeId, which is still null
        // if no type has loaded or been picked.
        requestParams = new TreeMap<String,String>();
        requestParams.put("pid","0");
        requestParams.put("type", NumberUtil.identity(type));
        requestParams.put("content",questionContent);

        // onClick shows the spinner before calling here, and each callback below dismisses it.
        HttpRequestHelper.post("/app/v1/question",requestParams,new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // Request code 10005 is checked in onActivityResult, where a successful login
                // refetches the type list.
                dismissLoading();
                // 登录超时或者未登录, 走登录流程
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context,message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                // After a successful post the records screen opens; this screen is not finished,
                // so Back returns to it.
                intent = new Intent(context,QARecordsAtivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_qa;
    }

    /**
     * 获取问题类型
     * */
    public void loadQuestionTypes() {

        // The type list endpoint takes no parameters, so an empty map is sent.
        requestParams = new TreeMap<String,String>();

        HttpRequestHelper.post("/app/v1/getQuestionType",requestParams,new ApiCallback() {
            @Override
            public void onUnauthorized() {
                dismissLoading();
                // 登录超时或者未登录, 走登录流程
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context,message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();

                List<Map<String,Object>> mList = new ArrayList<Map<String, Object>>();
                // "data" must be a collection of maps; the raw cast and addAll let each element be
                // read as a Map below.
                Collection col = (Collection) response.get("data");
                mList.addAll(col);

                for(int index = 0; index < mList.size(); index++) {
                    Map<String ,Object> item = mList.get(index);
                    QuestionTypeModel questionTypeModel = new QuestionTypeModel();
                    String typeId = MapUtil.getStringOrEmpty(item, "id");
                    questionTypeModel.setId(typeId);
                    // Only ids "0" to "7" get a localized label, e.g. id "3" gets
                    // question_list_coin; any other id is still added but gets no label set here.
                    if("0".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_register));
                    } else if ("1".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_account));
                    } else if ("2".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_cash));
                    } else if ("3".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_coin));
                    } else if ("4".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_business));
                    } else if ("5".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_activity));
                    } else if ("6".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_other));
                    } else if ("7".equals(typeId)) {
                       questionTypeModel.setValue(getResources().getString(R.string.question_list_advise));
                    }
                    questionTypes.add(questionTypeModel);
                }
                // Preselects the first entry so the user can commit without opening the picker,
                // e.g. a list starting with id "0" shows the register label.
                if(questionTypes != null && !questionTypes.isEmpty()) {
                   //把id存起来，并设置对应的文字
                   questionTypeId = questionTypes.get(0).getId();
                   questionTypeValue = questionTypes.get(0).getValue();
                   questionTypeText.setText(questionTypeValue);
                }
            }
        });

    }

    /**
     * Handles the two request codes this screen starts: 1000 for the type picker and 10005 for
     * login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used when the picker is opened below.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            //获得子Activity页面返回的数据
            questionTypeId = data.getStringExtra("questionid");
            // The picker returns the id under "questionid" and its label under "question"; only
            // the label is shown.
            String questionText = data.getStringExtra("question");
            questionTypeText.setText(questionText);
        } else if (requestCode == 10005 && resultCode == RESULT_OK) {
            // A RESULT_OK for request code 10005 (the login that a lapsed session opens) fetches the type list again.
            loadQuestionTypes();
        }
    }

    @Override
    public void onClick(View view) {
        // Drops taps that ClickUtil counts as too quick, so a double tap cannot submit twice.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_commit: {
                // Reads the shown label rather than questionTypeId; it stays blank until types
                // load or a pick is made, and in that case commit does nothing.
                String question = questionTypeText.getText().toString();
                String questionContent = questionContentInput.getText().toString();
                if (StringUtil.isBlank(question)) {
                    return;
                }
                // Content must be non-blank and at least 10 characters, e.g. 9 characters shows
                // the reminder toast and sends nothing.
                if (!StringUtil.isBlank(questionContent) && questionContent.length() >= 10) {
                    // The spinner is dismissed in submitQuestion's callbacks, not here.
                    showLoading(R.string.string_loading);
                    submitQuestion(questionContent,questionTypeId);
                } else {
                    ToastUtil.show(context,getResources().getString(R.string.text_detail_describle_remind));
                }
                break;
            }
            case R.id.question_type_choice: {
                intent = new Intent(context,QuestionTypeActivity.class);
                bundle = new Bundle();
                // questionTypes is created as an ArrayList, so the cast to Serializable holds; the
                // picker reads it from the "data" extra.
                bundle.putSerializable("data",(Serializable) questionTypes);
                intent.putExtras(bundle);
                // Request code 1000 routes the picker's result to the first branch of
                // onActivityResult.
                startActivityForResult(intent,1000);
                break;
            }
            default: {
                break;
            }
        }
    }
}
