/*
 * Screen for the phone-number change flow: it binds a phone-number label, a code input and two
 * buttons, and routes button clicks to onClick. messageHandler turns response bundles into toasts.
 * For codes 401 and 402 it instead clears the user session and opens the login screen for a
 * result. The back key closes the activity directly.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ToastUtil;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView phoneNumberText;
    private EditText googleCodeInput;
    private Button sendMsgButton;
    private Button googleBindSureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        // context is kept in a field so the handler's toasts and the login Intent can use it.
        context=UpdatePhoneActivity.this;
        initViews();
        updateLocale();
    }

    private void updateLocale() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the superclass key handling is not run
        // for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void initViews() {
        phoneNumberText = (TextView) findViewById(R.id.text_phonenum);
        googleCodeInput = (EditText) findViewById(R.id.input_google_code);
        sendMsgButton = (Button) findViewById(R.id.send_msg);
        googleBindSureButton = (Button) findViewById(R.id.google_bind_sure);
        // Both buttons share this activity as their click listener, and onClick tells them apart
        // by view id.
        sendMsgButton.setOnClickListener(this);
        googleBindSureButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg:

                break;
        }
    }

    /**
     * Only message what 0 is handled. It reads "code" and "msg" from the message's data bundle.
     * Code 200 and any code other than 401 or 402 both just toast "msg". For 401 or 402 it shows
     * the exit tip, resets UserSession and starts LoginActivity with request code 10005.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        ToastUtil.show(context, bundle.getString("msg"));
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {//重新登陆
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
            }
        }
    };
    /**
     * Holds the most recent login Intent built by the handler, and is replaced on each 401 or 402
     * response.
     */
    private Intent loginIntent = null;

}
