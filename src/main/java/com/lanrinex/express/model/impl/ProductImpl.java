/*
 * Wraps each server call the express screens need behind one lazily created instance. Every method
 * builds its form through HttpParams, posts it with xUtils, and passes a BaseLoadCallback that
 * reports to the caller's ViewCallback. Calls that only relay a result use the base callback
 * unchanged, so the caller receives the raw JSON response. Calls that return typed data override
 * DbCallback, which runs only after the server answers with re_code 0. There, re_result is parsed
 * into entities, and express items, templates, companies and pay products are written to their
 * DAOs before being handed back. getCompanyList is the only method here that reads that cache
 * without a request.
 */
package com.lanrinex.express.model.impl;

import android.text.TextUtils;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.db.CompanyDao;
import com.lanrinex.express.db.ExpressDao;
import com.lanrinex.express.db.PayProductDao;
import com.lanrinex.express.db.TemplateDao;
import com.lanrinex.express.model.entity.Comment;
import com.lanrinex.express.model.entity.Company;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.model.entity.Order;
import com.lanrinex.express.model.entity.PayProduct;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.utils.DateUtil;
import com.lanrinex.express.utils.HttpParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

public class ProductImpl {
    private static final String TAG = "ProductImpl";
    /**
     * Public, but assigned only in getInstance; because getInstance is synchronized, concurrent
     * first calls still create one instance.
     */
    public static ProductImpl mInstance;

    public static synchronized ProductImpl getInstance() {
        if (mInstance == null)
            mInstance = new ProductImpl();
        return mInstance;
    }

    private ProductImpl() {
    }

    /**
     * 商品下单
     *
     * @param code         商品编号
     * @param company_id   公司id
     * @param mobile       手机号码
     * @param name         收件人
     * @param address      收件地址
     * @param goods_type   商品类型
     * @param is_pay       是否已付款
     * @param pay_price    付款金额
     * @param remind_type  通知类型
     * @param template_id  模板id
     * @param viewCallback
     */
    public void submitProduct(String code, String company_id,
                              String mobile, String name,
                              String address, int goods_type,
                              boolean is_pay, String pay_price,
                              int remind_type, String template_id,
                              BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // No DbCallback override: on re_code 0 the viewCallback receives the whole response
        // object, and nothing is stored locally.
        x.http().post(HttpParams.getInstance().getInStorageParams(code, company_id,
                mobile, name, address, goods_type, is_pay, pay_price, remind_type, template_id),
                new BaseLoadCallback<JSONObject>(viewCallback, "submitProduct"));
    }

    /**
     * 商品多单下单
     *
     * @param mobiles      收件人的手机号列表
     * @param remind_type  通知类型
     * @param template_id  模板id
     * @param box_num      快递箱编号
     * @param viewCallback
     */
    public void submitProducts(String mobiles,
                               int remind_type, String template_id, String box_num,
                               BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // mobiles is one string for all recipients and goes to HttpParams unchanged; any splitting
        // or format rule lives there.
        x.http().post(HttpParams.getInstance().getInStorageMultipleParams(
                mobiles, remind_type, template_id, box_num),
                new BaseLoadCallback<JSONObject>(viewCallback, "submitProducts"));
    }

    /**
     * 商品出库
     *
     * @param express      商品信息
     * @param viewCallback
     */
    public void outStorage(final Express express, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // Invalid input is reported synchronously through viewCallback with isError true, and no
        // request is sent.
        if (express == null || TextUtils.isEmpty(express.getId())) {
            if (viewCallback != null)
                viewCallback.onResult(null, true, "信息不能为空");
            return;
        }
        x.http().post(HttpParams.getInstance().getOutStorageParams(express.getId()),
                new BaseLoadCallback<JSONObject>(viewCallback, "outStorage") {
                    @Override
                    protected JSONObject DbCallback(JSONObject data) throws Exception {
                        // The sign time comes from the device clock at the moment the success
                        // response is handled, not from the server, formatted with the pattern
                        // shown.
                        express.setSign_time(DateUtil.millis2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        // The local row is replaced only after the server accepted the checkout;
                        // if this write throws, onSuccess turns the success into an error result.
                        new ExpressDao().replace(express);
                        // The base hook logs the response and returns it, so the caller still gets
                        // the raw JSON.
                        return super.DbCallback(data);
                    }
                });
    }

    /**
     * 未签收列表
     *
     * @param page         页数
     * @param num          数量
     * @param viewCallback
     */
    public void listUnsigned(int page, int num, BaseLoadCallback.ViewCallback<List<Express>> viewCallback) {
        // page and num are sent as decimal strings, e.g. page 2 and num 20 become "2" and "20".
        x.http().post(HttpParams.getInstance().getListUnsignedParams(String.valueOf(page), String.valueOf(num)),
                new BaseLoadCallback<List<Express>>(viewCallback, "listUnsigned") {
                    @Override
                    protected List<Express> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "listUnsigned Result:%s", data.toString());
                        List<Express> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("re_result");
                        // optJSONArray yields null when re_result is missing or not an array, so
                        // the loop runs zero times and an empty list is returned.
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            list.add(Express.create(array.getJSONObject(i)));
                        }
                        // The parsed page is written through replace before delivery; an empty
                        // page still makes this call, with an empty list.
                        new ExpressDao().replace(list);
                        return list;
                    }
                });
    }

    /**
     * 已签收列表
     *
     * @param page         页数
     * @param num          数量
     * @param viewCallback
     */
    public void listSigned(int page, int num, BaseLoadCallback.ViewCallback<List<Express>> viewCallback) {
        // Same flow as listUnsigned with the signed-list parameters; both write their items
        // through ExpressDao.
        x.http().post(HttpParams.getInstance().getListSignedParams(String.valueOf(page), String.valueOf(num)),
                new BaseLoadCallback<List<Express>>(viewCallback, "listSigned") {
                    @Override
                    protected List<Express> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "listSigned Result:%s", data.toString());
                        List<Express> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("re_result");
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            list.add(Express.create(array.getJSONObject(i)));
                        }
                        new ExpressDao().replace(list);
                        return list;
                    }
                });
    }

    /**
     * 获取模板列表
     *
     * @param viewCallback
     */
    public void loadTemplateList(BaseLoadCallback.ViewCallback<List<Template>> viewCallback) {
        // Templates are parsed from the re_result array and cached through TemplateDao before they
        // reach the caller.
        x.http().post(HttpParams.getInstance().getListSMSTemplateParams(),
                new BaseLoadCallback<List<Template>>(viewCallback, "loadTemplateList") {
                    @Override
                    protected List<Template> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "loadTemplateList Result:%s", data.toString());
                        List<Template> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("re_result");
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            list.add(Template.create(array.getJSONObject(i)));
                        }
                        new TemplateDao().replace(list);
                        return list;
                    }
                });
    }

    /**
     * 添加一个模板
     *
     * @param template
     * @param viewCallback
     */
    public void createTemplate(final Template template, BaseLoadCallback.ViewCallback<Template> viewCallback) {
        // template must be non-null; its company, location and phone number form the request.
        x.http().post(HttpParams.getInstance().getAddSMSTemplateParams(template.getCompany(),
                template.getLocation(), template.getPhoneNumber()),
                new BaseLoadCallback<Template>(viewCallback, "createTemplate") {
                    @Override
                    protected Template DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "createTemplate onResult : %s", data.toString());
                        // getJSONObject throws when re_result is missing or not an object, and
                        // onSuccess turns that into an error result.
                        JSONObject result = data.getJSONObject("re_result");
                        // The server-assigned id is written into the caller's own template object,
                        // which is then returned, so the id appears on the instance that was
                        // passed in.
                        template.setId(result.getString("id"));
                        return template;
                    }
                });
    }

    /**
     * 删除一个模板
     *
     * @param id           模板id
     * @param viewCallback
     */
    public void delTemplate(final String id, final BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        x.http().post(HttpParams.getInstance().getDeleteSMSTemplateParams(id),
                new BaseLoadCallback<JSONObject>(viewCallback, "delTemplate") {
                    @Override
                    protected JSONObject DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "delTemplate Result:%s", data.toString());
                        // The local copy is deleted only on re_code 0, keyed by the same id that
                        // was sent to the server.
                        if (data.getInt("re_code") == 0) {
                            new TemplateDao().deleteById(id);
                        }
                        return data;
                    }
                });

    }

    /**
     * 修改一个模板
     *
     * @param template     模板内容
     * @param viewCallback
     */
    public void putTemplate(final Template template, final BaseLoadCallback.ViewCallback<Template> viewCallback) {

        // The response is only logged; the same template object passed in is returned, and
        // TemplateDao is not touched here.
        x.http().post(HttpParams.getInstance().getPutSMSTemplateParams(template.getId(),
                template.getCompany(), template.getLocation(), template.getPhoneNumber()),
                new BaseLoadCallback<Template>(viewCallback, "putTemplate") {
                    @Override
                    protected Template DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "putTemplate Result:%s", data.toString());
                        return template;
                    }
                });
    }

    /**
     * 获取存储的快递公司列表
     *
     * @return 公司列表
     */
    public List<Company> getCompanyList() {

        // Synchronous read from CompanyDao, which loadCompanyList fills; no request is made, so
        // the result is whatever was last stored.
        return new CompanyDao().queryList("sort", true);
    }

    /**
     * 获取快递公司列表
     */
    public void loadCompanyList(BaseLoadCallback.ViewCallback<List<Company>> viewCallback) {
        // The server list is written through CompanyDao.replace, which is the source
        // getCompanyList reads back.
        x.http().post(HttpParams.getInstance().getListCompanyParams(), new BaseLoadCallback<List<Company>>(viewCallback, "loadCompanyList") {
            @Override
            protected List<Company> DbCallback(JSONObject data) throws Exception {
                XLog.d(TAG, "loadCompanyList onResult = %s", data.toString());
                List<Company> list = new ArrayList<>();
                JSONArray array = data.optJSONArray("re_result");
                int len = array == null ? 0 : array.length();
                for (int i = 0; i < len; i++) {
                    list.add(Company.create(array.getJSONObject(i)));
                }
                new CompanyDao().replace(list);
                return list;
            }
        });
    }

    /**
     * 调起微信支付
     *
     * @param id           payProduct的id
     * @param viewCallback
     */
    public void createWXPay(String id, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // The caller receives the raw response; this method does no payment handling of its own.
        x.http().post(HttpParams.getInstance().getWXPayParams(id),
                new BaseLoadCallback<JSONObject>(viewCallback, "createWXPay"));

    }

    /**
     * 请求商品列表
     *
     * @param viewCallback
     */
    public void getPayProductList(BaseLoadCallback.ViewCallback<List<PayProduct>> viewCallback) {
        x.http().post(HttpParams.getInstance().getPayProductListParams(),
                new BaseLoadCallback<List<PayProduct>>(viewCallback, "getPayProductList") {
                    @Override
                    protected List<PayProduct> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "getPayProductList onResult = %s", data.toString());
                        List<PayProduct> list = new ArrayList<>();
                        JSONObject result = data.optJSONObject("re_result");
                        // Here re_result is an object, not an array: each key becomes one
                        // PayProduct, built from the key and the object stored under it, in the
                        // order keys() yields them.
                        Iterator<String> iterator = result.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject product = result.getJSONObject(key);
                            list.add(PayProduct.create(product, key));
                        }
                        new PayProductDao().replace(list);
                        return list;
                    }
                });
    }

    /**
     * 获取待领取订单
     *
     * @param index        页数
     * @param nums         请求的最大数
     * @param viewCallback
     */
    public void getGrabInList(final int index, int nums, BaseLoadCallback.ViewCallback<List<Order>> viewCallback) {
        // Orders are only parsed and returned; unlike express items they are not cached.
        x.http().post(HttpParams.getInstance().getGrabInListParams(String.valueOf(index), String.valueOf(nums)),
                new BaseLoadCallback<List<Order>>(viewCallback, "getGrabInList") {
                    @Override
                    protected List<Order> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "getGrabInList onResult = %s", data.toString());
                        List<Order> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("re_result");
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            list.add(Order.create(array.getJSONObject(i)));
                        }
                        return list;
                    }
                });
    }

    /**
     * 领取订单
     *
     * @param id           订单id(列表中)
     * @param viewCallback
     */
    public void putGrabIn(String id, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // Claims one order from the grab-in list by its id; the caller gets the raw response.
        x.http().post(HttpParams.getInstance().getGrabInParams(id),
                new BaseLoadCallback<JSONObject>(viewCallback, "putGrabIn"));
    }

    /**
     * 订单的评价
     *
     * @param pickupId     已领取订单的id
     * @param viewCallback
     */
    public void getComment(String pickupId, BaseLoadCallback.ViewCallback<Comment> viewCallback) {
        // re_result must be an object, and it is parsed into a single Comment for the claimed
        // order pickupId.
        x.http().post(HttpParams.getInstance().getCommentParams(pickupId),
                new BaseLoadCallback<Comment>(viewCallback, "getComment") {
                    @Override
                    protected Comment DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "getGrabInList onResult = %s", data.toString());
                        JSONObject result = data.getJSONObject("re_result");
                        return Comment.create(result);
                    }
                });
    }

    /**
     * 已领取订单
     *
     * @param index        当前页数
     * @param nums         请求的最大数
     * @param viewCallback
     */
    public void getGrabedList(int index, int nums, BaseLoadCallback.ViewCallback<List<Order>> viewCallback) {
        // Parses the same way as getGrabInList, for orders already claimed, and also stores
        // nothing locally.
        x.http().post(HttpParams.getInstance().getGrabedListParams(String.valueOf(index), String.valueOf(nums)),
                new BaseLoadCallback<List<Order>>(viewCallback, "getGrabedList") {
                    @Override
                    protected List<Order> DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "getGrabedList onResult = %s", data.toString());
                        List<Order> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("re_result");
                        int len = array == null ? 0 : array.length();
                        for (int i = 0; i < len; i++) {
                            list.add(Order.create(array.getJSONObject(i)));
                        }
                        return list;
                    }
                });
    }

    /**
     * 已领取的订单输入验证码入库
     *
     * @param id           已领取订单的id
     * @param code         已领取订单的取货码
     * @param weight       商品重量
     * @param viewCallback
     */
    public void putGrabed(String id, String code, String weight, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // The id, pickup code and weight are sent exactly as given; weight stays a string.
        x.http().post(HttpParams.getInstance().getGrabedParams(id, code, weight),
                new BaseLoadCallback<JSONObject>(viewCallback, "putGrabed"));
    }

    /**
     * 短信统计列表
     *
     * @param begin_time   请求开始时间
     * @param end_time     请求结束时间
     * @param viewCallback
     */
    public void getAnalyse(long begin_time, long end_time, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // The two time bounds go to HttpParams as longs, and their unit and format are decided
        // there.
        x.http().post(HttpParams.getInstance().getAnalyseParams(begin_time, end_time),
                new BaseLoadCallback<JSONObject>(viewCallback, "getAnalyse"));
    }

    /**
     * 发送派件通知短信
     *
     * @param begin_time   请求的开始时间
     * @param end_time     请求的结束时间
     * @param isResend     是否重发失败的通知
     * @param viewCallback
     */
    public void getNotify(long begin_time, long end_time, boolean isResend, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // isResend is forwarded as a flag, and the response is returned raw.
        x.http().post(HttpParams.getInstance().getNotifyParams(begin_time, end_time, isResend),
                new BaseLoadCallback<JSONObject>(viewCallback, "getNotify"));
    }
}
