/*
 * Maps one parcel to the xUtils "Express" table and builds it from server JSON through `create`.
 * Every key is read with `optString` and a default, so a missing field never throws despite the
 * declared JSONException. `is_pay` is turned from text into a boolean at parse time. The box
 * number is read from the JSON key "box_num" rather than the column name.
 */
package com.lanrinex.express.model.entity;

import com.lanrinex.express.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Express")
public class Express {
    /**
     * Primary key for the xUtils table (`isId = true`); rows sharing an id are the same record to
     * the ORM.
     */
    @Column(name = "id", isId = true)
    private String id;//  根据条件找包裹所需要的id
    @Column(name = "code")
    private String code;//  包裹标记码，通过二维码传进来的包裹标记码
    @Column(name = "express_company_name")
    private String express_company_name;//  快递公司名
    @Column(name = "goods_type")
    private String goods_type;//  物品类型
    @Column(name = "express_receive_name")
    private String express_receive_name;//  收件人名
    @Column(name = "mobile")
    private String mobile;//  收件人手机号
    /**
     * Stored as a boolean column, unlike the string `is_pay` in ShelvesState.
     */
    @Column(name = "is_pay")
    private boolean is_pay;//  是否已支付
    @Column(name = "ty_express_shelves_name")
    private String ty_express_shelves_name;//  货柜名称
    @Column(name = "express_shelves_box_num")
    private String express_shelves_box_num;//  货柜箱号
    @Column(name = "add_time")
    private String add_time;//  添加包裹的时间
    @Column(name = "sign_time")
    private String sign_time;//  收件时间
    @Column(name = "sign_mobile")
    private String sign_mobile;//  收件人登陆手机号

    /**
     * Most missing keys become "". The exceptions are `is_pay`, which defaults to "0" (so false),
     * and `add_time`, which defaults to a fixed placeholder date.
     */
    public static Express create(JSONObject jsonObject) throws JSONException {
        Express express = new Express();
        express.id = jsonObject.optString("id", "");
        express.code = jsonObject.optString("code", "");
        express.express_company_name = jsonObject.optString("express_company_name", "");
        express.goods_type = jsonObject.optString("goods_type", "");
        express.express_receive_name = jsonObject.optString("express_receive_name", "");
        express.mobile = jsonObject.optString("mobile", "");
        express.sign_mobile = jsonObject.optString("sign_mobile", "");

        // True only when `CommonUtil.optInt` yields a value above zero for the is_pay text; when
        // the key is absent the input is "0".
        express.is_pay = CommonUtil.optInt(jsonObject.optString("is_pay", "0")) > 0;

        // A missing add_time gets a fixed date string rather than "", so code that shows or sorts
        // by add_time sees a real-looking date.
        express.add_time = jsonObject.optString("add_time", "1990-02-10");
        express.sign_time = jsonObject.optString("sign_time", "");

        express.ty_express_shelves_name = jsonObject.optString("ty_express_shelves_name", "");
        // The JSON key is "box_num", not the column name. Renaming the field or column does not
        // change which key is read here.
        express.express_shelves_box_num = jsonObject.optString("box_num", "");

        return express;
    }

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

    public String getExpress_company_name() {
        return express_company_name;
    }

    public void setExpress_company_name(String express_company_name) {
        this.express_company_name = express_company_name;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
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
     * Getter named after the field `is_pay`; xUtils and any reflection-based mapping see this
     * name.
     */
    public boolean isIs_pay() {
        return is_pay;
    }

    public void setIs_pay(boolean is_pay) {
        this.is_pay = is_pay;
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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public String getSign_mobile() {
        return sign_mobile;
    }

    public void setSign_mobile(String sign_mobile) {
        this.sign_mobile = sign_mobile;
    }
}
