/*
 * Handles JPush broadcasts: for a custom message it logs the title and content, stores them as a
 * PushMsg, then posts EventParams(2) on EventBus.
 */
package com.lanrinex.express.widget.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.db.PushMsgDao;
import com.lanrinex.express.model.entity.PushMsg;
import com.lanrinex.express.utils.EventParams;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的自定义消息(新的待抢订单)：保存消息，并通知待抢单列表刷新
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns without storing or posting anything.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
        String content = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        XLog.d(TAG, "收到推送 %s: %s", title, content);
        // The message is stored before the event is posted, so any listener that re-reads PushMsg
        // rows finds it.
        new PushMsgDao().insert(PushMsg.create(title, content));
        // GrabInFragment刷新
        EventBus.getDefault().post(new EventParams(2));
    }
}
