/*
 * Turns one JSON dictation result into plain text by joining the top candidate of each word, and
 * logs and swallows any parse error.
 */
package com.lanrinex.express.utils;

import com.sum.xlog.core.XLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞语音听写结果解析
 */
public class RecognizerUtil {
    private static final String TAG = "RecognizerUtil";

    /**
     * 解析一段听写结果，取每个词(ws)的首个候选(cw[0].w)拼接成文字
     *
     * @param json 听写结果，如{"ws":[{"cw":[{"w":"你好"}]}]}
     * @return 拼接后的文字，解析失败时返回已解析的部分
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 of the candidates is used. An empty cw array throws here, which
                // stops the loop and keeps the words already appended.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            XLog.e(TAG, "parseIatResult", e);
        }
        return ret.toString();
    }
}
