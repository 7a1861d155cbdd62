package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: the app's link to
 * WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

    /**
     * 向微信注册应用
     */
    boolean registerApp(String appId);

    void unregisterApp();

    /**
     * @return 已安装微信支持的 API 版本
     */
    int getWXAppSupportAPI();

    /**
     * 发送请求；微信的结果回到 &lt;包名&gt;.wxapi 下的入口 Activity
     *
     * @return 请求是否发出
     */
    boolean sendReq(BaseReq req);

    /**
     * 读出微信交给入口 Activity 的结果并交给 handler
     *
     * @return 该 Intent 是否带有微信的结果
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
