/*
 * Logs the user out: it shows the exit tip, resets the shared UserSession, and then opens
 * LoginActivity, either as a plain start or for a result.
 */
package com.alrolio.tftc.util.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrolio.tftc.R;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ToastUtil;

public class LoginRedirect {
	public static void logoutAndRedirect(Context ctx) {
		ToastUtil.show(ctx, ctx.getResources().getString(R.string.exit_tip));
		
		reset(ctx);
		
		Intent intent = new Intent(ctx, LoginActivity.class);
		// If LoginActivity is already in the task, the activities above it are closed and the
		// existing instance receives this intent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
	
	public static void logoutForResult(Context ctx, int requestCode) {
		ToastUtil.show(ctx, ctx.getResources().getString(R.string.exit_tip));
		
		reset(ctx);
		
		// ctx must be an Activity, or the cast throws ClassCastException. The result comes back to
		// that activity with requestCode.
		Intent intent = new Intent(ctx, LoginActivity.class);
		((Activity)ctx).startActivityForResult(intent, requestCode);
	}
	
	private static void reset(Context context) {
		UserSession session = UserSession.getInstance();
        session.reset();
	}
}
