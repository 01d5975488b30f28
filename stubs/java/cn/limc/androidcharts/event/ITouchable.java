// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it calls. A chart that takes touches at a point.
package cn.limc.androidcharts.event;

import android.graphics.PointF;

public interface ITouchable {
    void touchDown(PointF point);

    void touchMoved(PointF point);

    void touchUp(PointF point);
}
