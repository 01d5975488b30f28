/*
 * Maps a Volley error to one of the codes 27 to 31 on a Handler, which
 * ErrorMessages.showNetworkError turns into a toast, and gives a request a single long attempt.
 */
package com.alrolio.tftc.net;

import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

// 将 Volley 异常分类为自定义错误码并通知 UI；同时可为请求设置 30 秒超时策略
public class VolleyErrorHandler {
    public static void dispatchVolleyError(android.os.Handler handler, VolleyError error) {
        // NoConnectionError extends NetworkError in Volley, so it also becomes 28; ParseError and
        // a plain VolleyError fall to 31.
        if (error instanceof TimeoutError) {
            Message msg = handler.obtainMessage();
            msg.what = 27;
            handler.sendMessage(msg);
        }
        else if (error instanceof NetworkError) {
            Message msg = handler.obtainMessage();
            msg.what = 28;
            handler.sendMessage(msg);
        }
        else if (error instanceof ServerError) {
            Message msg = handler.obtainMessage();
            msg.what = 30;
            handler.sendMessage(msg);
        }
        else if (error instanceof AuthFailureError) {
            Message msg = handler.obtainMessage();
            msg.what = 29;
            handler.sendMessage(msg);
        }
        else {
            Message msg = handler.obtainMessage();
            msg.what = 31;
            handler.sendMessage(msg);
        }
    }
    // 30s 超时、不重试
    public static void applyLongTimeoutPolicy(JsonObjectRequest request) {
        int SOCKET_TIMEOUT = 30000;
        // With zero retries the backoff multiplier 0.0 is never used, so a request that waits past
        // 30 seconds fails once with a TimeoutError, which the method above sends as 27.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 0.0F);
        request.setRetryPolicy(policy);
    }
}
