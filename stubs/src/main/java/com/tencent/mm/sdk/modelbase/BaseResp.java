package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: WeChat's answer to a
 * request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    /**
     * @return 命令类型，见 ConstantsAPI
     */
    public abstract int getType();
}
