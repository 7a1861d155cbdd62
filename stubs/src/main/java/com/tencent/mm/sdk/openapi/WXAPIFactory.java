package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here. Billing can't be had
 * either: WeChat's pay step is played by StandInWXAPI, which answers every pay request unpaid (errCode
 * -2, the user cancelled) unless a test's own call to setAnswerPaid(true) says it is paid. Nothing in
 * the app calls setAnswerPaid.
 */
public class WXAPIFactory {

    private static volatile boolean answerPaid = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    /**
     * 只供测试调用：之后的支付请求回答已支付(true)或用户取消(false，默认)
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    static boolean isAnswerPaid() {
        return answerPaid;
    }
}
