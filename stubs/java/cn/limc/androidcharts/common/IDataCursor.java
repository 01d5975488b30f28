// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app. A chart that shows a window of its sticks; it hands itself to IDisplayCursorListener.
package cn.limc.androidcharts.common;

public interface IDataCursor {
}
