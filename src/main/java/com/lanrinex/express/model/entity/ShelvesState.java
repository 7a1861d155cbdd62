/*
 * Describes the state of one cabinet box in the xUtils "ShelvesState" table: code, goods,
 * recipient, payment flag, times, cabinet name, box number and courier company. All fields are
 * plain strings behind getters and setters. There is no JSON factory here, so instances are filled
 * through setters or loaded by the ORM. Unlike Express, `is_pay` is kept as text, so it is
 * compared as a string.
 */
package com.lanrinex.express.model.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name must match what the ORM queries use; changing it points reads and writes at a
 * different table.
 */
@Table(name = "ShelvesState")
public class ShelvesState {
    /**
     * id: 机柜id
     * code: 机柜状态码
     * goods_type: 物品类型
     * sign_time: 存入时间
     * express_receive_name: 收件人姓名
     * mobile: 收件人手机号
     * is_pay: 是否支付快递费
     * add_time: 添加机柜时间
     * ty_express_shelves_name: 机柜名称
     * express_shelves_box_num: 机柜箱号
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "code")
    private String code;//货柜状态码
    @Column(name = "goods_type")
    private String goods_type;
    @Column(name = "sign_time")
    private String sign_time;
    @Column(name = "express_receive_name")
    private String express_receive_name;
    @Column(name = "mobile")
    private String mobile;
    /**
     * Raw text flag with no conversion; callers must compare string values themselves instead of
     * testing a boolean.
     */
    @Column(name = "is_pay")
    private String is_pay;
    @Column(name = "add_time")
    private String add_time;
    @Column(name = "ty_express_shelves_name")
    private String ty_express_shelves_name;//货柜柜名
    /**
     * Uses the same column name as Express for the box number, but the value is set only through
     * the setter.
     */
    @Column(name = "express_shelves_box_num")
    private String express_shelves_box_num;//货柜箱号
    /**
     * Column is "company_name", whereas Express stores the company under "express_company_name".
     */
    @Column(name = "company_name")
    private String company_name;//快递公司名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public String getExpress_receive_name() {
        return express_receive_name;
    }

    public void setExpress_receive_name(String express_receive_name) {
        this.express_receive_name = express_receive_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the stored text unchanged; null if never set.
     */
    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getTy_express_shelves_name() {
        return ty_express_shelves_name;
    }

    public void setTy_express_shelves_name(String ty_express_shelves_name) {
        this.ty_express_shelves_name = ty_express_shelves_name;
    }

    public String getExpress_shelves_box_num() {
        return express_shelves_box_num;
    }

    public void setExpress_shelves_box_num(String express_shelves_box_num) {
        this.express_shelves_box_num = express_shelves_box_num;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }
}
