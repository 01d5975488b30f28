// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. One point of a line.
package cn.limc.androidcharts.entity;

public class DateValueEntity {
    private final float value;
    private final long date;

    public DateValueEntity(float value, long date) {
        this.value = value;
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    public long getDate() {
        return date;
    }
}
