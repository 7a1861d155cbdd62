/*
 * Gives Company entities the inherited CRUD operations by passing Company.class to the base
 * constructor.
 */
package com.lanrinex.express.db;

import com.lanrinex.express.model.entity.Company;

/**
 * 自定义公司数据库操作类
 *
 */
public class CompanyDao extends BaseDaoImpl<Company> {
    private static final String TAG = "CompanyDao";

    public CompanyDao() {
        super(Company.class);
    }
}
