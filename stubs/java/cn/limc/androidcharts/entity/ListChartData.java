// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. A chart's sticks, read
// through the list it was given.
package cn.limc.androidcharts.entity;

import java.util.List;

public class ListChartData<T> {
    private final List<T> data;

    public ListChartData(List<T> data) {
        this.data = data;
    }

    public T get(int index) {
        return data.get(index);
    }

    public int size() {
        return data.size();
    }
}
