/*
 * Lets the user pick a question type from a list the caller supplies as the Serializable extra
 * "data". Tapping a row puts the type's value into the extra "question" and its id into
 * "questionid", sets RESULT_OK and finishes, so the caller reads the choice in its
 * onActivityResult. If the list is missing or empty, no adapter or click handler is attached.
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
import com.alrolio.tftc.newadd.adapter.QuestionTypeAdapter;
import com.alrolio.tftc.newadd.model.QuestionTypeModel;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ：问题类型
 */
public class QuestionTypeActivity extends BaseActivity {
    private ListView listView;
    private List<QuestionTypeModel> questionTypes;
    private QuestionTypeAdapter adapter;
    private Context activityContext;
    private int selectedPosition = 0;
    private Intent resultIntent = null;

    private void initViews() {
        setActionBarTitle(getResources().getString(R.string.text_choice_quesiton));
        listView = (ListView) findViewById(R.id.list_question);
        questionTypes = new ArrayList<>();
        if (getIntent() != null) {
            // This replaces the empty list made just above, and it can become null if the extra is
            // absent, which the next check handles.
            questionTypes= (List<QuestionTypeModel>) getIntent().getSerializableExtra("data");
        }
        if (questionTypes != null && questionTypes.size() != 0) {
            adapter = new QuestionTypeAdapter(activityContext,questionTypes);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    resultIntent = new Intent();
                    resultIntent.putExtra("question", questionTypes.get(position).getValue());
                    // The id is concatenated with "" so the caller receives it as a String extra.
                    resultIntent.putExtra("questionid", "" + questionTypes.get(position).getId());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
    }

    @Override
    /**  初始化 */
    public void initData(Bundle savedInstanceState) {
        activityContext = this;
        initViews();
    }

    @Override
    /**  获取页面对应的布局文件 **/
    protected int getLayoutId() {
        return R.layout.activity_choice_question;
    }
}
