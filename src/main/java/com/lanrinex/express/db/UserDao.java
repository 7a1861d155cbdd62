/*
 * Manages the login state of stored User rows. It finds the row flagged isLogin, finds the row
 * with the latest lastLoginTime, and clears the flag. Every call uses the shared DbManager from
 * DaoManager, and a failure is logged and returns null or false instead of throwing.
 */
package com.lanrinex.express.db;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.model.entity.User;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;

/**
 * 用户数据库操作类
 *
 */
public class UserDao extends BaseDaoImpl<User> {
    private static final String TAG = "UserDao";

    public UserDao() {
        super(User.class);
    }

    /**
     * 查询当前已登录的账户
     *
     * @return 已登录的账户
     */
    public User queryLoginUser() {
        User user = null;
        try {
            Selector<User> selector = DaoManager.getInstance().getDbManager().selector(User.class);
            // If more than one row carries the flag, only the first found is returned.
            selector.where("isLogin", "=", true);
            user = selector.findFirst();
        } catch (Exception e) {
            XLog.e(TAG, "queryLoginUser", e);
        }
        XLog.d(TAG, "当前登录账户:%s", user);
        return user;
    }

    /**
     * 查询最近登录的账户
     */
    public User queryLastUser() {
        User user = null;
        try {
            Selector<User> selector = DaoManager.getInstance().getDbManager().selector(User.class);
            // In the xUtils selector, true requests descending order, so the newest lastLoginTime
            // comes first.
            selector.orderBy("lastLoginTime", true);
            user = selector.findFirst();
        } catch (Exception e) {
            XLog.e(TAG, "queryLoginUser", e);
        }
        XLog.d(TAG, "最近登录账户:%s", user);
        return user;
    }

    /**
     * 更新当前账户登录状态为false
     *
     * @return 是否更新成功
     */
    public boolean updateUserLoginState() {
        boolean isUpdateSuccess = false;
        try {
            // A null where clause applies the update to every User row, so all accounts are marked
            // logged out, not just one.
            DaoManager.getInstance().getDbManager().update(User.class, null, new KeyValue("isLogin",
                    false));
            // Success here means only that the update did not throw; it says nothing about how
            // many rows changed.
            isUpdateSuccess = true;
        } catch (Exception e) {
            XLog.e(TAG, "queryLoginUser", e);
        }
        return isUpdateSuccess;
    }

}
