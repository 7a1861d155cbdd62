/*
 * Turns one xUtils HTTP request with a JSON body into a single ViewCallback.onResult call. A
 * response with re_code 0 goes through the overridable DbCallback hook, and its return value is
 * delivered as a success. Any other re_code, any exception while processing, or a cancel is
 * reported as an error with a message chosen in onError.
 */
package com.lanrinex.express.model.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.MyApp;
import com.lanrinex.express.ui.activity.LoginActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class BaseLoadCallback<T> implements Callback.CommonCallback<JSONObject> {
    private ViewCallback<T> callback;
    private String TAG;

    public BaseLoadCallback(ViewCallback<T> callback, String tag) {
        this.callback = callback;
        this.TAG = tag;
    }

    /**
     * The default hook returns the response itself through an unchecked cast, so it fits only a T
     * of JSONObject; every caller shown with another T overrides it.
     */
    protected T DbCallback(JSONObject data) throws Exception {
        XLog.d(TAG, "Result:%s", data.toString());
        return (T) data;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            if (result.getInt("re_code") == 0) {
                T obj = DbCallback(result);
                if (callback != null)
                    callback.onResult(obj, false, null);
            } else {
                XLog.d(TAG, "result：%s", result.toString());
                // Either of these two exact server messages also clears the local login and opens
                // LoginActivity; the new-task flag is required because the start comes from the
                // application context.
                if ("token 无效!".equals(result.getString("re_message")) ||
                        "登录失效".equals(result.getString("re_message"))) {
                    UserImpl.getInstance().doLogout(null);
                    MyApp.getInstance().startActivity(new Intent(MyApp.getInstance(), LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // Thrown on purpose so the catch below routes a business failure through the same
                // onError path as a network failure, with re_code as the code.
                throw new HttpException(result.getInt("re_code"), result.getString("re_message"));
            }
        } catch (Throwable e) {
            onError(e, false);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        String msg = "网络请求失败，请稍后再试";
        if (ex instanceof HttpException) { // 网络错误
            HttpException httpEx = (HttpException) ex;
            XLog.e(TAG, "=== onResult %s===", ex, httpEx.getResult());
            int responseCode = httpEx.getCode();
            // Example: re_code 1002 with message m falls to default and m is shown; 401 or 500
            // shows the fixed text even when a message exists.
            switch (responseCode) {
                case 500:
                case 400:
                case 401:
                case 403:
                    msg = "网络请求失败，请稍后再试";
                    break;
                default:
                    msg = httpEx.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "网络请求失败，请稍后再试";
                    }
                    break;
            }
        } else {
            XLog.e(TAG, ex);
        }
        if (callback != null)
            callback.onResult(null, true, msg);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        XLog.w(TAG, "用户中断请求");
        if (callback != null)
            callback.onResult(null, true, "网络请求失败，请稍后再试");
    }

    @Override
    public void onFinished() {

    }

    public interface ViewCallback<T> {
        void onResult(T result, boolean isError, String errorMsg);
    }
}
