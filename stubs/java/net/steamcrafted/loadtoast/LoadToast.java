// Stand-in for the LoadToast library (net.steamcrafted.loadtoast), which isn't served: written for
// this app, with just the members it calls. A rounded pill with a spinner and a text is laid over
// the activity's window; success() and error() swap the spinner for a mark and take it away.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadToast {
    private static final long HIDE_DELAY_MS = 1000;

    private final Context context;
    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView mark;
    private final TextView text;
    private final GradientDrawable background = new GradientDrawable();
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    };

    public LoadToast(Context context) {
        this.context = context;
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, 2 * padding, padding);
        background.setCornerRadius(4 * padding);
        background.setColor(Color.WHITE);
        view.setBackgroundDrawable(background);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        mark = new TextView(context);
        mark.setTextColor(Color.WHITE);
        mark.setGravity(Gravity.CENTER);
        mark.setVisibility(View.GONE);
        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        int size = 3 * padding;
        view.addView(progress, new LinearLayout.LayoutParams(size, size));
        view.addView(mark, new LinearLayout.LayoutParams(size, size));
        view.addView(text);
    }

    public LoadToast setText(String message) {
        text.setText(message);
        return this;
    }

    /** Distance in pixels from the top of the window. */
    public LoadToast setTranslationY(int pixels) {
        view.setTranslationY(pixels);
        return this;
    }

    public LoadToast setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public LoadToast show() {
        view.removeCallbacks(hide);
        progress.setVisibility(View.VISIBLE);
        mark.setVisibility(View.GONE);
        if (view.getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        return this;
    }

    public void success() {
        finish("\u2713", Color.rgb(0x2e, 0xb8, 0x5c));
    }

    public void error() {
        finish("\u2715", Color.rgb(0xe0, 0x3c, 0x3c));
    }

    private void finish(String symbol, int color) {
        progress.setVisibility(View.GONE);
        mark.setText(symbol);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        mark.setBackgroundDrawable(circle);
        mark.setVisibility(View.VISIBLE);
        view.removeCallbacks(hide);
        view.postDelayed(hide, HIDE_DELAY_MS);
    }
}
