package com.alrolio.tftc.base;

import android.support.v4.app.FragmentActivity;

// Root of BaseFragmentActivity; the subclasses use nothing beyond a FragmentActivity.
public class SwipeBackFragmentActivity extends FragmentActivity {
}
