// Stand-in for the ImmersionBar library (com.gyf.immersionbar), which is served only on androidx:
// written for this app, with just the members it calls. The content is laid out under the status
// bar, which is coloured (or left transparent), and each title view is pushed down by the bar's
// height.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private int titleBarId;
    private int statusBarColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** The view with this id gets the status bar's height added on top when init() runs. */
    public ImmersionBar titleBar(int viewId) {
        this.titleBarId = viewId;
        return this;
    }

    /** A colour resource for the status bar; without one the bar stays transparent. */
    public ImmersionBar statusBarColor(int colorRes) {
        this.statusBarColorRes = colorRes;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColorRes != 0
                    ? ContextCompat.getColor(activity, statusBarColorRes) : Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (titleBarId != 0) {
            View titleView = activity.findViewById(titleBarId);
            if (titleView != null) {
                setTitleBar(activity, titleView);
            }
        }
    }

    public static void setTitleBar(Fragment fragment, View... views) {
        if (fragment.getActivity() != null) {
            setTitleBar(fragment.getActivity(), views);
        }
    }

    /** Adds the status bar's height to each view's top padding, and to its height when fixed. */
    public static void setTitleBar(Activity activity, View... views) {
        int statusBarHeight = 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += statusBarHeight;
                view.setLayoutParams(params);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
