package com.lanrinex.express.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtil {

    /**
     * 毫秒时间戳按格式转为文字(设备默认时区)
     *
     * @param millis  毫秒时间戳
     * @param pattern 格式，如 yyyy-MM-dd
     */
    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 年月日转为该日UTC零点的秒数，与按86400秒划分的日期一致
     *
     * @param year        年
     * @param monthOfYear 月，从0开始(与DatePicker一致)
     * @param dayOfMonth  日
     * @return 秒
     */
    public static long YMD2long(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar.getTimeInMillis() / 1000;
    }
}
