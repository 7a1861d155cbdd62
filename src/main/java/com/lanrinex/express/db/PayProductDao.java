/*
 * Gives PayProduct entities the inherited CRUD operations by passing PayProduct.class to the base
 * constructor.
 */
package com.lanrinex.express.db;

import com.lanrinex.express.model.entity.PayProduct;

/**
 * 套餐数据库操作类
 *
 */
public class PayProductDao extends BaseDaoImpl<PayProduct> {
    private static final String TAG = "PayProductDao";

    public PayProductDao() {
        super(PayProduct.class);
    }
}
