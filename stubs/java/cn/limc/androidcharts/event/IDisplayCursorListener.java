// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app. Told when a chart's window of sticks moves or changes size (by a swipe or a pinch).
package cn.limc.androidcharts.event;

import cn.limc.androidcharts.common.IDataCursor;

public interface IDisplayCursorListener {
    void onCursorChanged(IDataCursor chart, int displayFrom, int displayNumber);
}
