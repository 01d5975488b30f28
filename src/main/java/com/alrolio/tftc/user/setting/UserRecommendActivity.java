/*
 * Shows the signed-in user's id and code from the session record and offers a share panel.
 * initData sets the title and calls initViews, which binds the share button and fills the two text
 * views. A share tap that passes ClickUtil's rapid-click check initialises ShareSDK and opens a
 * OnekeyShare dialog pointing at ServerConfig.downloadUrl.
 */
package com.alrolio.tftc.user.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alrolio.tftc.R;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.tftc.base.BaseActivity;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class UserRecommendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ewmBitmap;
	private TextView recommend_person, text_my_code;
	private AccountRecord info;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recommend_new;
	}

	private void initViews() {
        ewmBitmap = (ImageView) findViewById(R.id.ewm);
	    recommend_person = (TextView) findViewById(R.id.recommend_person);
        text_my_code = (TextView) findViewById(R.id.text_my_code);
		findViewById(R.id.share).setOnClickListener(this);
		info = UserSession.getInstance().getRecord();
		// Both values come from the session record at the time the screen opens and are printed as
		// decimal numbers with %d.
		recommend_person.setText(String.format("%d", info.getId()));
		text_my_code.setText(String.format("%d", info.getCode()));
	}

	private void showShareDialog() {
		// The SDK is initialised on each share tap, before the share object is built and shown.
		ShareSDK.initSDK(this);

		cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setTitle(getResources().getString(R.string.text_share_title));
		// 分享内容
		oks.setText(""+getResources().getString(R.string.text_share_content));
		// imageurl
		oks.setImageUrl("http://app-download.example/android/120.png");

		oks.setTitleUrl(ServerConfig.downloadUrl);
		oks.setUrl(ServerConfig.downloadUrl);

		// Runs for each platform the user picks. Only for Sina Weibo is the text replaced with the
		// share content, a space and the download URL, with the URL and image set again. Other
		// platforms keep the values set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				if (SinaWeibo.NAME.equals(platform.getName())) {
					shareParams.setText(getResources().getString(R.string.text_share_content) + " " + ServerConfig.downloadUrl);
					shareParams.setUrl(ServerConfig.downloadUrl);
					shareParams.setImageUrl("http://app-download.example/android/120.png");
				}
			}
		});

		oks.show(UserRecommendActivity.this);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setActionBarTitle(getResources().getString(R.string.text_recommend));
		initViews();
	}

	@Override
	public void onClick(View view) {
		// Taps that ClickUtil counts as too rapid are ignored for every view handled here.
		if (ClickUtil.isRapidClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.backbg:
				finish();
				break;
			case R.id.share:
				showShareDialog();
				break;
			default:
				break;
		}
	}
}
