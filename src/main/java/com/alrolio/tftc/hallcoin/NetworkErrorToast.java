/*
 * Turns a Volley request failure into one of five numeric codes, 27 to 31, and shows the matching
 * localized message as a short toast through ToastUtil. showNetworkError does the classifying and
 * hands the code to showErrorToast, which looks up the string resource. It also installs a fixed
 * retry policy on JSON requests.
 */
package com.alrolio.tftc.hallcoin;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.util.ToastUtil;

public class NetworkErrorToast {
    public static void showErrorToast(Context context, int type) {

        // Codes outside 27 to 31 match only the default branch, so nothing is shown.
        switch (type) {
            case 29:
                ToastUtil.showWithDuration(context, context.getResources().getText(R.string.network_auth_error) + "", Toast.LENGTH_SHORT);
                break;
            case 28:
                ToastUtil.showWithDuration(context, context.getResources().getText(R.string.network_network_error) + "", Toast.LENGTH_SHORT);
                break;
            case 30:
                ToastUtil.showWithDuration(context, context.getResources().getText(R.string.network_server_error) + "", Toast.LENGTH_SHORT);
                break;
            case 27:
                ToastUtil.showWithDuration(context, context.getResources().getText(R.string.network_timeout_error) + "", Toast.LENGTH_SHORT);
                break;
            case 31:
                ToastUtil.showWithDuration(context, context.getResources().getText(R.string.network_other_error) + "", Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

    public static void showNetworkError(Context context, VolleyError error) {
        int type;
        // The first matching subclass decides the code. For example, a TimeoutError gives 27,
        // which shows network_timeout_error. Any other failure, including a plain VolleyError,
        // falls through to 31.
        if (error instanceof TimeoutError)
            type = 27;
        else if (error instanceof NetworkError)
            type = 28;
        else if (error instanceof ServerError)
            type = 30;
        else if (error instanceof AuthFailureError)
            type = 29;
        else
            type = 31;

        showErrorToast(context, type);
    }

    // 30 s timeout, no retries
    public static void applyTimeoutPolicy(JsonObjectRequest req) {
        int timeout = 30000;
        // The arguments are the initial timeout in milliseconds, the retry count and the backoff
        // multiplier. With zero retries there is a single attempt, so the multiplier is never
        // applied.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 0, 0f);
        req.setRetryPolicy(retryPolicy);
    }
}
