/*
 * Base callback whose empty confirm and cancel hooks callers override.
 */
package com.alrolio.tftc.dialog;

public class ConfirmCallback {
    /**
     * 确认回调
     */
    public void onConfirm() {
    }

    /**
     * 取消回调
     */
    public void onCancel() {
    }
}
