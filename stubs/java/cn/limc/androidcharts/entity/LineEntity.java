// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. A titled line in one colour
// through its points, one point per stick.
package cn.limc.androidcharts.entity;

import java.util.List;

public class LineEntity<T> {
    private String title;
    private int lineColor;
    private List<T> lineData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public List<T> getLineData() {
        return lineData;
    }

    public void setLineData(List<T> lineData) {
        this.lineData = lineData;
    }
}
