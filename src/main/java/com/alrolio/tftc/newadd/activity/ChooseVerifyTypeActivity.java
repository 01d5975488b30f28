/*
 * Lets the user choose between an ID card check (0) and a passport check (1), then opens
 * RealNameVerifyActivity with that choice in the "type" extra. The layout is supplied through
 * getLayoutId and the views are set up in initData, both overrides of the base class. When the
 * verify screen returns RESULT_OK, this screen also finishes with RESULT_OK, so the success
 * reaches whoever opened it.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;

/**
 * 选择验证类型页面
 */

public class ChooseVerifyTypeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout idCardLayout, passportLayout;
    private ImageView idCardImage, passportImage;//证件类型图标
    private Button nextButton;//下一步按钮

    /**
     * Changed only by the two type rows and read when the next button is tapped; it stays 0 if the
     * user never taps a row.
     */
    private int verifyType = 0;//默认认证方式；0为身份证认证；1为护照认证

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_verify_type;
    }

    private void initViews() {
        idCardLayout = (LinearLayout) findViewById(R.id.ll_type_id_card);
        passportLayout = (LinearLayout) findViewById(R.id.ll_type_passport);
        idCardImage = (ImageView) findViewById(R.id.iv_id_card);
        passportImage = (ImageView) findViewById(R.id.iv_passport);
        nextButton = (Button) findViewById(R.id.btn_next);
        idCardLayout.setOnClickListener(this);
        passportLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(context.getResources().getString(R.string.string_real_name_verfied));
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by the next button, so only a successful verify screen
        // closes this one.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each type row sets verifyType and swaps both icons, so exactly one of them shows as
        // selected after any tap.
        switch (v.getId()) {
            case R.id.ll_type_id_card:
                verifyType = 0;
                idCardImage.setImageResource(R.mipmap.img_selected);
                passportImage.setImageResource(R.mipmap.img_no_selected);
                break;
            case R.id.ll_type_passport:
                verifyType = 1;
                idCardImage.setImageResource(R.mipmap.img_no_selected);
                passportImage.setImageResource(R.mipmap.img_selected);
                break;
            case R.id.btn_next:
                // verifyType is read at tap time, so the last row the user tapped decides the type
                // sent.
                Intent intent = new Intent(context, RealNameVerifyActivity.class);
                intent.putExtra("type", verifyType);
                startActivityForResult(intent, 100);
                break;
        }
    }
}
