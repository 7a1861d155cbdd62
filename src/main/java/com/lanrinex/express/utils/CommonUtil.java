/*
 * Static helpers that turn raw text into display text and sign payment requests. The formatters
 * never throw on odd input: they fall back to 0, to the input itself or to an empty string.
 * getWechatSign builds the sorted parameter string from a PayReq and passes it through the private
 * md5 helper, so the request fields must be filled before it is called.
 */
package com.lanrinex.express.utils;

import android.text.TextUtils;

import com.lanrinex.express.Config;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 文字转为整数，不是整数时返回0
     */
    public static int optInt(String value) {
        try {
            // Any failure, including null or text with a unit such as "12元", falls to the catch
            // and yields 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 列表为null或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 11位手机号按 3-4-4 分段显示，如 138 0013 8000；其他号码原样返回
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * 缩短时间显示：yyyy-MM-dd HH:mm[:ss] 显示为 MM-dd HH:mm，只有日期时显示为 MM-dd，
     * 其他格式原样返回
     */
    public static String formatShortTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        // The longer pattern is tried first, and parsing stops after the minutes, so a trailing
        // :ss is accepted and dropped. A date-only string fails here and reaches the next attempt.
        String shortTime = reformat(time, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        if (shortTime == null) {
            shortTime = reformat(time, "yyyy-MM-dd", "MM-dd");
        }
        return shortTime == null ? time : shortTime;
    }

    private static String reformat(String time, String fromPattern, String toPattern) {
        // Parsing and formatting in the same fixed zone keep the digits unchanged, so the device
        // time zone cannot shift the hour or the day.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        from.setTimeZone(utc);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over, and a null result means no match.
        from.setLenient(false);
        Date date = from.parse(time, new ParsePosition(0));
        if (date == null) {
            return null;
        }
        SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.US);
        to.setTimeZone(utc);
        return to.format(date);
    }

    /**
     * 隐藏姓名，只显示第一个字，其余用*代替，如 张三丰 显示为 张**
     */
    public static String hideName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(name.charAt(0));
        for (int i = 1; i < name.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /**
     * 微信支付请求签名：非空参数按参数名ASCII码排序，以 k=v 用&连接，再拼接 &key=商户密钥，
     * 做MD5后转为大写
     */
    public static String getWechatSign(PayReq req) {
        // The TreeMap keeps its keys in String order, which for these lowercase names is the ASCII
        // order the signature needs.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Each kept pair ends with &, so the key part follows the last pair without an extra
        // separator.
        builder.append("key=").append(Config.WXPay.MD5);
        return md5(builder.toString()).toUpperCase(Locale.US);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0..255, so each byte gives exactly
                // two lowercase hex digits and the digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is always present on Android
            throw new IllegalStateException(e);
        }
    }
}
