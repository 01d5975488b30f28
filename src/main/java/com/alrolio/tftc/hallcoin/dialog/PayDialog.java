/*
 * Builds a full-width payment dialog that collects a masked trade code plus, depending on the
 * session's account record, a phone verification code and a google-code entry. PayDialog.Builder
 * gathers title, mode, button texts and listeners; create(codeType) inflates the layout, stores
 * the input views on the dialog, decides which sections are visible, and wires the buttons. The
 * get-code button queues a validation-code request on the application request queue and starts its
 * countdown. The request is handed the Builder's handler, which resets the user session when a
 * what-0 message carries code 401 or 402.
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
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ApiRequests;

public class PayDialog extends Dialog {

	private Intent intent = null;

	/**
	 * These fields are filled only by Builder.create, which can reach them because Builder is
	 * nested. A PayDialog made directly from its constructor leaves them null, so the getters
	 * below would return null.
	 */
	private LinearLayout phoneCodeLayout;
	private View googleCodeBg;
	private EditText getCodeInput;
	private EditText googleCodeInput;
	private EditText tradeCodeInput;

	private TextView titleView;


	public PayDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Callers read what was typed through these getters, for instance inside the positive
	 * listener, which is handed this dialog.
	 */
	public EditText getGoogleCodeInput(){return googleCodeInput;}

	public EditText getGetCodeInput(){return getCodeInput;}

	public EditText getTradeCodeInput(){return tradeCodeInput;}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * create reads this once, so setMode must be called before create to have any effect.
		 */
		private int mode=0;//0-根据手机和谷歌认证真实情况显示 其他值-不显示手机验证码

		/**
		 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
		 * the Builder, which must have one. Messages are then handled on that thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						// The result code travels in the message's data Bundle under the key code.
						// An absent key reads as 0, and like any value other than 200, 401 and 402
						// it changes nothing.
						Bundle responseData = msg.getData();
						if(responseData.getInt("code") == 200){
							// 请求成功，无需处理
						}else if(responseData.getInt("code") == 401  || responseData.getInt("code") == 402){
							// A code of 401 or 402 resets the shared session. Messages with any
							// other what value fall to default and are ignored.
							UserSession.getInstance().reset();
						}
						break;
					default:
						break;
				}
			}
		};

		/**
		 * The title is shown in the header and is also compared in create against a fixed literal
		 * that hides both extra code sections.
		 */
		public Builder(Context context,String title) {
			this.context = context;
			this.title = title;
		}

		public Builder setMode(int mode){
			this.mode = mode;
			return this;
		}

		public Builder setPositiveButton(String positiveText,
										 final DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,
										 final DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		@SuppressLint("InflateParams")
		public PayDialog create(final int codeType) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PayDialog dialog = new PayDialog(context, R.style.LiCaiSaveDialog);

			View layout = inflater.inflate(R.layout.dialog_pay_new1, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(false);

			// The window attributes are read, changed and written back with setAttributes, which
			// applies the full-width, wrap-content size to the window.
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			wl.width = dm.widthPixels;// 设置宽度
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
			window.setAttributes(wl);

			dialog.googleCodeBg = layout.findViewById(R.id.google_code_bg);
			dialog.titleView = (TextView)layout.findViewById(R.id.tv_title);
			dialog.titleView.setText(title);
			dialog.tradeCodeInput = (EditText)layout.findViewById(R.id.forget_input_trade_code);
			dialog.getCodeInput = (EditText)layout.findViewById(R.id.forget_input_get_code);
			// The password variation masks the trade code as it is typed.
			dialog.tradeCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog.tradeCodeInput.setHint(context.getResources().getString(R.string.trade_input_pwd));
			dialog.getCodeInput.setHint("");

			dialog.googleCodeInput = (EditText)layout.findViewById(R.id.forget_input_google_code);
			dialog.phoneCodeLayout = (LinearLayout)layout.findViewById(R.id.phone_code_lay);

			// getLevel runs in every mode, so a null record would throw here.
			AccountRecord accountInfo = UserSession.getInstance().getRecord();

			int nLevel;
			// With mode 0 the account stage decides the phone-code row; any other mode forces
			// stage 0 and hides it. The level alone decides the google-code section. E.g. mode 0,
			// stage 2, level 0 shows the phone row and hides the google section; mode 1, stage 2,
			// level 1 hides the phone row and shows the google section.
			int nStage  = mode == 0 ? accountInfo.getStage() : 0;
            nLevel = accountInfo.getLevel();

			if (nStage == 0) {
				dialog.phoneCodeLayout.setVisibility(View.GONE);
			} else {
				dialog.phoneCodeLayout.setVisibility(View.VISIBLE);
			}
			if (nLevel == 0) {
				dialog.googleCodeBg.setVisibility(View.GONE);
			} else {
				dialog.googleCodeBg.setVisibility(View.VISIBLE);
			}

			// This check runs after the stage and level checks, so a matching title hides both
			// sections whatever was chosen above.
			if("交易密码".equals(title)){
				dialog.phoneCodeLayout.setVisibility(View.GONE);
				dialog.googleCodeBg.setVisibility(View.GONE);
			}

			// set the confirm button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.pay_btn))
						.setText(positiveText);
				// Without a listener the button keeps its text, but this code attaches no click
				// handler.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.pay_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener receives the dialog and BUTTON_POSITIVE.
									// Nothing here dismisses the dialog, so the listener must do
									// so itself.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
				((Button) layout.findViewById(R.id.get_code_btn))
						.setText(context.getResources().getString(R.string.normal_getcode));

				// The get-code button is wired only when a positive text exists; otherwise it
				// keeps its layout text and gets no listener. Its view in the layout must be a
				// CountDownTimerButton, or the cast throws.
				final CountDownTimerButton button = (CountDownTimerButton) layout.findViewById(R.id.get_code_btn);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is queued before the countdown starts, with a first argument
						// of false and the Builder's handler. The button then stays disabled for
						// 60 seconds.
						BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false,codeType,handler));
						button.startCountDown();
						Log.e("发送验证码请求","已经发送验证码请求");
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
