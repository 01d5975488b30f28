// Stand-in for the KLineChart library's date formatter (com.github.fujianlian.klinechart.formatter),
// which isn't served: written for this app. The candles carry their dates already formatted, so
// there is nothing left to format: a chart given a formatter shows the dates under the candles as
// they are, a chart without one shows none.
package com.github.fujianlian.klinechart.formatter;

public class DateFormatter {
}
