/*
 * Shows the notice screen that follows an email-type account check, rendering the
 * pwd_email_success text as HTML. The confirm button finishes this screen and ForgetPwdActivity,
 * reaching it through its static instance. The back key opens the login screen and finishes only
 * this one.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;

public class ForgetPwdEMSActivity extends BaseActivity implements View.OnClickListener{
	private TextView forgetEmsInfo;
	private Button forgetButton;
	
	private Intent intent = null;
	
    /**
     * Finds the views and sets their click listeners.
     */
	private void initViews() {
		forgetEmsInfo = (TextView) findViewById(R.id.forget_email_tip);
		// Html.fromHtml lets the string resource carry markup that the TextView renders.
		forgetEmsInfo.setText(Html.fromHtml(getResources().getString(R.string.pwd_email_success)));
		forgetButton = (Button) findViewById(R.id.forget_button_confirm);
		forgetButton.setOnClickListener(this);
	}
	
	@Override
	public void initData(Bundle bundle) {
		this.setActionBarTitle(getResources().getText(R.string.forget_title_forget)+"");
		this.initViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_password_email_success;
	}

	@Override
	public void onClick(View vid) { 
		switch (vid.getId()) {
		case R.id.forget_button_confirm :
				// Finishing the first screen here as well keeps the user from landing back on the
				// account entry step.
				ForgetPwdActivity.instance.finish();
				finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        	intent = new Intent(this,LoginActivity.class);
	        	startActivity(intent);
	        	finish();
	            return false;
	        }
	        return super.onKeyDown(keyCode, event);
	}
}
