/*
 * Gives Template entities the inherited CRUD operations by passing Template.class to the base
 * constructor.
 */
package com.lanrinex.express.db;

import com.lanrinex.express.model.entity.Template;

/**
 * 自定义模板数据库操作类
 *
 */
public class TemplateDao extends BaseDaoImpl<Template> {
    private static final String TAG = "TemplateDao";

    public TemplateDao() {
        super(Template.class);
    }
}
