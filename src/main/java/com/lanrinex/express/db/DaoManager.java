/*
 * Lazily created singleton holding one xUtils DaoConfig built from Config.DbConfig. BaseDaoImpl
 * asks it for the DbManager on every operation instead of keeping its own.
 */
package com.lanrinex.express.db;

import com.lanrinex.express.Config;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库管理类，按Config.DbConfig打开xUtils数据库
 */
public class DaoManager {
    private static DaoManager mInstance;
    private DbManager.DaoConfig daoConfig;

    /**
     * Because the method is synchronized, two threads that arrive first at the same time still
     * create only one instance.
     */
    public static synchronized DaoManager getInstance() {
        if (mInstance == null) {
            mInstance = new DaoManager();
        }
        return mInstance;
    }

    private DaoManager() {
        daoConfig = new DbManager.DaoConfig()
                .setDbName(Config.DbConfig.DB_NAME)
                .setDbVersion(Config.DbConfig.DB_VERSION)
                .setAllowTransaction(true);
    }

    /**
     * xUtils按配置缓存已打开的数据库，每次取得的是同一个实例(关闭后重新打开)
     *
     * @throws DbException 数据库打开失败
     */
    public DbManager getDbManager() throws DbException {
        return x.getDb(daoConfig);
    }
}
