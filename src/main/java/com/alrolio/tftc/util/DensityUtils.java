/*
 * Converts dp to pixels with the display density, reads the screen width, colours and dimensions
 * from the context's resources, and hides the soft keyboard for a field; dp2px and dip2px both
 * forward to dpToPx.
 */
package com.alrolio.tftc.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// Sizes, colours and the soft keyboard for the views.
public class DensityUtils {

    /**
     * Adds 0.5 before the cast so that positive results round to the nearest pixel: 3 dp at
     * density 1.5 gives 4.5 + 0.5, so 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
