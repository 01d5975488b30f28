/*
 * Shows toasts built from a custom layout with a half-transparent container and a shaped
 * background. Only the latest toast is kept in a static field. A shared Handler cancels short
 * toasts early.
 */
package com.alrolio.tftc.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolio.tftc.R;

public class ToastUtil {
	/**
	 * A Handler built without arguments binds to the looper of the thread that first loads this
	 * class, so that thread must have a looper, as the main thread does.
	 */
	private static Handler handler = new Handler();
	private static Toast toast;
	
	private static Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
			}
		}
	};
	
	public static void show(Context context , String s) {
		showWithDuration(context, s, Toast.LENGTH_SHORT);
	}
	
	public static void showWithDuration(Context context , String s, int duration) {
		// Removing the pending hide first stops a hide scheduled for an earlier toast from cutting
		// this one short. The runnable reads the static field, so it cancels whichever toast is
		// current when it runs.
		handler.removeCallbacks(hideToastRunnable);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_lay, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_content);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_container);
		layout.setAlpha(.5f);
		tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_toast_bg));
		tv.setText(s);
		// Replaces the reference to the previous toast without cancelling it.
		toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
		// a short toast is hidden after 1.5 s; other durations run their full length
		if (duration == Toast.LENGTH_SHORT) {
			handler.postDelayed(hideToastRunnable, 1500);
		}
	}
}
