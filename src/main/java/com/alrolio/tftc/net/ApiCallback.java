/*
 * Callback contract HttpRequestHelper uses to report parsed replies, failures and unauthorized
 * status.
 */
package com.alrolio.tftc.net;

import java.util.Map;

// 网络请求回调接口：统一返回成功、失败和未授权三种场景
public interface ApiCallback {
    void onSuccess(Map<String, Object> response);

    void onFailure(String message);

    void onUnauthorized();
}
