/*
 * Treats a call within 1000 ms of the previous one as a rapid click; every call, rapid or not,
 * updates the shared last-call time.
 */
package com.alrolio.tftc.util;

public class ClickUtil {
    private static long lastClickTime;
    private static int FAST_CLICK_DELAY_TIME = 1000;

    public static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isRapidClick = (curClickTime - lastClickTime) <= FAST_CLICK_DELAY_TIME;
        lastClickTime = curClickTime;
        return isRapidClick;
    }
}
