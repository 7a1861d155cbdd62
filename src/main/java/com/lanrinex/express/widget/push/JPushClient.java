/*
 * A singleton around the JPush SDK. init starts the service and keeps the application context that
 * setAlias needs later, so init must run first.
 */
package com.lanrinex.express.widget.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送客户端：启动推送服务，并把登录账号设为别名，推送按账号送达
 */
public class JPushClient {
    private static JPushClient mInstance;
    private Context context;
    /** 每次别名操作的序号 */
    private int sequence;

    public static synchronized JPushClient getInstance() {
        if (mInstance == null) {
            mInstance = new JPushClient();
        }
        return mInstance;
    }

    private JPushClient() {

    }

    /**
     * 启动推送服务(MyApp.onCreate中调用)
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        JPushInterface.init(this.context);
    }

    /**
     * 设置推送别名
     *
     * @param alias 别名(登录账号)，null 清除别名
     */
    public void setAlias(String alias) {
        // Incremented before each request, so every alias set or delete carries its own sequence
        // number for the SDK to report back with.
        sequence++;
        if (alias == null) {
            JPushInterface.deleteAlias(context, sequence);
        } else {
            JPushInterface.setAlias(context, sequence, alias);
        }
    }
}
