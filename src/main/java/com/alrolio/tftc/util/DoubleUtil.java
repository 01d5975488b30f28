/*
 * Parses text as a double and returns defaultResult for null, empty or unparsable input instead of
 * throwing.
 */
package com.alrolio.tftc.util;

import android.text.TextUtils;

public class DoubleUtil {
    public static double parseDoubleOrDefault(String input, double defaultResult) {
        if (TextUtils.isEmpty(input)) {
            return defaultResult;
        }

        try {
            return Double.parseDouble(input);
        } catch (Exception e) {
            return defaultResult;
        }
    }
}
