/*
 * Shows the account security screen with verification statuses and contact text from the session's
 * AccountRecord, the pass and update times held in IntValues, and a gesture lock switch. The lock
 * state lives in the "abs_lay_status" shared preferences, where an empty string means no pattern.
 * initViews, onResume and onActivityResult each read it to set the switch and lockEnabled. Turning
 * the switch on opens SetLockActivity, turning it off clears the stored pattern, and time results
 * write the chosen seconds back into IntValues.
 */
package com.alrolio.tftc.user.safe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.setting.UserMPwdActivity;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

public class UserSafeActivity extends BaseActivity implements android.view.View.OnClickListener {

	public static int unusedCount;
	public static int defaultState=1;
	
	public static String LOCK_SWITCH_KEY = "islockopen";
	/**
	 * Request codes matched in onActivityResult; each result counts only with RESULT_OK.
	 */
	public static int REQUEST_LOCK = 1000;
	public static int REQUEST_PASS_TIME = 1001;
	public static int REQUEST_UPDATE_TIME = 10002;
	public static String PASS_TIME_KEY = "TYME_PASSTIME";
	public static String TIME_EXTRA_KEY = "STRTIME";
	
	public static int REQUEST_MSG_TIME = 200;
	public static int REQUEST_SAFE_MODE = 201;
	
	private TextView emailText;
	private TextView statusMessageView;
	private TextView statusRealView;
	private TextView passTimeText;
	private TextView updateTimeText;
	private LinearLayout passTimeLayout;
	private LinearLayout msgTimeLayout;
	private Context context;
	
	private SwitchButton lockSwitch;
	private SwitchButton orderLockSwitch;

	/**
	 * Tracks whether a pattern is stored and gates the reset row in onClick.
	 */
	private boolean lockEnabled;
	private Intent lockIntent = null;
	
	private int passTime;
	private int updateTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_safe_activity);
		context=UserSafeActivity.this;
		setTitle((String) getResources().getText(R.string.user_setting_account_safe));
		
		initViews();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCK && resultCode == RESULT_OK) {
        	// An empty stored value, such as the empty string written by SetLockActivity's cancel
        	// link, turns the switch off.
        	if("".equals(getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE).getString("abs_lay_status",""))) {
        		lockSwitch.setSwitch(false);
        		lockEnabled = false;
        	} else {
        		lockSwitch.setSwitch(true);
        		lockEnabled = true;
        	}
        } else if (requestCode == REQUEST_PASS_TIME && resultCode == RESULT_OK) {
        	// Without result data the current IntValues.PASS_TIME is kept. The chosen value is written
        	// back to that shared static.
        	int strTime = data == null?IntValues.PASS_TIME:data.getIntExtra(TIME_EXTRA_KEY, IntValues.PASS_TIME);
	        // For example, an extra of 30 shows "30S" and becomes the new IntValues.PASS_TIME.
	        passTimeText.setText(strTime+"S");
	        passTime = strTime;
	        IntValues.PASS_TIME = strTime;
        } else if(requestCode == REQUEST_UPDATE_TIME && resultCode == RESULT_OK) {
			// Same handling as the pass time, applied to the update time.
			int strTime = data == null?IntValues.UPDATE_TIME:data.getIntExtra(TIME_EXTRA_KEY, IntValues.UPDATE_TIME);
	        updateTimeText.setText(strTime+"S");
	        updateTime = strTime;
	        IntValues.UPDATE_TIME = strTime;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private View pendingView = null;
	@Override
	public void onClick(View v) {
		Intent temIntent = null;
		switch (v.getId()) {
		case R.id.user_safe_bg_reset_gesture:
				if(lockEnabled)
				{
					temIntent = new Intent(context,SetLockActivity.class);
					// Mode 2 makes SetLockActivity show the reset title without making its cancel
					// link visible.
					temIntent.putExtra("islock", 2);
				}	
				else
				{
					ToastUtil.show(context, this.getResources().getString(R.string.user_gusture_set));
					return;
				}
				startActivity(temIntent);
			break;
		case R.id.user_safe_bg_login:
			temIntent = new Intent(this, UserMPwdActivity.class);
			startActivity(temIntent);
			break;
		case R.id.user_safe_bg_trade:
            break;
		case R.id.user_safe_bg_message:
			// Stage 0 only shows a toast; any other stage leaves this case with no further action.
			if (UserSession.getInstance().getRecord().getStage() == 0) {
				ToastUtil.show(this, getResources().getText(R.string.not_dev_tip) + "");
				return;
			}
			break;
		case R.id.user_safe_bg_real:
			// Type 0 likewise only shows a toast.
			if (UserSession.getInstance().getRecord().getType() == 0) {
				ToastUtil.show(this, getResources().getText(R.string.not_dev_tip) + "");
				return;
			}
			break;
		// These rows and both switches are registered for clicks but do nothing here.
		case R.id.lay_pass_time:
			return;
		case R.id.lay_msg_time:
			return;
		case R.id.switchbutton:
		case R.id.price_remind:
			return;
		default:
			break;
		}
	}	

	private void initViews() {
		// Registering here replaces the click listener SwitchButton sets on itself. A tap on the
		// lock switch therefore reaches onClick above, where it returns, and only a drag past half
		// the range toggles the switch and calls its change listener.
		findViewById(R.id.switchbutton).setOnClickListener(this);
		
        findViewById(R.id.user_safe_bg_gesture).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_reset_gesture).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_message).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_real).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_login).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_trade).setOnClickListener(this);
		findViewById(R.id.price_remind).setOnClickListener(this);
		// A rank of 0 replaces the trade row's tip with the set_trade_pwd string.
		if(UserSession.getInstance().getRecord().getRank() == 0){
			((TextView) findViewById(R.id.user_safe_bg_trade).findViewById(R.id.trade_pwd_tip)).setText(getResources().getString(R.string.set_trade_pwd));
		}
		
        emailText = (TextView)findViewById(R.id.user_safe_email);
        lockSwitch = (SwitchButton)findViewById(R.id.switchbutton);
        orderLockSwitch = (SwitchButton)findViewById(R.id.switchbutton_order);
        statusMessageView = (TextView)findViewById(R.id.user_safe_statu_message);
        statusRealView = (TextView)findViewById(R.id.user_safe_statu_real);
        passTimeText = (TextView)findViewById(R.id.text_pass_time);
        updateTimeText = (TextView)findViewById(R.id.text_update_time);
        passTimeLayout = (LinearLayout)findViewById(R.id.lay_pass_time);
        msgTimeLayout = (LinearLayout)findViewById(R.id.lay_msg_time);
        passTimeLayout.setOnClickListener(this);
        msgTimeLayout.setOnClickListener(this);
        AccountRecord record = UserSession.getInstance().getRecord();
        // The category replaces the email view's text only when it is not blank; otherwise the
        // layout's text stays.
        if (record.getCategory() != null && !StringUtil.isBlank(record.getCategory()))
            emailText.setText(record.getCategory());
        
    	// Stage 0 shows user_no_yan and any other stage shows user_is_yan, while the type test is
    	// the other way round: only 1 shows user_is_yan.
    	if (record.getStage() == 0) {
			statusMessageView.setText(this.getResources().getString(R.string.user_no_yan));
    	} else {
			statusMessageView.setText(this.getResources().getString(R.string.user_is_yan));
    	}
    	
    	if (record.getType() == 1) {
			statusRealView.setText(this.getResources().getString(R.string.user_is_yan));
    	} else {
			statusRealView.setText(this.getResources().getString(R.string.user_no_yan));
    	}
		SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
    	String gestureStatus = preferences.getString("abs_lay_status", "");
    	lockSwitch.setSwitch(gestureStatus.equals("") ? false : true);
    	lockEnabled = false;
		if(gestureStatus.equals(""))
		{
			lockEnabled = false;
		}
		else
		{
			lockEnabled = true;
		}
		lockSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChanged(SwitchButton sb, boolean state) {
				// This copies state. setSwitch does not call the listener, so the setSwitch
				// calls in onResume and onActivityResult update lockEnabled themselves.
				lockEnabled = state;
				if(state)
				{	
					// No islock extra is passed, so SetLockActivity runs with lockMode 0 and its
					// default title.
					lockIntent = new Intent(context,SetLockActivity.class);
					startActivity(lockIntent);

				}
				else
				{
					// The empty string is the off state that onResume and onActivityResult test
					// for.
					SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putString("abs_lay_status", "");
					editor.commit();
				}
					
			}
		});
		// These local copies start from the shared IntValues and are replaced when a time result
		// arrives.
		passTime = IntValues.PASS_TIME;
		updateTime = IntValues.UPDATE_TIME;
		passTimeText.setText(IntValues.PASS_TIME + "S");
		updateTimeText.setText(IntValues.UPDATE_TIME + "S");
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on return from SetLockActivity; if the user cancelled there, the stored
		// value is empty and the switch goes off here.
		SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
    	String gestureStatus = preferences.getString("abs_lay_status", "");
    	// onResume only turns the switch off. Turning it back on happens in onActivityResult or
    	// initViews.
    	if(gestureStatus.equals("") || gestureStatus == null)
    	{
    		lockSwitch.setSwitch(false);
    		lockEnabled = false;
    	}	
	}
	
}
