package com.alrolio.tftc.base;

import android.support.v4.app.FragmentActivity;

// Root of the BaseActivity family; the subclasses use nothing beyond a FragmentActivity.
public class SwipeBackActivity extends FragmentActivity {
}
