package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: a request sent to
 * WeChat with IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /**
     * @return 命令类型，见 ConstantsAPI
     */
    public abstract int getType();

    /**
     * @return 请求的参数是否齐全；不齐全的请求不会发出
     */
    public abstract boolean checkArgs();
}
