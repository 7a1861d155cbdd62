/*
 * xUtils entity for one received push message, stored in push_msg under a generated integer id.
 * create fills title and content and stamps the current time.
 */
package com.lanrinex.express.model.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送消息
 */
@Table(name = "push_msg")
public class PushMsg {
    /**
     * With autoGen, a new object's id stays 0 until the database assigns the real value on save.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "time")
    private long time;//  收到消息的时间(毫秒)

    /**
     * 创建一条消息，时间为当前时间
     */
    public static PushMsg create(String title, String content) {
        PushMsg pushMsg = new PushMsg();
        pushMsg.title = title;
        pushMsg.content = content;
        pushMsg.time = System.currentTimeMillis();
        return pushMsg;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
