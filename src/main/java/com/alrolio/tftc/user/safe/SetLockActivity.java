/*
 * Lets the user set a gesture lock by drawing a pattern twice, then stores it in shared
 * preferences under "abs_lay_status". LockPatternView reports each finished drawing to
 * onPatternDetected. That method keeps the first drawing in chosenPattern, compares the next one
 * against it and advances step. updateStep then clears, re-enables or disables the view to suit
 * that step. A match writes the encoded pattern, returns RESULT_OK and finishes, while the cancel
 * link stores an empty string, which the settings screen reads as no lock.
 */
package com.alrolio.tftc.user.safe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetLockActivity extends Activity implements android.view.View.OnClickListener, android.view.View.OnTouchListener, LockPatternView.PatternListener {

    private TextView titleView;
    private TextView cancelView;
    private Button leftButton;
    private Button rightButton;
    private LockPatternView patternView;
    /**
     * Setup stage: 1 waits for the first drawing, 2 holds the first drawing and waits for the
     * repeat, 3 is a redraw asked for by the right button, and 4 is a compared second drawing; any
     * other value makes updateStep do nothing.
     */
    private int step;// 当前步骤
    /**
     * Read from the "islock" extra in onCreate: 1 shows the cancel link and the reset title, 2
     * shows only the reset title, and anything else (0 when absent) shows the default title.
     */
    private int lockMode;

	private boolean patternMatched = false;
	/**
	 * Null until a first drawing is accepted and set back to null by step 1, so a null here is
	 * what marks the next drawing as the first attempt.
	 */
	private List<LockPatternView.PatternCell> chosenPattern;
	
	/**
	 * 用户开始绘制图案
	 */
	@Override
	public void onPatternStart() {
		Log.d("LockSetupActivity", "onPatternStart");
	}
	/**
	 * 用户在路径上添加了一个点
	 */
	@Override
	public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
		Log.d("LockSetupActivity", "onPatternCellAdded");

	}

	/**
	 * 用户清除了图案
	 */
	@Override
	public void onPatternCleared() {
		Log.d("LockSetupActivity", "onPatternCleared");
	}
	
	/**
	 * 用户完成了一个图案
	 */
	@Override
	public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		Log.d("LockSetupActivity", "onPatternDetected");
		
		// Drawings of fewer than four cells are rejected before either attempt changes. For
		// example, a three-cell stroke shows the wrong state and leaves step and chosenPattern as
		// they were; on step 1 the opening title is kept instead of the error text.
		if (pattern.size() < 4){
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			if(this.step!=1){
				this.titleView.setText(this.getResources().getString(R.string.user_gusture_errorr));
			}
			return;
		}
		   
		if (chosenPattern == null) {
			
			// Keeps its own copy of the cells, so the stored first attempt does not depend on the
			// list object the view passes in.
			chosenPattern = new ArrayList<LockPatternView.PatternCell>(pattern);
			Log.d("LockSetupActivity", "choosePattern = " + Arrays.toString(chosenPattern.toArray()));
			step = 2; 
		
		} else {
			Log.d("LockSetupActivity", "choosePattern = " + Arrays.toString(chosenPattern.toArray()));
			Log.d("LockSetupActivity", "pattern = " + Arrays.toString(pattern.toArray()));
			// List.equals compares position by position, so the same cells drawn in another order
			// count as a mismatch.
			if (chosenPattern.equals(pattern)) {
				Log.d("LockSetupActivity", "pattern = " + Arrays.toString(pattern.toArray()));
				patternMatched = true;
			} else {
				patternMatched = false;
			}

			// Every second drawing of four or more cells lands here, whether it was drawn in step
			// 2 or after a redraw in step 3; updateStep then acts on patternMatched.
			step = 4; 
			
		}
		updateStep();
		
	}

	/**
	 * Cases 1 to 3 and a mismatch in case 4 fall through to enablePattern so the user can draw
	 * again; a match disables the view and leaves first, and an unknown step returns with the view
	 * untouched.
	 */
	private void updateStep() {
		switch (step) {
		case 1: 
            chosenPattern = null;
            patternMatched = false;
            patternView.clearPattern();
            break;
		case 2:
			titleView.setText(this.getResources().getString(R.string.user_gusture_agin));
			patternView.clearPattern();
			break;
		case 3:
			patternView.clearPattern();
			break;
		case 4:
			if (patternMatched) {
				patternView.disablePattern();
				SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString("abs_lay_status", LockPatternView.patternToString(chosenPattern));
				editor.commit();
				setResult(RESULT_OK,new Intent());
				finish();
				return;

			} else {

				// chosenPattern is kept, so the next drawing is compared against the same first
				// attempt.
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				break;
			}

		default:
			return;
		}
		patternView.enablePattern();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,com.alrolio.tftc.activity.MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(RESULT_OK,intent);
		finish();
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty string is the value the settings screen treats as no lock, and RESULT_OK is
		// still returned.
		case R.id.cancel_lock: {
			SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("abs_lay_status", "");
			editor.commit();
			Intent intent = new Intent(this,com.alrolio.tftc.activity.MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
		case R.id.left_btn:
			// In step 2 the left button throws away the first drawing and starts over; in steps 1,
			// 3 and 4 it closes the screen.
			if(this.step==1||this.step==3||this.step==4){
				
				finish();		
			}else if(this.step==2){
				this.step = 1;
				updateStep();
			}
			break;
        case R.id.right_btn:
            if (step == 2) {
                step = 3;
                updateStep();  
           
        } else if (step == 4) {
            // 把手势密码存入 SharedPreferences
             SharedPreferences preferences = getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE);
             Editor editor = preferences.edit();
             editor.putString("abs_lay_status", LockPatternView.patternToString(chosenPattern));
			 editor.commit();
             // Only a lockMode 1 caller is sent on to MainActivity after saving.
             if(lockMode == 1)
             {
            	 Intent intent1 = new Intent(SetLockActivity.this,MainActivity.class);
            	 startActivity(intent1);
             }
			 finish();
			
        }

        break;

		default:
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        cancelView = (TextView) findViewById(R.id.cancel_lock);
        titleView = (TextView) findViewById(R.id.title);
        cancelView.setOnClickListener(this);
        // Step 1 is applied before lockMode is read; case 1 never touches the title, which is set
        // just below.
        step = 1;
        updateStep();
        Intent intent = getIntent();
        lockMode = intent.getIntExtra("islock", 0);
        if(lockMode == 1)
        {
        	titleView.setText(this.getResources().getString(R.string.user_safe_message_reset_gusture));
        	titleView.setVisibility(View.VISIBLE);
        	cancelView.setVisibility(View.VISIBLE);
        }else if(lockMode == 2)
        {
        	titleView.setText(this.getResources().getString(R.string.user_safe_message_reset_gusture));
        }else
        {
        	titleView.setText(this.getResources().getString(R.string.user_safe_message_gesture));
        }
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the analytics agent as a pair.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		event.getAction();
		return true;
	}

	
}
