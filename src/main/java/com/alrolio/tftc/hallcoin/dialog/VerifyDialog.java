/*
 * Builds a full-width verification dialog with a masked trade-code field and a get-code button
 * that always requests validation-code type 8. VerifyDialog.Builder collects button texts and
 * listeners. create inflates the dialog_delete layout, fills the dialog's view fields, hides the
 * phone-code row and the google-code section for every account, and wires the buttons. Pressing
 * get-code queues a request carrying the Builder's handler and starts the button's one-minute
 * countdown. The handler resets the user session when a what-0 message reports code 401 or 402.
 */
package com.alrolio.tftc.hallcoin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ApiRequests;

public class VerifyDialog extends Dialog {

    private Intent intent = null;

    /**
     * These fields are set only inside Builder.create, which reaches them because Builder is
     * nested. A dialog built directly from the constructor leaves them null.
     */
    private LinearLayout phoneCodeLayout;
    private View googleCodeBg;
    private EditText getCodeInput;
    private EditText googleCodeInput;
    private EditText tradeCodeInput;

    /**
     * The theme goes straight to Dialog; Builder.create always passes R.style.LiCaiSaveDialog.
     */
    public VerifyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters return the Builder for chaining, and their values take effect only when create
     * runs. Each create call makes a separate dialog that shares the same listeners and handler.
     */
    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * The no-argument Handler constructor ties it to the Looper of the thread that constructs
         * the Builder, so building one on a thread without a Looper fails at that point. Messages
         * are handled on that thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The code is read from the data Bundle key code. An absent key reads as
                        // 0, which, like any value besides 200, 401 and 402, leaves the session as
                        // it is.
                        Bundle responseData = msg.getData();
                        if(responseData.getInt("code") == 200){
                            // 请求成功，无需处理
                        }else if(responseData.getInt("code") == 401  || responseData.getInt("code") == 402){
                            // Codes 401 and 402 reset the shared session. Other message kinds fall
                            // to default and are ignored.
                            UserSession.getInstance().reset();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Only the context is stored, and this builder sets no title text on the layout.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Passing null text hides the confirm button, and create then also leaves the get-code
         * button without a listener.
         */
        public Builder setPositiveButton(String positiveText,
                                          final DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Passing null text hides the cancel button. A non-null text with a null listener shows a
         * button that this code gives no click handler.
         */
        public Builder setNegativeButton(String negativeText,
                                          final DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public VerifyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final VerifyDialog dialog = new VerifyDialog(context, R.style.LiCaiSaveDialog);

            View layout = inflater.inflate(R.layout.dialog_delete, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Touches outside the dialog leave it open.
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);

            // The width comes from the display's pixel width and the height wraps the content.
            // setAttributes then applies the changed parameters to the window.
            wl.width = dm.widthPixels;// 设置宽度
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
            window.setAttributes(wl);

            dialog.googleCodeBg = layout.findViewById(R.id.google_code_bg);
            dialog.tradeCodeInput = (EditText)layout.findViewById(R.id.forget_input_trade_code);
            dialog.getCodeInput = (EditText)layout.findViewById(R.id.forget_input_get_code);
            // The password variation masks the trade code, and the code field gets a fixed hint.
            dialog.tradeCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.tradeCodeInput.setHint(context.getResources().getString(R.string.trade_input_pwd));
            dialog.getCodeInput.setHint("验证码");
            dialog.googleCodeInput = (EditText)layout.findViewById(R.id.forget_input_google_code);
            dialog.phoneCodeLayout = (LinearLayout)layout.findViewById(R.id.phone_code_lay);

            AccountRecord accountInfo = UserSession.getInstance().getRecord();
            accountInfo.getLevel();
            accountInfo.getStage();

            // Both extra sections are hidden for every account, whereas PayDialog decides from
            // stage, level and mode.
            dialog.phoneCodeLayout.setVisibility(View.GONE);
            dialog.googleCodeBg.setVisibility(View.GONE);

            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.pay_btn))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.pay_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener must
                                    // close it.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                ((Button) layout.findViewById(R.id.get_code_btn))
                        .setText("发送验证码");

                // The view in the layout must be a CountDownTimerButton, otherwise this cast
                // throws. The get-code label and listener are set only when a confirm text exists.
                final CountDownTimerButton button = (CountDownTimerButton) layout.findViewById(R.id.get_code_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code type is fixed at 8 here, whereas PayDialog takes it from
                        // create. The request is queued before the countdown starts, and the
                        // button then stays disabled for 60 seconds.
                        BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false,8,handler));
                        button.startCountDown();
                        Log.e("ceshihi","nihhhhhhhhhh");
                    }
                });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.pay_btn).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets BUTTON_NEGATIVE and the dialog; as with
                                    // confirm, dismissal is left to it.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
