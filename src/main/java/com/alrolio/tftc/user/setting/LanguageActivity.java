/*
 * Lets the user pick simplified Chinese, traditional Chinese (Taiwan) or English. The choice is
 * saved under "language_choice" as 1, 2 or 3 and marked with a check image. updateLocale then
 * applies it to the app resources and restarts the UI from the main screen with the log-in screen
 * on top. IntValues.LANGUAGE_CHANGED is set to 1 after each choice.
 */
package com.alrolio.tftc.user.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.activity.SplashActivity;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener{
	
	private View chineseOption;
	private View chineseTwOption;
	private View englishOption;
	private ImageView chineseCheck;
	private ImageView chineseTwCheck;
	private ImageView englishCheck;

	private void initViews() {
		chineseOption = findViewById(R.id.language_chinese);
		chineseTwOption = findViewById(R.id.language_chinese_tw);
		englishOption = findViewById(R.id.language_english);
		chineseOption.setVisibility(View.GONE);
		chineseCheck = findViewById(R.id.chinese_c);
		chineseTwCheck = findViewById(R.id.chineseTW_c);
		englishCheck = findViewById(R.id.english_c);
		chineseOption.setOnClickListener(this);
		chineseTwOption.setOnClickListener(this);
		englishOption.setOnClickListener(this);

		chineseOption.setVisibility(View.VISIBLE);
		// Reads the stored choice with default 0. Values 0 and 1 and any unknown value check
		// simplified Chinese, 2 checks Taiwan and 3 checks English.
		int language = (int) PrefsUtil.load(this, "language_choice", 0);
		switch (language) {
			case 0:
				chineseCheck.setVisibility(View.VISIBLE);
				chineseTwCheck.setVisibility(View.INVISIBLE);
				englishCheck.setVisibility(View.INVISIBLE);
				break;
			case 1:
			default:
				chineseCheck.setVisibility(View.VISIBLE);
				chineseTwCheck.setVisibility(View.INVISIBLE);
				englishCheck.setVisibility(View.INVISIBLE);
				break;
			case 2:
				chineseCheck.setVisibility(View.INVISIBLE);
				chineseTwCheck.setVisibility(View.VISIBLE);
				englishCheck.setVisibility(View.INVISIBLE);
				break;
			case 3:
				chineseCheck.setVisibility(View.INVISIBLE);
				chineseTwCheck.setVisibility(View.INVISIBLE);
				englishCheck.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void updateLocale() {
		// Defaults to 1 here, so with nothing stored the locale becomes simplified Chinese.
		int which = (int) PrefsUtil.load(this, "language_choice", 1);

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Case 0 goes by the device's country, not its language. For example, a device whose
		// country is TW gets the Taiwan locale, and any country other than CN or TW gets English.
		String lang = Locale.getDefault().getCountry();// 获得本机国家码
		Locale locale = null;
		switch (which) {
			case 0:
				if (lang.equals(Locale.SIMPLIFIED_CHINESE.getCountry()))
					locale = Locale.SIMPLIFIED_CHINESE;
				else if (lang.equals(Locale.TAIWAN.getCountry()))
					locale = Locale.TAIWAN;
				else
					locale = Locale.ENGLISH;
				break;
			case 1:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 2:
				locale = Locale.TAIWAN;
				break;
			case 3:
				locale = Locale.US;
				break;
			default:
				locale = Locale.US;
				break;
		}
		
		// Writes the locale into the resources configuration. updateConfiguration affects strings
		// loaded afterwards, which is why the main screen is recreated and relaunched below.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, metrics);
		// Returns result code 1 to the activity that started this one.
		setResult(1);
		finish();
		if (MainActivity.instance != null) {
			MainActivity.instance.recreate();
		}
		// Clears the session, so the user must log in again after switching language: the log-in
		// screen is started last, over the main screen.
		UserSession.getInstance().reset();
		startActivity(new Intent(LanguageActivity.this, SplashActivity.class));
		if(SettingActivity.instance != null){
			SettingActivity.instance.finish();
		}
		if(MainActivity.instance != null){
			MainActivity.instance.finish();
		}
		finish();

		if (SettingActivity.instance != null) {
			SettingActivity.instance.finish();
		}
		if (MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		finish();

		if (SettingActivity.instance != null) {
			SettingActivity.instance.finish();
		}
		// Passes the extra "language" = 1 to the new MainActivity.
		Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
		intent.putExtra("language", 1);
		startActivity(intent);
		startActivity(new Intent(LanguageActivity.this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language_chinese:
			// Each option saves its code before updateLocale reads it back, so this order matters.
			PrefsUtil.save(this, "language_choice", 1);
			chineseCheck.setVisibility(View.VISIBLE);
			chineseTwCheck.setVisibility(View.INVISIBLE);
			englishCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.language_chinese_tw:
			PrefsUtil.save(this, "language_choice", 2);
			chineseCheck.setVisibility(View.INVISIBLE);
			chineseTwCheck.setVisibility(View.VISIBLE);
			englishCheck.setVisibility(View.INVISIBLE);
			break;
		// Of the three views wired to this listener, only language_english reaches here, and it
		// saves 3 for English.
		default:
			PrefsUtil.save(this, "language_choice", 3);
			chineseCheck.setVisibility(View.INVISIBLE);
			chineseTwCheck.setVisibility(View.INVISIBLE);
			englishCheck.setVisibility(View.VISIBLE);
			break;
		}
		updateLocale();
		// Runs after updateLocale returns; finish() only schedules the activity's end, so this
		// line still executes.
		IntValues.LANGUAGE_CHANGED=1;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setTitle(getResources().getString(R.string.chose_language));
        initViews();
    }
}
