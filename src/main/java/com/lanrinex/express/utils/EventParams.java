/*
 * Carries one int code through EventBus, and subscribers compare getCode() with the codes listed
 * above to choose what to refresh.
 */
package com.lanrinex.express.utils;

/**
 * EventBus事件参数
 * 1: 已签收(通知ReceiveFragment刷新)
 * 2: 收到新的待抢订单推送(GrabInFragment刷新)
 * 3: 抢单成功(GrabedFragment刷新)
 * 4: 充值成功(PayActivity刷新余额)
 */
public class EventParams {
    private int code;

    public EventParams(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
