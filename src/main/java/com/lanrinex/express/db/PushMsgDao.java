/*
 * Data access for push_msg rows; it adds nothing to BaseDaoImpl beyond binding it to PushMsg.
 */
package com.lanrinex.express.db;

import com.lanrinex.express.model.entity.PushMsg;

/**
 * 推送消息数据库操作类
 *
 */
public class PushMsgDao extends BaseDaoImpl<PushMsg> {
    private static final String TAG = "PushMsgDao";

    public PushMsgDao() {
        super(PushMsg.class);
    }
}
