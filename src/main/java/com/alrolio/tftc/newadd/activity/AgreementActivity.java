/*
 * Screen that reads the int extra "type" once in initData and uses it to choose both the
 * action-bar title and the text resource shown in tv_agreement.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;

/**
 * Shows the user agreement, or with the extra "type" 2 the leverage agreement, as plain text.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra reads as 0, so any value but 2 gives the user agreement.
        boolean lever = getIntent().getIntExtra("type", 0) == 2;
        setActionBarTitleRes(lever ? R.string.lever_agreement : R.string.user_agreement);
        TextView textView = (TextView) findViewById(R.id.tv_agreement);
        textView.setText(lever ? R.string.lever_agreement_text : R.string.user_agreement_text);
    }
}
