package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat client it talks to, which can't be
 * had here. sendReq answers a pay request at once: it starts &lt;app package&gt;.wxapi.WXPayEntryActivity
 * with the result in the extras, as WeChat does; the answer is unpaid (ERR_USER_CANCEL) unless
 * WXAPIFactory.setAnswerPaid(true) was called. handleIntent reads the result back.
 */
class StandInWXAPI implements IWXAPI {

    private static final String TAG = "WXAPI";

    /** 本替身扮演的微信客户端支持的 API 版本：可以支付(0x22000001) */
    private static final int SUPPORTED_API = 0x22000001;

    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    /** The order the answer is for, as WeChat's pay answer carries it. */
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private final Context context;
    private String registeredAppId;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return appId != null;
    }

    @Override
    public void unregisterApp() {
        registeredAppId = null;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (registeredAppId == null) {
            Log.e(TAG, "sendReq: app not registered");
            return false;
        }
        if (!req.checkArgs()) {
            Log.e(TAG, "sendReq: checkArgs fail");
            return false;
        }
        if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e(TAG, "sendReq: unsupported type " + req.getType());
            return false;
        }
        boolean paid = WXAPIFactory.isAnswerPaid();
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
