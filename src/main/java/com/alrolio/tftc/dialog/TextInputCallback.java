package com.alrolio.tftc.dialog;

public class TextInputCallback {
    /**
     * 确认回调
     * @param pText 输入框内容
     */
    public void onConfirm(String pText) {
    }

    /**
     * 取消回调
     */
    public void onCancel() {
    }
}
