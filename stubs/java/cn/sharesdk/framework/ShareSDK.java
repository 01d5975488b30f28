// Stand-in for ShareSDK (cn.sharesdk.framework), which isn't served: written for this app, with just
// the members it calls. No platform needs signing in to here (OnekeyShare hands the share to the
// system's chooser), so starting and stopping the SDK have nothing to do.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
