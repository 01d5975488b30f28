/*
 * Turns Volley failures into short toast messages and sets the retry policy for JSON requests.
 * showVolleyError maps the error's class to an internal code from 27 to 31, and showErrorToast
 * turns that code into a localized string resource.
 */
package com.alrolio.tftc.news;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.util.ToastUtil;

public class NetworkErrors {

	/**
	 * Only codes 27 to 31 show a toast; any other code shows nothing.
	 */
	public static void showErrorToast(Context context, int errCode) {
		switch (errCode) {
		case 27:
			ToastUtil.show(context, context.getResources().getText(
					R.string.network_timeout_error) + "");
			break;
		case 28:
			ToastUtil.show(context, context.getResources().getText(
					R.string.network_network_error) + "");
			break;
		case 30:
			ToastUtil.show(context, context.getResources().getText(
					R.string.network_server_error) + "");
			break;
		case 29:
			ToastUtil.show(context, context.getResources().getText(
					R.string.network_auth_error) + "");
			break;
		case 31:
			ToastUtil.show(
					context,
					context.getResources().getText(
							R.string.network_other_error)
							+ "");
			break;
		default:
			break;
		}
	}

	public static void showVolleyError(Context context, VolleyError error) {
		// 31 is the fallback for any error that matches none of the four checks, such as a
		// ParseError.
		int errCode = 31;
		if (error instanceof TimeoutError) {
			errCode = 27;
		} else if (error instanceof NetworkError) {
			errCode = 28;
		} else if (error instanceof ServerError) {
			errCode = 30;
		} else if (error instanceof AuthFailureError) {
			errCode = 29;
		}

		showErrorToast(context, errCode);
	}

	public static void setRetryPolicy(JsonObjectRequest req) {
		// The timeout is 30000 ms with 0 retries and no backoff, so each request makes exactly one
		// attempt.
		req.setRetryPolicy(new DefaultRetryPolicy(
	              30000,
	              0, 
	              0.0F));
	}
}
