/*
 * Builds the settings screen. ViewUtils injects the annotated views, showSettings fills in the
 * version label, exit-row visibility, real name and language label, and onClick routes each row
 * either to another activity or to an in-place action. The version row runs a version check whose
 * JSON reaches updateHandler, which compares the server version with the local one and shows a
 * forced or an optional update dialog. Declining the optional update sets needDownload, so the
 * next tap on the version row downloads directly. The static instance points at the live activity
 * and is cleared in onDestroy only while it still refers to this one.
 */
package com.alrolio.tftc.user.setting;

import com.android.volley.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.dialog.ConfirmCallback;
import com.alrolio.tftc.dialog.DialogHelper;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.activity.HaveRealActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.activity.ToRealActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ApkUpdater;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description:设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Cleared in onDestroy only when it still equals this activity, so a newer instance created
	 * before the old one is destroyed (e.g. through recreate) is not wiped.
	 */
	public static SettingActivity instance;
	
	//安全
	@ViewInject(value = R.id.user_setting_safe) LinearLayout safeLay;
	//版本
	@ViewInject(value = R.id.user_setting_version) LinearLayout versionLay;
	@ViewInject(value = R.id.user_setting_version_code) TextView versionCodeText;
	//关于我们
	@ViewInject(value = R.id.user_setting_about_us) LinearLayout aboutUsLay;
	//安全退出
	@ViewInject(value = R.id.user_setting_exit) LinearLayout exitLay;
	//多语言设置
	@ViewInject(value = R.id.user_setting_language) LinearLayout languageLay;	
	//实名认证
	@ViewInject(value = R.id.user_real_ver) LinearLayout realVerLay;
	//当前语言
	@ViewInject(value = R.id.user_language) TextView languageText;
	@ViewInject(value = R.id.real_name) TextView realNameText;
	//等级
	@ViewInject(value = R.id.user_level_lay) LinearLayout userLevelLay;
	
	private Context context;
	private Intent intent = null;
	
	private LoadingDialog loadingDialog;
	
	//当前应用版本名
	private String versionName;
	//本地应用版本名
	private String localVersionName;
	//服务器应用版本名
	private String serverVersion;
	//下载地址
	private String downloadUrl;
	//是否需要更新
	private boolean needDownload = false;

	/**
	 * Read from the session in showSettings to choose the real-name label.
	 */
	private AccountRecord userInfo;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		context = this;
		instance = this;

		// Must run after setContentView and before initListeners, since the annotated fields stay
		// null until injection.
		ViewUtils.inject(this); 
		initListeners();
		showSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void initListeners() {
		realVerLay.setOnClickListener(this);
		safeLay.setOnClickListener(this);
		aboutUsLay.setOnClickListener(this);
		exitLay.setOnClickListener(this);
		languageLay.setOnClickListener(this);
		versionLay.setOnClickListener(this);
		userLevelLay.setOnClickListener(this);
	}

	private void showSettings() {
		setTitle((String) getResources().getText(R.string.user_setting));
		// When LANGUAGE_CHANGED is nonzero, the flag is reset and this instance leaves
		// loadingDialog and the version fields unset; this is why the version click checks
		// loadingDialog for null.
		if(IntValues.LANGUAGE_CHANGED==0){
			loadingDialog = new LoadingDialog(this, R.style.Transparent2);
			loadingDialog.setTip(getResources().getString(R.string.text_jy_version));	
			
			PackageManager pm = getPackageManager();
		    PackageInfo packageInfo;
			try {
				// If the package is not found, the stack trace is printed and the version label
				// and version fields keep their previous values.
				packageInfo = pm.getPackageInfo("com.alrolio.tftc", 0);
				versionCodeText.setText(getResources().getString(R.string.text_version)
						+packageInfo.versionName);
			    versionName = packageInfo.versionName;
			    localVersionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			IntValues.LANGUAGE_CHANGED=0;
		}
		
		// The exit row appears only for a record whose isChecked() is true.
		if(UserSession.getInstance().getRecord().isChecked()){
			exitLay.setVisibility(View.VISIBLE);
		}else{
			exitLay.setVisibility(View.GONE);
		}
		
		userInfo = UserSession.getInstance().getRecord();
		// The stored name is shown only when type is 1 and the description is non-blank; otherwise
		// the "not set" text is used.
		if(userInfo.getType() == 1 && !StringUtil.isBlank(userInfo.getDesc())){
			realNameText.setText(userInfo.getDesc());
		}else{
			realNameText.setText(getResources().getString(R.string.text_no_set));
		}
		refreshLanguageText();
	}

	/**
	 * @Description:更新语言设置文本
	 */
	private void refreshLanguageText() {
		
		// Reads the saved choice, defaulting to 0. Choice 0 follows the system locale's country: a
		// China country code gets the same label as choice 1, a Taiwan code the same as choice 2,
		// and anything else English. Values above 2 also show English.
		IntValues.LANGUAGE_CHOICE = (Integer) PrefsUtil.load(this, "language_choice", 0);
		switch (IntValues.LANGUAGE_CHOICE) {

		case 0:
			getResources().getConfiguration();
			String country = Locale.getDefault().getCountry();
			if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())){
				languageText.setText("\u7b80\u4f53\u4e2d\u6587");
			}else if (country.equals(Locale.TAIWAN.getCountry())) {
				languageText.setText("\u7e41\u4f53\u4e2d\u6587");
			}else {
				languageText.setText("English");
			}
			break;
		case 1:
			languageText.setText("\u7b80\u4f53\u4e2d\u6587");
			break;
		case 2:
			languageText.setText("\u7e41\u4f53\u4e2d\u6587");
			break;
		default:
			languageText.setText("English");
			break;
		}
	}
	private void goMain() {
		intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
		// NEW_TASK lets the start run as a fresh task entry when needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Cases that only pick a target end with break and share the startActivity at the bottom;
		// cases that start activities themselves or do other work return early.
		switch (v.getId()) {
		//关于我们
		case R.id.user_setting_about_us:
			intent = new Intent(this, AboutActivity.class);
			break;
		//安全退出
		case R.id.user_setting_exit:
			// Logging out clears the session before LoginActivity opens, then this screen finishes
			// so Back cannot return to it.
			UserSession.getInstance().reset();
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		//多语言设置
		case R.id.user_setting_language:
			intent = new Intent(this, LanguageActivity.class);
			startActivityForResult(intent, 1);
			return;
		//安全
		case R.id.user_setting_safe:			
			// Users whose record is not checked are sent to login instead of the security screen.
			if (UserSession.getInstance().getRecord().isChecked()) {
				intent = new Intent(this, NewUserSafeActivity.class);			
			}else {
				intent = new Intent(this, LoginActivity.class);
			}
			break;
		//版本
		case R.id.user_setting_version:
			// Set only by declining an optional update, so a later tap downloads from the stored
			// URL without checking again.
			if(needDownload){
				ApkUpdater.downloadAndInstall(downloadUrl, context);
				return;
			}
			PackageManager pm = getPackageManager();
		    PackageInfo packageInfo;
			try {
				packageInfo = pm.getPackageInfo("com.alrolio.tftc", 0);
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				// The reply is delivered to updateHandler, which dismisses the loading dialog
				// shown just above.
				BaseApplication.getRequestQueue().add(requestVersionCheck(packageInfo.versionName, 0,updateHandler));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return;
		case R.id.user_real_ver:
			// Unverified users open ToRealActivity with request 1000, so onActivityResult can
			// refresh the name; verified users get the read-only screen.
			if (UserSession.getInstance().getRecord().getType() != 1) {
				intent = new Intent(SettingActivity.this, ToRealActivity.class);
				startActivityForResult(intent, 1000);
			} else {
				intent = new Intent(SettingActivity.this, HaveRealActivity.class);
				startActivity(intent);
			}
			return;
		case R.id.user_level_lay:
			intent = new Intent(SettingActivity.this, LevelActivity.class);
			startActivity(intent);
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	//检查版本
	public JsonObjectRequest requestVersionCheck(String version, int terminal,
			final Handler handler) {
		ServerConfig.getInstance();
		// String.format with no arguments returns the path unchanged; ServerConfig turns it into
		// the full URL.
		String url = ServerConfig.getServerUrl(String.format("/app/v1/version_android"));
		com.android.volley.toolbox.JsonObjectRequest request;
		request = new com.android.volley.toolbox.JsonObjectRequest(
				Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Success JSON and Volley errors are both turned into handler messages,
						// and the request gets the long-timeout retry policy before it is returned
						// for queueing.
						ApiResponseHandler.handleUpdateJson(handler, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						VolleyErrorHandler.dispatchVolleyError(handler, error);
					}
				});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			// 查检询版本
			case 24:
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Bundle b = msg.getData();
				String version = b.getString("version");
				
				if (b.getInt("code") == 200) {
					if (versionName.equals(version)) {
						ToastUtil.show(context,getResources().getString(R.string.text_new_version));
						return;
					}
					ToastUtil.show(context,getResources().getString(R.string.text_current_version)
							+ b.getString("version"));
				}  else {
					ToastUtil.show(context,b.getString("msg"));
				}
			}
		}
	};
	
	/**
	 * Dismisses the loading dialog for every message, then acts only on what 24.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
				//查检询版本
				case 24:
					Bundle b = msg.getData();
					String version = b.getString("version");
					serverVersion = version;
					String isUpdate = b.getString("isupdate");
					final String url = b.getString("downloadurl");
					downloadUrl = url;
					// A resultCode of 10000 means the check succeeded; a null or blank isupdate
					// then ends silently, and any other resultCode toasts "msg".
					if (b.getInt("resultCode") == 10000) {
						
						if(isUpdate ==null){
							return;
						}
						if(StringUtil.isBlank(isUpdate))
						{
							return;
						}
						String tip = "";
						String verifyText = "";
						String cancelText = "";
						String tipText = "";
						// An isupdate of "1" shows a forced dialog (mode 2) whose cancel kills the
						// process; any other non-blank value shows an optional dialog (mode 1).
						// Example: local "1.2.0", server "1.3.0", isupdate "0" gives the optional
						// dialog, while equal versions only toast that the app is current.
						if (b.getString("isupdate").equals("1")) {
							if (!version.equals(localVersionName)) {
								// 更新
								if (SettingActivity.this.isFinishing()) {
									return;
								}
								tip = getResources().getString(R.string.text_check_version) + b.getString("version");
								cancelText = getResources().getString(R.string.text_exit);
								verifyText = getResources().getString(R.string.text_update);
								tipText = getResources().getString(R.string.text_need_update);
								DialogHelper.showVerifyDialog(context,tip, cancelText,verifyText,tipText,2,
										new ConfirmCallback() {
											@Override
											public void onConfirm() {
												super.onConfirm();
												ApkUpdater.downloadAndInstall(url,context);
											}

											@Override
											public void onCancel() {
												super.onCancel();
												finish();
												android.os.Process
														.killProcess(android.os.Process.myPid());
											}
										});
							} else {
								ToastUtil.show(context,getResources().getString(R.string.text_new_version));
							}
						} else {
							if (!version.equals(localVersionName)) {
								// 更新
								if (SettingActivity.this.isFinishing()) {
									return;
								}
								tip = getResources().getString(R.string.text_check_version) + b.getString("version");
								cancelText = getResources().getString(R.string.text_nexttime_update);
								verifyText = getResources().getString(R.string.text_update);
								tipText = getResources().getString(R.string.text_please_update);
								DialogHelper.showVerifyDialog(context,tip, cancelText,verifyText,tipText,1,
										new ConfirmCallback() {
											@Override
											public void onConfirm() {
												super.onConfirm();
												ApkUpdater.downloadAndInstall(url,context);
											}

											@Override
											public void onCancel() {
												// Declining only relabels the version row and sets
												// needDownload; nothing is downloaded until the row
												// is tapped again.
												super.onCancel();
												//非强制更新
												versionCodeText.setText(getResources().getString(R.string.text_download_update));
												needDownload = true;
											}
										});

								
							} else {
								ToastUtil.show(context,getResources().getString(R.string.text_new_version));
							}
						}
						
					} else {
						ToastUtil.show(context,b.getString("msg"));
					}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 (language) recreates this screen and restarts MainActivity whatever the
		// resultCode is. Request 1000 updates the shown name only if the record's type has become
		// 1.
		switch (requestCode) {
		//语言设置
		case 1:
			recreate();
			goMain();
			break;
		case 1000:
			if (UserSession.getInstance().getRecord().getType() == 1) {
				realNameText.setText(UserSession.getInstance().getRecord().getDesc());
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
