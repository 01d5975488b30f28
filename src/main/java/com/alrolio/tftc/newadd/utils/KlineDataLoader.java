/*
 * Builds candlestick history entries from a JSON array bundled as a raw resource. The dataType
 * argument picks the day, week or month file. The whole file is read into one string, Gson parses
 * it into KlineRecord objects, and each record is copied into a HisData entry. Each entry carries
 * the open, close, high, low, volume and parsed date.
 */
package com.alrolio.tftc.newadd.utils;

import android.content.Context;

import com.alrolio.tftc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KlineDataLoader {
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault());
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

    public static List<com.vinsonguo.klinelib.model.HisData> loadKline(Context context, int dataType) {
        // dataType 7 selects the week file and 30 the month file; every other value, including 1
        // or 0, falls back to the day file.
        int resourceId = R.raw.day_k;
        if (dataType == 7) {
            resourceId = R.raw.week_k;
        } else if (dataType == 30) {
            resourceId = R.raw.month_k;
        }
        InputStream is = context.getResources().openRawResource(resourceId);
        final Writer writer = new StringWriter();
        // The text is decoded as UTF-8 and copied in 1024-char chunks until read returns -1, so a
        // 2500-char file takes three chunks of 1024, 1024 and 452.
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            final char[] buffer = new char[1024];
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = writer.toString();
        Gson gson = new Gson();
        java.lang.reflect.Type listType = new TypeToken<List<KlineRecord>>() {
        }.getType();
        List<KlineRecord> dataList = gson.fromJson(s, listType);
        // The 100 is only an initial capacity, and the list grows as needed.
        List<com.vinsonguo.klinelib.model.HisData> klineData = new ArrayList<>(100);
        for (int i = 0; i < dataList.size(); i++) {
            KlineRecord rawData = dataList.get(i);
            com.vinsonguo.klinelib.model.HisData entity = new com.vinsonguo.klinelib.model.HisData();
            entity.setOpen(rawData.getOpen());
            entity.setClose(rawData.getClose());
            entity.setHigh(rawData.getHigh());
            entity.setLow(rawData.getLow());
            entity.setVol(rawData.getVolume());
            try {
                // The date string is parsed with the year-month-day pattern, giving local midnight
                // in the default time zone as epoch milliseconds.
                entity.setDate(dateFormat.parse(rawData.getDate()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            klineData.add(entity);
        }
        return klineData;
    }
}
