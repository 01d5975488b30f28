/*
 * Shows a toast for the network error codes 27 to 31 that VolleyErrorHandler and
 * ApiResponseHandler post to handlers, so a handler can pass msg.what straight in.
 */
package com.alrolio.tftc.net;

import android.app.Dialog;
import android.content.Context;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.ToastUtil;

// 统一处理网络错误码并在 UI 层显示对应提示
public class ErrorMessages {
    public static void showNetworkError(Context ctx, Dialog dialog, int what) {
        // Any other code, including the 19 and 24 result messages, shows nothing; each string
        // resource is joined with an empty string to turn its CharSequence into a String.
        switch (what) {
            case 27:
                ToastUtil.show(ctx, ctx.getResources().getText(R.string.network_timeout_error)+"");
                break;
            case 28:
                ToastUtil.show(ctx, ctx.getResources().getText(R.string.network_network_error)+"");
                break;
            case 30:
                ToastUtil.show(ctx, ctx.getResources().getText(R.string.network_server_error)+"");
                break;
            case 29:
                ToastUtil.show(ctx, ctx.getResources().getText(R.string.network_auth_error)+"");
                break;
            case 31:
                ToastUtil.show(ctx, ctx.getResources().getText(R.string.network_other_error)+"");
                break;
            default:
                break;
        }
    }
}
