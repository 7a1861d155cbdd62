package com.sum.xlog.util;

/**
 * Replacement for the XLog library's date helper (com.sum.xlog.util.DateUtil), which can't be had
 * here: the one member the app calls.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return 当前时间(秒)
     */
    public static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
