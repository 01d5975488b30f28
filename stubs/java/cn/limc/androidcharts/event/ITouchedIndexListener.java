// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app. Told the index of the stick under the touch.
package cn.limc.androidcharts.event;

public interface ITouchedIndexListener {
    void onSelectedIndexChanged(ITouchable chart, int index);
}
