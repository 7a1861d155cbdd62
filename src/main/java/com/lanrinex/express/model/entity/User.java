/*
 * Persisted login account. create records the login result and the current time. Setters exist
 * only for the password, the courier point id and name, and the five counters (month, day, undone,
 * SMS, money). account, uid, isLogin and lastLoginTime have no setter, so they keep the values
 * create gave them.
 */
package com.lanrinex.express.model.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录账户，以账号(手机号)为主键，同一账号再次登录时覆盖原记录
 */
@Table(name = "User")
public class User {
    @Column(name = "account", isId = true)
    private String account;//  登录账号(手机号)
    @Column(name = "password")
    private String password;//  记住密码时保存，否则为null
    @Column(name = "uid")
    private String uid;//  服务器返回的用户id
    @Column(name = "isLogin")
    private boolean isLogin;//  是否为当前登录账户
    @Column(name = "lastLoginTime")
    private long lastLoginTime;//  最近登录时间(毫秒)
    @Column(name = "expressId")
    private String expressId;//  快递点id
    @Column(name = "name")
    private String name;//  快递点名称
    @Column(name = "monthCount")
    private int monthCount;//  当月抢单数
    @Column(name = "dayCount")
    private int dayCount;//  当天抢单数
    @Column(name = "undoneCount")
    private int undoneCount;//  未完成数
    @Column(name = "smsCount")
    private int smsCount;//  剩余短信条数
    @Column(name = "money")
    private int money;//  剩余抢单数

    /**
     * 登录成功时创建，登录时间为当前时间
     */
    public static User create(String account, String password, String uid, boolean isLogin) {
        User user = new User();
        user.account = account;
        user.password = password;
        user.uid = uid;
        user.isLogin = isLogin;
        // Set on every create, so each new login record of an account carries a fresh time.
        user.lastLoginTime = System.currentTimeMillis();
        return user;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Null or an empty string counts as no remembered password: LoginActivity and
     * ChangePasswordActivity both test it with TextUtils.isEmpty.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * expressId has no getter here; it can only be seen through toString.
     */
    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getUndoneCount() {
        return undoneCount;
    }

    public void setUndoneCount(int undoneCount) {
        this.undoneCount = undoneCount;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    @Override
    public String toString() {
        // 密码不输出到日志
        return "User{" +
                "account='" + account + '\'' +
                ", uid='" + uid + '\'' +
                ", isLogin=" + isLogin +
                ", lastLoginTime=" + lastLoginTime +
                ", expressId='" + expressId + '\'' +
                ", name='" + name + '\'' +
                ", monthCount=" + monthCount +
                ", dayCount=" + dayCount +
                ", undoneCount=" + undoneCount +
                ", smsCount=" + smsCount +
                ", money=" + money +
                '}';
    }
}
