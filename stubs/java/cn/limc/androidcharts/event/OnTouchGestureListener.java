// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it calls. A chart with this listener hands its one-finger
// touches to it instead of taking them itself; the subclass decides which charts get them (this
// base takes none).
package cn.limc.androidcharts.event;

import android.view.MotionEvent;

public class OnTouchGestureListener {
    public void onTouchDown(ITouchable chart, MotionEvent event) {
    }

    public void onTouchMoved(ITouchable chart, MotionEvent event) {
    }

    public void onTouchUp(ITouchable chart, MotionEvent event) {
    }
}
