/*
 * Application subclass that runs once at process start. It stores itself in a static field, then
 * initialises xUtils, restores the saved token and initialises push, in that order.
 */
package com.lanrinex.express;

import android.app.Application;

import com.lanrinex.express.utils.HttpParams;
import com.lanrinex.express.widget.push.JPushClient;

import org.xutils.x;

/**
 * 应用入口，初始化xUtils、登录凭证和推送
 */
public class MyApp extends Application {

    private static MyApp mInstance;

    public static MyApp getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 必须最先赋值，SpUtil等工具通过getInstance()取得Context
        mInstance = this;
        x.Ext.init(this);
        // 恢复上次保存的token，重启后仍保持登录
        HttpParams.loadToken();
        JPushClient.getInstance().init(this);
    }
}
