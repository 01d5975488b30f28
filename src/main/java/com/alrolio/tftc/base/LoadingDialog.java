/*
 * Modal dialog from dialog_loading that shows a RotateLoading spinner and an optional tip line.
 * The constructor tip is applied in onCreate. The spinner starts in onStart and is stopped in
 * dismiss before the dialog closes. Touches outside the dialog do not close it.
 */
package com.alrolio.tftc.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.victor.loading.rotate.RotateLoading;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        tip = "";
    }
    public LoadingDialog(Context context, int themeResId, String Tip) {
        super(context, themeResId);
        tip = Tip;
    }

    private RotateLoading loadingView;
    private TextView tipView;
    private String tip = "";

    private void initViews(){
        loadingView = (RotateLoading)findViewById(R.id.waiting);
        tipView = (TextView)findViewById(R.id.loading_tip);
        // An empty tip leaves the layout's default text in place.
        if(!tip.equals("")) {
            tipView.setText(tip);
        }
    }

    /**
     * Takes effect only after onCreate has found tipView; earlier calls are dropped rather than
     * stored.
     */
    public void setTip(String Tip){
        if(tipView!=null){
            tipView.setText(Tip);
        }
    }

    @Override
    public void dismiss() {
        if (loadingView.isStart()) {
            loadingView.stop();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingView.start();
    }
}
