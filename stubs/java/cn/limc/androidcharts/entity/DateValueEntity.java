// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. One point of a line; it is
// drawn over the stick of the same index, so its date is not needed.
package cn.limc.androidcharts.entity;

public class DateValueEntity {
    private final float value;

    public DateValueEntity(float value, long date) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
