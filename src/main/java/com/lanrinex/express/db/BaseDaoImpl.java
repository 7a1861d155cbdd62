/*
 * Generic data access over the xUtils database. Each method gets the shared DbManager from
 * DaoManager, makes one call on it and catches any Exception, which it logs. Write methods return
 * true when the call did not throw and false when it did. Query methods return null when the call
 * throws, so callers can see a failure only as null and in the log. Subclasses such as PushMsgDao
 * only pass their entity class to the constructor.
 */
package com.lanrinex.express.db;

import com.sum.xlog.core.XLog;

import java.util.List;

import org.xutils.db.Selector;

/**
 * BaseDao的xUtils实现，出错时只记录日志，返回false或null
 *
 * @param <T> 数据类型
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
    private static final String TAG = "BaseDaoImpl";
    /**
     * Names the table for the methods that take no entity object (deleteAll, deleteById and the
     * queries). insert, update and replace take the table from the class of the object passed in.
     */
    private Class<T> entityClass;

    /**
     * 泛型在运行时被擦除，所以由子类传入实体类型
     */
    public BaseDaoImpl(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public boolean insert(T t) {
        try {
            DaoManager.getInstance().getDbManager().save(t);
            // True only means save returned without throwing; it reports no row count.
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "insert", e);
        }
        return false;
    }

    @Override
    public boolean insert(List<T> list) {
        try {
            DaoManager.getInstance().getDbManager().save(list);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "insert list", e);
        }
        return false;
    }

    @Override
    public boolean deleteAll() {
        try {
            // Removes every row of the entity's table, not just one.
            DaoManager.getInstance().getDbManager().delete(entityClass);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "deleteAll", e);
        }
        return false;
    }

    @Override
    public boolean deleteById(Object id) {
        try {
            DaoManager.getInstance().getDbManager().deleteById(entityClass, id);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "deleteById", e);
        }
        return false;
    }

    @Override
    public boolean update(T t) {
        try {
            DaoManager.getInstance().getDbManager().update(t);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "update", e);
        }
        return false;
    }

    /**
     * 主键已存在时覆盖，否则插入(自增主键为0时插入新记录)
     */
    @Override
    public boolean replace(T t) {
        try {
            DaoManager.getInstance().getDbManager().saveOrUpdate(t);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "replace", e);
        }
        return false;
    }

    @Override
    public boolean replace(List<T> list) {
        try {
            DaoManager.getInstance().getDbManager().saveOrUpdate(list);
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "replace list", e);
        }
        return false;
    }

    @Override
    public List<T> queryList(String orderKey, boolean isASC) {
        List<T> list = null;
        try {
            Selector<T> selector = DaoManager.getInstance().getDbManager().selector(entityClass);
            // xUtils的第二个参数表示降序
            selector.orderBy(orderKey, !isASC);
            list = selector.findAll();
        } catch (Exception e) {
            XLog.e(TAG, "queryList", e);
        }
        return list;
    }

    /**
     * 相当于 LIMIT start, offset：跳过start条，最多取offset条
     */
    @Override
    public List<T> queryList(String orderKey, boolean isASC, int start, int offset) {
        List<T> list = null;
        try {
            Selector<T> selector = DaoManager.getInstance().getDbManager().selector(entityClass);
            selector.orderBy(orderKey, !isASC);
            // Example: start 20 and offset 10 skip the first 20 ordered rows and return rows 21 to
            // 30, or fewer near the end of the table.
            selector.offset(start);
            selector.limit(offset);
            list = selector.findAll();
        } catch (Exception e) {
            XLog.e(TAG, "queryList", e);
        }
        return list;
    }

    /**
     * 表还不存在(从未保存过数据)时返回null，表存在但没有数据时返回空列表
     */
    @Override
    public List<T> queryList() {
        List<T> list = null;
        try {
            list = DaoManager.getInstance().getDbManager().findAll(entityClass);
        } catch (Exception e) {
            XLog.e(TAG, "queryList", e);
        }
        return list;
    }

    @Override
    public T queryById(Object id) {
        T t = null;
        try {
            t = DaoManager.getInstance().getDbManager().findById(entityClass, id);
        } catch (Exception e) {
            XLog.e(TAG, "queryById", e);
        }
        // Null here can also mean the lookup threw; the difference is visible only in the log.
        return t;
    }
}
