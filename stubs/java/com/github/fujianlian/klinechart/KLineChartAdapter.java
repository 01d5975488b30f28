// Stand-in for the KLineChart library's adapter (com.github.fujianlian.klinechart), which isn't
// served: written for this app, with just the members it calls. It holds the candles, oldest first,
// that KLineChartView draws.
package com.github.fujianlian.klinechart;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class KLineChartAdapter {
    private final List<KLineEntity> data = new ArrayList<>();

    public int getCount() {
        return data.size();
    }

    public KLineEntity getItem(int position) {
        return data.get(position);
    }

    public void clearData() {
        data.clear();
    }

    /**
     * Adds candles after the held ones. Candles that overlap the held tail (the same dates, from
     * the first given one on) take the place of those held, so a newest candle that has changed is
     * updated; candles that don't continue the held ones (another period, or after a long pause)
     * replace them all.
     */
    public void addFooterData(List<KLineEntity> candles) {
        if (candles.isEmpty()) {
            return;
        }
        int from = overlap(candles);
        data.subList(from < 0 ? 0 : from, data.size()).clear();
        data.addAll(candles);
    }

    /**
     * The held index where the given candles start, or -1 when they don't continue the held ones.
     */
    private int overlap(List<KLineEntity> candles) {
        if (data.isEmpty()) {
            return 0;
        }
        for (int from = data.size() - 1; from >= 0; from--) {
            if (TextUtils.equals(data.get(from).Date, candles.get(0).Date)) {
                for (int k = 1; from + k < data.size() && k < candles.size(); k++) {
                    if (!TextUtils.equals(data.get(from + k).Date, candles.get(k).Date)) {
                        return -1;
                    }
                }
                return from;
            }
        }
        return -1;
    }
}
