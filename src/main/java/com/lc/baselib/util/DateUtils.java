/*
 * Static date helpers on SimpleDateFormat and Calendar, using the default locale and time zone.
 * The format and parse helpers swallow exceptions and return an empty string or null instead.
 * formatRelativeTime turns a timestamp in seconds into a feed-style label, choosing by age in
 * minutes, by calendar day, and by daysBetween, which compares dates with the time of day cleared.
 */
package com.lc.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 格式转换：毫秒 --> 日期字符串
     */
    public static String formatMillis(long millis, String format){
        Date date =  new Date(millis);
        try{
           // A new formatter per call, because SimpleDateFormat instances are not thread-safe.
           return new SimpleDateFormat(format).format(date);
        }catch (Exception e){
        }
        return "";
    }

    /**
     * 格式转换：字符串 --> 日期
     */
    public static Date parseDate(String dateStr, String format){
        Date date = null;
        try {
            // Stays null for an unparseable string or an invalid pattern.
            date = new SimpleDateFormat(format).parse(dateStr);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * 格式转换：日期 --> 日期字符串
     */
    public static String formatDate(Date date, String format){
        try{
            return new SimpleDateFormat(format).format(date);
        }catch (Exception e){
        }
        return "";
    }

    /**
     * 获取日期所对应的星期名称
     */
    public static String weekdayName(long millis){
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String weekday = "";
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 maps Sunday to case
        // 0.
        switch (calendar.get(Calendar.DAY_OF_WEEK) - 1){
            case 0:
                weekday = "周日";
                break;
            case 1:
                weekday = "周一";
                break;
            case 2:
                weekday = "周二";
                break;
            case 3:
                weekday = "周三";
                break;
            case 4:
                weekday = "周四";
                break;
            case 5:
                weekday = "周五";
                break;
            case 6:
                weekday = "周六";
                break;
            default:
                break;
        }
        return  weekday;
    }

    /**
     * 转为类似微信朋友圈的展示形式
     * @param millis 秒级时间戳，方法内部会转为毫秒
     * @param format 完全截断的展示格式, 传空，则采用默认格式
     */
    public static String formatRelativeTime(long millis, String format){
        // Seconds become milliseconds; a timestamp 90 seconds old now differs from the current
        // time by 90,000 ms.
        millis = millis * 1000;
        try {
            // Under 60,000 ms gives the "just now" label; under an hour gives whole minutes, so
            // 150,000 ms shows 2.
            if (System.currentTimeMillis() - millis < 60 * 1000) {
                return "刚刚";
            } else if (System.currentTimeMillis() - millis < 1 * 60 * 60 * 1000) {
                return (System.currentTimeMillis() - millis) / 1000 / 60 + "分钟前";
            } else {
                // 获取今天日期和时间
                Calendar nowTime = Calendar.getInstance();
                // 指定日期和时间
                Calendar otherTime = Calendar.getInstance();
                otherTime.setTimeInMillis(millis);

                // Positive when the timestamp falls on an earlier day than today.
                int days = daysBetween(nowTime.getTime(), otherTime.getTime());

                // Same calendar day but at least an hour old gives whole hours, so 3.5 hours shows
                // 3.
                if (otherTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)
                        && otherTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH)
                        && otherTime.get(Calendar.DAY_OF_MONTH) == nowTime.get(Calendar.DAY_OF_MONTH)) {
                    return (System.currentTimeMillis() - millis) / 1000 / 60 / 60 + "小时前";
                } else if (otherTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)
                        && otherTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH)
                        && otherTime.get(Calendar.DAY_OF_MONTH) == nowTime.get(Calendar.DAY_OF_MONTH) - 1) {
                    // The pattern has no pattern letters, so it formats to the fixed "yesterday"
                    // label whatever the time.
                    return new SimpleDateFormat("昨天").format(otherTime.getTime());
                } else if (days < 31) {
                    // Other days fewer than 31 days back give a day count.
                    return days + "天前";
                } else if (otherTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {
                    // Older dates in the current year show month and day; dates in earlier years
                    // use the caller's pattern or the default year-month-day one.
                    return new SimpleDateFormat("M月d日").format(otherTime.getTime());
                } else {
                    // A null or empty format selects the default pattern.
                    if (format != null && !format.equalsIgnoreCase("")) { // 显式的指定格式
                        return new SimpleDateFormat(format).format(otherTime.getTime());
                    } else {//按照默认格式
                        return new SimpleDateFormat("yyyy年M月d日").format(otherTime.getTime());
                    }
                }
            }
        } catch (Exception e) {
            // An invalid caller pattern lands here and yields an empty string.
            e.printStackTrace();
            return "";
        }
    }


    /**
     *
     * 求两个日期相差天数，忽略时间部分（若 second > first ，返回负数）
     * @return 相差天数
     */
    public static int daysBetween(Date first, Date second) {
        Calendar firstCalendar = Calendar.getInstance();
        Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        secondCalendar.setTime(second);
        clearTime(firstCalendar);
        clearTime(secondCalendar);
        // Both calendars sit at local midnight, so the hours of day don't count; a Wednesday
        // evening and the Monday morning before give 2.
        long difference = firstCalendar.getTimeInMillis() - secondCalendar.getTimeInMillis();
        return toDays(difference);
    }

    private static int toDays(long difference) {
        // 86,400,000 ms per day; the integer division truncates toward zero.
        return (int) (difference / 86400000);
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
