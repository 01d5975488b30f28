/*
 * A button that counts down one minute after startCountDown is called, showing the seconds left
 * while disabled, then re-enabling itself with a resend label; both dialogs below start it right
 * after queueing a verification-code request.
 */
package com.alrolio.tftc.hallcoin.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.alrolio.tftc.R;

public class CountDownTimerButton extends AppCompatButton {
    public CountDownTimerButton(Context context) {
        this(context,null);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        setEnabled(false);
        setBackgroundResource(R.color.text_hint_color);
        // Sixty-second timer ticking once per second. The button is disabled first, so further
        // clicks cannot start a second, overlapping timer during the minute.
        new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 42800 ms left shows 42.
                setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                setText("重新发送");
                setEnabled(true);
                setBackgroundResource(R.color.text_hint_color);
            }
        }.start();
    }
}
