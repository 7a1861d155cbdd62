/*
 * Adds lookups of Express records by code, phone number and receiver name on top of the inherited
 * CRUD. Each query builds a selector from the shared DbManager obtained through DaoManager and
 * filters one column by equality. Empty input or a failed query yields null instead of an
 * exception, and failures are logged.
 */
package com.lanrinex.express.db;

import android.text.TextUtils;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.model.entity.Express;

import java.util.List;

import org.xutils.db.Selector;

/**
 * 自定义数据库操作类
 *
 */
public class ExpressDao extends BaseDaoImpl<Express> {
    private static final String TAG = "ExpressDao";

    public ExpressDao() {
        super(Express.class);
    }

    /**
     * Returns only the first row whose code matches; if several rows share a code, the others are
     * ignored.
     */
    public Express queryByCode(String code) {
        Express express = null;
        // A null or empty code skips the query entirely, so the method returns null.
        if (!TextUtils.isEmpty(code)) {
            try {
                Selector<Express> selector = DaoManager.getInstance().getDbManager().selector(Express.class);
                selector.where("code", "=", code);
                express = selector.findFirst();
            } catch (Exception e) {
                XLog.e(TAG, "queryByCode", e);
            }
        }
        return express;
    }

    /**
     * 根据手机号查询快递信息
     */
    public List<Express> queryByPhone(String phone) {
        // Stays null when the phone is empty or the query throws, so callers must check for null
        // before iterating.
        List<Express> expressList = null;
        if (!TextUtils.isEmpty(phone)) {
            try {
                Selector<Express> selector = DaoManager.getInstance().getDbManager().selector
                        (Express.class);
                selector.where("mobile", "=", phone);
                expressList = selector.findAll();
            } catch (Exception e) {
                XLog.e(TAG, "queryByPhone", e);
            }
        }
        return expressList;
    }

    /**
     * 根据姓名查询快递信息
     */
    public List<Express> queryByName(String name) {
        List<Express> expressList = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                Selector<Express> selector = DaoManager.getInstance().getDbManager().selector
                        (Express.class);
                // Matches the receiver name exactly; partial names find nothing.
                selector.where("express_receive_name", "=", name);
                expressList = selector.findAll();
            } catch (Exception e) {
                XLog.e(TAG, "queryByName", e);
            }
        }
        return expressList;
    }

}
