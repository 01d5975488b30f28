package com.alrolio.tftc.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

// Request parameters, input checks and number formatting shared by the screens.
public class NumberUtil {

    /**
     * k1=v1&k2=v2... in key order. Values go in as they are: callers encode free text themselves
     * before they put it in the map.
     */
    public static String buildQueryString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static String buildParamString(Map<String, ?> params) {
        return buildQueryString(params);
    }

    public static String identity(String value) {
        return value;
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean isEmail(String value) {
        return value.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isMobileNumber(String value) {
        return value.matches("^\\d{7,15}$");
    }

    public static boolean isDigits(String value) {
        return value.matches("^\\d+$");
    }

    /** Whether the text is a decimal number, such as "12", "0.5" or "3." (a lone "." is not). */
    public static boolean isNumber(String value) {
        try {
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean startsWithLetter(String value) {
        return value.matches("^[a-zA-Z].*");
    }

    public static double roundFourDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    public static double toTwoDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double add2(Double a, Double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double multiply2(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    // Change from open to last in percent, two decimals: open 100, last 101 gives 1.0.
    public static double calcGrowthRate(double open, double last) {
        return toTwoDecimals((last - open) / open * 100);
    }

    // Chart values are kept at a scale of 100; this brings them back.
    public static double centsToYuan(double value) {
        return value / 100;
    }

    public static String roundTwoDecimals(double value) {
        return fixed(value, 2);
    }

    public static String formatFourDecimals(double value) {
        return fixed(value, 4);
    }

    public static String formatAmount(double value) {
        return fixed(value, 4);
    }

    public static String formatPrice(double value) {
        return fixed(value, 2);
    }

    public static String formatLargeNumber(double value) {
        return fixed(value, 2);
    }

    // 12345 gives "1.23万"; below ten thousand the value keeps two decimals.
    public static String formatWithWanUnit(double value) {
        if (Math.abs(value) >= 10000) {
            return fixed(value / 10000, 2) + "万";
        }
        return fixed(value, 2);
    }

    // Plain decimal text without exponent or trailing zeros: 1.0E-5 gives "0.00001".
    public static String doubleToString(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String toPlainNumber(double value) {
        return doubleToString(value);
    }

    public static String toPlainString2(String value) {
        return new BigDecimal(value).toPlainString();
    }

    // Lets the field take at most the given number of digits after the point.
    public static void setDecimalFilter(final int digits, EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int point = result.indexOf('.');
                if (point >= 0 && result.length() - point - 1 > digits) {
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        }});
    }

    private static String fixed(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
