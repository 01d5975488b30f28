// Stand-in for Umeng analytics' MobclickAgent (the served com.umeng.umsdk jars fail the JVM's
// bytecode verifier, "Expecting a stackmap frame", so they can't run on this host). The app never
// initialises the SDK, so the real agent reports nothing either: page starts and ends are no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
