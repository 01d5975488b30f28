/*
 * Sets or checks a gesture pattern, depending on the "type" extra: 0 sets a pattern and 1 verifies
 * one. In set mode, the first complete pattern is held in firstPassword. The second must match it
 * before it is saved under the preference key "gesture_password". In verify mode, the saved
 * pattern is loaded into firstPassword at start, and each drawing is compared with it. A match
 * sets RESULT_OK and finishes. A mismatch shows the error state for 1000 ms and stays on the
 * screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.wangnan.library.GestureLockView;

public class SetGesturepassword extends BaseActivity implements View.OnClickListener {
    TextView tipView;
    GestureLockView gestureLockView;
    /**
     * In set mode, holds the first drawing; in verify mode, holds the stored pattern.
     * secondPassword holds the latest drawing.
     */
    private String firstPassword;
    private String secondPassword;
    // 0 设置手势密码 1 验证手势
    private int type;

    @Override public void onClick(View v) {

    }

    @Override protected int getLayoutId() {
        return R.layout.activity_set_gesture_password;
    }

    @Override  public void initData(Bundle savedInstanceState) {
        // Defaults to 0, so a missing extra means set mode.
        type = getIntent().getIntExtra("type", 0);
        setActionBarTitle(getResources().getString(R.string.string_gesture_password));
        initGestureLock();
        loadSavedPassword();

    }
    private void loadSavedPassword() {
        if (type == 1) {
            // Defaults to "" when no pattern has been saved yet.
            firstPassword = (String) PrefsUtil.load(context, "gesture_password", "");
        }
    }

    private void initGestureLock() {
        tipView = (TextView) findViewById(R.id.tv_gesture_msg);
        gestureLockView = (GestureLockView) findViewById(R.id.glv);
        gestureLockView.setPainter(new com.wangnan.library.painter.AliPayPainter());
        gestureLockView.setGestureLockListener(new com.wangnan.library.listener.GestureLockListener() {
            @Override public void onStarted() {
            }

            @Override public void onProgress(String newPassword) {
            }

            @Override public void onComplete(String oldPassword) {
                // Empty patterns are ignored. Any pattern string shorter than 6 characters is
                // rejected with a message and stays on screen.
                if (TextUtils.isEmpty(oldPassword)) {
                    return;
                }
                if (oldPassword.length() < 6) {
                    tipView.setText(R.string.string_gesture_min);
                    gestureLockView.showErrorStatus(1000L);
                    return;
                }
                if (type == 0) {

                    // The first drawing is kept, and the view is cleared for the confirming second
                    // drawing.
                    if (StringUtil.isBlank(firstPassword)) {
                        firstPassword = oldPassword;
                        tipView.setText(R.string.string_input_gesture_twice);
                        gestureLockView.clearView();
                        return;
                    } else {
                        secondPassword = oldPassword;
                        if (firstPassword.equals(secondPassword)) {
                            tipView.setText(R.string.string_set_gesture_success);
                            ToastUtil.show(context, getResources().getString(R.string.string_set_gesture_success));
                            PrefsUtil.save(context, "gesture_password", firstPassword);
                        } else {
                            gestureLockView.showErrorStatus(1000L);
                            tipView.setText(R.string.string_gesture_not_same);
                            // Clearing the stored first pattern makes the next drawing start the
                            // process over as a new first pattern.
                            firstPassword = null;
                            return;
                        }
                    }
                } else {
                    secondPassword = oldPassword;
                    // A failed check does not reset anything, so the user can retry any number of
                    // times.
                    if (firstPassword.equals(secondPassword)) {
                        tipView.setText(R.string.string_vertify_gesture_success);
                        ToastUtil.show(context, getResources().getString(R.string.string_vertify_gesture_success));
                    } else {
                        gestureLockView.showErrorStatus(1000L);
                        tipView.setText(R.string.string_vertify_gesture_fail);
                        return;
                    }
                }
                // Reached only after a matching pattern in either mode.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


}
