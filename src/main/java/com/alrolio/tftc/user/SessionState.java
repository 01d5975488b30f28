/*
 * Keeps a single, lazily created holder for a count, an index, a total and a ratio. The values are
 * only stored and returned, with nothing derived from them.
 */
package com.alrolio.tftc.user;

public class SessionState {
    private static SessionState instance;  //单例
    private int count;
    private int index;
    private int total;
    private double ratio;

    public static SessionState getInstance(){
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getRatio() {
        return ratio;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {

        return count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }
}
