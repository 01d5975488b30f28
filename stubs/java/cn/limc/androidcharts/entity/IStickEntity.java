// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. One stick of a chart: its
// high and low value and its date (epoch seconds).
package cn.limc.androidcharts.entity;

public interface IStickEntity {
    double getHigh();

    double getLow();

    long getDate();
}
