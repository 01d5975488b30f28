/*
 * Shows the user's points, VIP level and a table of point-earning tasks. initData(Bundle) sets up
 * the immersion bar, then initData() fills task rows with fixed text and statuses from the
 * session's cached record, wires the rules and record clicks, and calls loadScoreLevel. On success
 * loadScoreLevel copies the server data into levelMsg and bindLevelInfo overwrites the rows; on an
 * unauthorized reply it redirects to login with request 10005, and onActivityResult reloads when
 * login returns RESULT_OK. Tapping ll_common or ll_task shows one table and hides the other.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.LevelMsgModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Map;
import java.util.TreeMap;

public class LevelActivity extends BaseActivity {


    /**
     * Read once from UserSession in initData; its type, stage, category and level decide which
     * task rows show as completed.
     */
    private AccountRecord userInfo;
    private Intent nextIntent = null;
    /**
     * Created empty in initData; the VIP rules click reads getBuyVipPrice from it, so before
     * loadScoreLevel succeeds the extra carries the model's initial value.
     */
    private LevelMsgModel levelMsg;
    /**
     * Markup rendered through toHtml for every row shown as completed.
     */
    private String completedHtml = "<font color=\"#c83935\">已完成</font>";
    private String unfinishedHtml = "<font color=\"#787878\">完成首次充值，即送</font><font color=\"#c83935\">500积分</font>";

    @BindView(R.id.tv_common)
    TextView tv_common;
    @BindView(R.id.view_common)
    TextView view_common;
    @BindView(R.id.ll_common)
    LinearLayout ll_common;

    @BindView(R.id.tv_task)
    TextView tv_task;
    @BindView(R.id.view_task)
    TextView view_task;
    @BindView(R.id.ll_task)
    LinearLayout ll_task;

    /**
     * After a tab click exactly one of these two tables is VISIBLE and the other GONE.
     */
    @BindView(R.id.ll_table_common)
    LinearLayout ll_table_common;
    @BindView(R.id.ll_table_task)
    LinearLayout ll_table_task;






    /**
     * Rows 4 to 10 get placeholder text in initData that bindLevelInfo replaces once the score
     * level loads.
     */
    @BindView(R.id.text_jf)
    TextView mIntegral;
    @BindView(R.id.integral_crible1)
    TextView mIntegral1;
    @BindView(R.id.integral_crible2)
    TextView mIntegral2;
    @BindView(R.id.integral_crible3)
    TextView mIntegral3;
    @BindView(R.id.integral_crible4)
    TextView mIntegral4;
    @BindView(R.id.integral_crible5)
    TextView mIntegral5;
    @BindView(R.id.integral_crible6)
    TextView mIntegral6;
    @BindView(R.id.integral_crible7)
    TextView mIntegral7;
    @BindView(R.id.integral_crible8)
    TextView mIntegral8;
    @BindView(R.id.integral_crible9)
    TextView mIntegral9;
    @BindView(R.id.integral_crible10)
    TextView mIntegral10;
    @BindView(R.id.img_vip_icon)
    ImageView mVipImg;
    @BindView(R.id.text_vip)
    TextView mVIP;
    @BindView(R.id.score_record)
    LinearLayout mGetRecord;
    @BindView(R.id.ll_vip_rules)
    LinearLayout mVipRules;

    private CharSequence toHtml(String html) {
        // The one-argument fromHtml renders the font color tags into styled text.
        return Html.fromHtml(html);
    }

    private void setCompletedStatus(TextView viewById) {
        viewById.setText(toHtml(completedHtml));
    }

    private void initData() {
        userInfo = UserSession.getInstance().getRecord();
        levelMsg = new LevelMsgModel();
        mIntegral1.setText("每天仅1次，+5积分");
        mIntegral2.setText("+30积分");
        mIntegral3.setText("+10积分");
        mIntegral4.setText("+5积分");
        mIntegral5.setText("+50积分");
        mIntegral6.setText("+100积分");
        mIntegral7.setText("+月登录15次，交易次数10次，+300积分");
        mIntegral8.setText("+每月1次，+100积分");
        mIntegral9.setText("+每月1次，+150积分");
        mIntegral10.setText("+每月1次，+300积分");

        // type 1 marks row 6 completed; any other type shows the hint markup.
        if (userInfo.getType() == 1) {
            setCompletedStatus(mIntegral6);
        } else {
            mIntegral6.setText(toHtml("<font color=\"#787878\">注册实名认证，即送</font><font color=\"#c83935\">500积分</font>"));
        }

        // Inverse sense: stage 0 shows the hint, any other stage marks row 7 completed.
        if (userInfo.getStage() == 0) {
            mIntegral7.setText(toHtml("<font color=\"#787878\">注册实名认证，即送</font><font color=\"#c83935\">500积分</font>"));
        } else {
            setCompletedStatus(mIntegral7);
        }
        // A blank category shows the hint; any non-blank value marks row 8 completed.
        if (StringUtil.isBlank(userInfo.getCategory())) {
            mIntegral8.setText(toHtml("<font color=\"#787878\">完成邮箱认证，即送</font><font color=\"#c83935\">500积分</font>"));
        } else {
            setCompletedStatus(mIntegral8);
        }
        // level 0 shows the hint, anything else marks row 9 completed.
        if (userInfo.getLevel() == 0) {
            mIntegral9.setText(toHtml("<font color=\"#787878\">完成谷歌认证，即送</font><font color=\"#c83935\">500积分</font>"));
        } else {
            setCompletedStatus(mIntegral9);
        }

        // Row 10 always starts with the hint; its final text comes from firstcharge in
        // bindLevelInfo.
        mIntegral10.setText(toHtml("<font color=\"#787878\">完成首次充值，即送</font><font color=\"#c83935\">500积分</font>"));
        //等级规则说明
        mVipRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(context, VIPActivity.class);
                // Passes the server's buy price so the next screen can show it under
                // "buy_vip_price".
                nextIntent.putExtra("buy_vip_price", levelMsg.getBuyVipPrice());
                startActivity(nextIntent);
            }
        });
        //积分领取记录
        mGetRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(context, ScoresGetRecordActivity.class);
                startActivity(nextIntent);
            }
        });
        // Called after the fixed texts are set, so the server values overwrite them when the
        // response arrives.
        loadScoreLevel();
    }

    private void initExtras() {


    }

    private void bindLevelInfo() {
        // e.g. flevel 2 gives "级别：VIP2"; flevel 0 selects vip_icon_un, any other level level_vip.
        mVIP.setText("级别：VIP" + levelMsg.getFlevel());
        mVipImg.setImageResource(levelMsg.getFlevel() == 0 ? R.mipmap.vip_icon_un : R.mipmap.level_vip);
        // e.g. fscore 120 is shown as "120积分".
        mIntegral.setText(levelMsg.getFscore() + "积分");
        mIntegral4.setText(levelMsg.getReg());
        mIntegral5.setText(levelMsg.getRealname());
        mIntegral6.setText(levelMsg.getPhone());
        mIntegral7.setText(levelMsg.getEmail());
        mIntegral8.setText(levelMsg.getFcharge());
        mIntegral9.setText(levelMsg.getFexxchange());
        mIntegral10.setText(levelMsg.getFbuyub());
        // The last write to row 10 wins: firstcharge 1 shows completedHtml, any other value plain
        // "未完成".
        mIntegral10.setText(levelMsg.getFirstcharge() == 1 ? toHtml(completedHtml) : "未完成");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registers rl_title as the title bar before any data is bound.
        ImmersionBar.with(this).titleBar(R.id.rl_title).init();
        initData();
        initExtras();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level1;
    }

    public void loadScoreLevel() {
        // Sends an empty parameter map; the callback picks one of three outcomes.
        HttpRequestHelper.post("/app/v1/scoreLevel", new TreeMap(), new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                // Numbers are parsed from toString, so 5 and "5" both give 5; a missing key throws
                // on toString.
                Map<String, Object> data = (Map<String, Object>) responseMap.get("data");
                levelMsg.setFscore(Integer.valueOf(data.get("fscore").toString()));
                levelMsg.setFlevel(Integer.valueOf(data.get("flevel").toString()));
                levelMsg.setFirstcharge(Integer.valueOf(data.get("firstcharge").toString()));
                levelMsg.setPhone((String) data.get("phone"));
                levelMsg.setEmail((String) data.get("email"));
                levelMsg.setFbuyub((String) data.get("fbuyub"));
                levelMsg.setFcharge((String) data.get("fcharge"));
                levelMsg.setFexxchange((String) data.get("fexxchange"));
                levelMsg.setRealname((String) data.get("realname"));
                levelMsg.setReg((String) data.get("reg"));
                levelMsg.setBuyVipPrice((String) data.get("buyVipPrice"));
                bindLevelInfo();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code passed to LoginRedirect.logoutForResult in onUnauthorized.
            case 10005:
                if (resultCode == Activity.RESULT_OK) {
                    loadScoreLevel();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.iv_back, R.id.ll_common, R.id.ll_task})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_common:
                // Selected tab takes main_color for text and underline, the other tab
                // color_tftc_gray.
                tv_common.setTextColor(getResources().getColor(R.color.main_color));
                view_common.setBackgroundColor(getResources().getColor(R.color.main_color));
                tv_task.setTextColor(getResources().getColor(R.color.color_tftc_gray));
                view_task.setBackgroundColor(getResources().getColor(R.color.color_tftc_gray));
                ll_table_common.setVisibility(View.VISIBLE);
                ll_table_task.setVisibility(View.GONE);
                break;
            case R.id.ll_task:
                tv_common.setTextColor(getResources().getColor(R.color.color_tftc_gray));
                view_common.setBackgroundColor(getResources().getColor(R.color.color_tftc_gray));
                tv_task.setTextColor(getResources().getColor(R.color.main_color));
                view_task.setBackgroundColor(getResources().getColor(R.color.main_color));
                ll_table_common.setVisibility(View.GONE);
                ll_table_task.setVisibility(View.VISIBLE);
                break;
        }
    }
}
