/*
 * xUtils table entity for a top-up package. create builds it from one JSON entry, with the entry's
 * key as the id, and the getters return every field as text.
 */
package com.lanrinex.express.model.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 充值套餐
 */
@Table(name = "PayProduct")
public class PayProduct {
    @Column(name = "id", isId = true)
    private String id;//  套餐id，下单时作为pid提交
    @Column(name = "price")
    private String price;//  价格(元)
    @Column(name = "num")
    private String num;//  短信条数

    /**
     * @param product 套餐内容，price和num必须有，缺少时抛出JSONException
     * @param key     套餐在列表中的键，即套餐id
     */
    public static PayProduct create(JSONObject product, String key) throws JSONException {
        PayProduct payProduct = new PayProduct();
        payProduct.id = key;
        // getString turns a JSON number into its text, so a price of 10 is stored as "10". Nothing
        // here parses or range-checks price or num.
        payProduct.price = product.getString("price");
        payProduct.num = product.getString("num");
        return payProduct;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }
}
