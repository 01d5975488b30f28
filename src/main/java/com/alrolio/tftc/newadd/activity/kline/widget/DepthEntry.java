/*
 * One order-book level as a price and a volume; DepthMapView.setData overwrites the volume with a
 * running total.
 */
package com.alrolio.tftc.newadd.activity.kline.widget;

public class DepthEntry {
    private float volume;
    private float price;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
