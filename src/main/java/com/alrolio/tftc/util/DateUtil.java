/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device's default time zone and
 * locale. They format the current date, epoch-millisecond strings and dates shifted back by
 * months, and check date-time text against yyyy-MM-dd HH:mm:ss.
 */
package com.alrolio.tftc.util;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Returns today as yyyy-MM-dd, joined from separate year, month and day formats.
     */
    public static String getToday(){
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatterYear = new SimpleDateFormat(
                "yyyy");
        SimpleDateFormat formatterMonth = new SimpleDateFormat(
                "MM");
        SimpleDateFormat formatterDay = new SimpleDateFormat(
                "dd");
        String day = formatterYear.format(new Date()) + "-" + formatterMonth.format(new Date()) + "-" + formatterDay.format(new Date());
        return day;

    }

    /**
     * milTime must be a decimal epoch-millisecond string; anything else throws
     * NumberFormatException from the Long constructor.
     */
    public static String formatMillis(String milTime){
        String day;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(milTime);
        Date date = new Date(lt);
        day = formatter.format(date);
        return day;
    }


    /** 获取上个月的时间 */
    public static String getLastMonth(Date ondate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ondate);
        // Calendar clamps the day when the target month is shorter, so day 31 moved into a 30-day
        // month becomes day 30.
        calendar.add(calendar.MONTH, -1);// 月份减一
        String lastDate = sdf.format(calendar.getTime());
        return lastDate;

    }

    /**
     * Rewrites yyyy-MM-dd HH:mm:ss text as year-month-day without zero padding, so month 03 and
     * day 05 come out as 3-5; unparsable text gives an empty string.
     */
    public static String parseToYmd(String dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(dateTime);
            java.util.Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 获取三个月前的时间 */
    public static String getThreeMonthsAgo(Date ondate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ondate);
        calendar.add(Calendar.MONTH, -3);// 月份减三
        String lastDate = sdf.format(calendar.getTime());
        return lastDate;
    }

    /**
     * Formats epoch milliseconds as M/d H:mm and pads only the minute, as in 9:05; the month gets
     * 1 added because Calendar months start at 0.
     */
    public static String formatShortTime(String stringTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(Long.valueOf(stringTime)));

        //年份，月份，日期，周内第几天
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String actualDate = (month + 1) + "/" + day + " " + hour + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
        return actualDate;
    }

    public static boolean isValidDateTime(String dateTimeString){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean validated = false;
        try{
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over; parse does not check any text after the seconds.
            dateFormat.setLenient(false);
            dateFormat.parse(dateTimeString);
            validated = true;
        }catch (ParseException e){

        }
        return validated;
    }
}
