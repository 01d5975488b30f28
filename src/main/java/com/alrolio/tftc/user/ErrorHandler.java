/*
 * Turns Volley failures into toast messages. showVolleyError maps the error's class to a code from
 * 27 to 31, and showErrorToast chooses the string resource for that code, showing nothing for any
 * other code. setRetryPolicy gives a request a 30-second timeout and no retries.
 */
package com.alrolio.tftc.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.util.ToastUtil;

public class ErrorHandler {

    /**
     * Codes outside 27 to 31 fall to the default case and show no toast.
     */
    public static void showErrorToast(Context context, int error){
        switch (error){
            case 27:
                ToastUtil.show(context, context.getResources().getText(R.string.network_timeout_error) + "");
                break;
            case 30:
                ToastUtil.show(context, context.getResources().getText(R.string.network_server_error) + "");
                break;
            case 28:
                ToastUtil.show(context, context.getResources().getText(R.string.network_network_error) + "");
                break;
            case 29:
                ToastUtil.show(context, context.getResources().getText(R.string.network_auth_error) + "");
                break;
            case 31:
                ToastUtil.show(context, context.getResources().getText(R.string.network_other_error) + "");
                break;
            default:
                break;

        }
    }

    public static void showVolleyError(Context context, VolleyError volleyError){
        int code;
        // Order matters only for subclasses: Volley's NoConnectionError extends NetworkError and
        // so maps to 28, while classes such as ParseError match none of the checks and get 31.
        if (volleyError instanceof TimeoutError) {
            code = 27;
        } else if (volleyError instanceof NetworkError) {
            code = 28;
        } else if (volleyError instanceof ServerError) {
            code = 30;
        } else if (volleyError instanceof AuthFailureError) {
            code = 29;
        } else {
            code = 31;
        }

        showErrorToast(context, code);
    }

    public static void setRetryPolicy(final JsonObjectRequest request) {
        //设置超时提交
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 0, 0);

        request.setRetryPolicy(retryPolicy);
    }

}
