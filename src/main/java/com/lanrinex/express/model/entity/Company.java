/*
 * xUtils table entity for a courier company. create builds it from a server JSON object, and
 * toString lets adapters show it by name.
 */
package com.lanrinex.express.model.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 快递公司
 */
@Table(name = "Company")
public class Company {
    @Column(name = "id", isId = true)
    private String id;//  公司id，入库时提交
    @Column(name = "name")
    private String name;//  公司名称
    @Column(name = "sort")
    private int sort;//  排序，越小越靠前

    /**
     * id和name必须有，缺少时抛出JSONException；sort可省略，默认为0
     */
    public static Company create(JSONObject jsonObject) throws JSONException {
        Company company = new Company();
        // getString throws when the key is absent, which is what makes id and name required.
        company.id = jsonObject.getString("id");
        company.name = jsonObject.getString("name");
        // optInt also falls back to 0 when sort cannot be read as a number; for example "abc"
        // gives 0, while "12" gives 12.
        company.sort = jsonObject.optInt("sort", 0);
        return company;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 下拉列表(ArrayAdapter)显示公司名称
     */
    @Override
    public String toString() {
        return name;
    }
}
