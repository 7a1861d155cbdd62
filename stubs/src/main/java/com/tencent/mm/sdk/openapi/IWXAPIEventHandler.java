package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: receives WeChat's
 * answer from IWXAPI.handleIntent.
 */
public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
