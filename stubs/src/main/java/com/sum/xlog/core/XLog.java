package com.sum.xlog.core;

import android.util.Log;

/**
 * Replacement for the XLog logging library (com.sum.xlog), which can't be had here: the members the
 * app calls. Messages are formatted with String.format and written to android.util.Log; a Throwable
 * is logged with its stack trace.
 */
public final class XLog {

    private XLog() {
    }

    /**
     * 调试日志，如 XLog.d(TAG, "Result %s", data)
     */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    /**
     * 警告日志
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * 错误日志，只记录异常及其堆栈
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    /**
     * 错误日志，如 XLog.e(TAG, "msg", e) 或 XLog.e(TAG, "=== %s===", e, arg)
     */
    public static void e(String tag, String format, Throwable tr, Object... args) {
        Log.e(tag, format(format, args), tr);
    }

    /**
     * 记录一个方法的开始
     */
    public static void startMethod(String tag, String methodName) {
        Log.d(tag, "==> " + methodName + " start");
    }

    /**
     * 没有参数时原样返回，消息里的 % 不会被当作格式
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
