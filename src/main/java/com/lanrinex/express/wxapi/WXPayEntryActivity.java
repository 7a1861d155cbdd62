/*
 * Receives the payment result that the WeChat SDK delivers as an Intent, turns it into an event or
 * a toast, and closes. onCreate passes the Intent to handleIntent, which calls back onResp on this
 * activity. No content view is set, and onResp always ends in finish().
 */
package com.lanrinex.express.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.Config;
import com.lanrinex.express.utils.EventParams;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页面，微信把支付结果交给这里
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Config.WXPay.APP_ID);
        // 不是微信的支付结果就直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        XLog.d(TAG, "onResp type %s, errCode %s, errStr %s", resp.getType(), resp.errCode, resp.errStr);
        // Only pay responses are handled, and other response types skip straight to finish().
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 充值成功，PayActivity刷新余额
                EventBus.getDefault().post(new EventParams(4));
            } else {
                String msg;
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        msg = "取消支付";
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        msg = "支付失败";
                        break;
                    default:
                        // Codes without a fixed message show the SDK's error text, or the generic
                        // failure text when that is empty.
                        msg = TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr;
                        break;
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
        // Finishing here whatever the outcome keeps this window from staying open, and the toast
        // still shows after the activity closes.
        finish();
    }
}
