// Stand-in for the KLineChart library's candle (com.github.fujianlian.klinechart), which isn't
// served: written for this app, with just the fields it sets. One candle: its date, already
// formatted for showing, and its open, high, low, close and volume.
package com.github.fujianlian.klinechart;

public class KLineEntity {
    public String Date;
    public float Open;
    public float High;
    public float Low;
    public float Close;
    public float Volume;
}
