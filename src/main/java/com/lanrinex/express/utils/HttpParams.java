/*
 * Builds xUtils RequestParams for each backend endpoint: account, parcel storage and release,
 * courier companies, SMS templates, payment, pickup tasks and daily statistics. Each builder
 * creates a POST request for one fixed URL, adds form body fields and logs the request with XLog
 * before returning it for the caller to send. Most builders also add the static token, which all
 * instances share. setToken, or loadToken after a restart, must run before those builders; until
 * then the token field is still null. Each URL is computed once, when the class loads, from one
 * base address.
 */
package com.lanrinex.express.utils;

import android.text.TextUtils;

import com.sum.xlog.core.XLog;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class HttpParams {
    private final static String TAG = "HttpParams";

    /**
     * The base is read once, during static initialisation, from the "express.api.url" system
     * property, with the literal as fallback. It ends in a slash so the relative paths below join
     * onto it directly. Setting the property after this class has loaded changes no endpoint.
     */
    private static String BASE_API_URL = System.getProperty("express.api.url", "http://api.parcel-station.example/Api/");

    /**
     * Each endpoint string is concatenated at class load, so later changes to BASE_API_URL do not
     * reach the already-built URLs. No code here reassigns the base.
     */
    private static String LOGIN_API = BASE_API_URL + "User/login";
    private static String REGISTER_API = BASE_API_URL + "User/reg";
    private static String CHANGE_PASSWORD_API = BASE_API_URL + "User/changePassword";
    private static String VERIFY_CODE_API = BASE_API_URL + "User/getVerfiyCode";
    private static String FIND_PASSWORD_API = BASE_API_URL + "User/findPassword";

    private static String USER_INFO_API = BASE_API_URL + "User/getUserInfo";

    private static String IN_STORAGE_API = BASE_API_URL + "Express/inStorage";
    private static String IN_STORAGE_MULTIPLE_API = BASE_API_URL + "Express/inStorageMultiple";
    private static String OUT_STORAGE_API = BASE_API_URL + "Express/outStorage";
    private static String LIST_UNSIGNED_API = BASE_API_URL + "Express/listUnsigned";
    private static String LIST_SIGNED_API = BASE_API_URL + "Express/listSigned";

    private static String LIST_COMPANY_API = BASE_API_URL + "Express/listCompany";

    private static String PUT_SMS_TEMPLATE_API = BASE_API_URL + "Express/putSMSTemplate";
    private static String GET_SMS_TEMPLATE_API = BASE_API_URL + "Express/getSMSTemplate";
    private static String ADD_SMS_TEMPLATE_API = BASE_API_URL + "Express/addSMSTemplate";
    private static String DELETE_SMS_TEMPLATE_API = BASE_API_URL + "Express/deleteSMSTemplate";

    private static String WXPAY_API = BASE_API_URL + "Wxpay/wxpay_zb";
    private static String WXPAY_PRODUCT_LIST_API = BASE_API_URL + "Wxpay/getProducts";

    private static String SHELVES_LIST_API = BASE_API_URL + "Express/getExpressShelves";
    private static String SHELVES_STATE_API = BASE_API_URL + "Express/getExpressShelvesBox";

    private static String ANALYSE_API = BASE_API_URL + "Express/getExpressCount";
    private static String NOTIFY_API = BASE_API_URL + "Express/doExpressNotify";

    private static String GRABIN_LIST_API = BASE_API_URL + "Express/getExpressPickupList";
    private static String GRABIN_API = BASE_API_URL + "Express/postPickUp";
    private static String GRABED_LIST_API = BASE_API_URL + "Express/getPickupList";
    private static String GRABED_API = BASE_API_URL + "Express/putExpressPickup";

    private static String COMMENT_API = BASE_API_URL + "Express/getPickupComment";

    /**
     * Holds the lazily created instance returned by getInstance; it starts null until the first
     * call.
     */
    public static HttpParams mInstance;

    /**
     * Synchronized, so two threads making the first call at once still get the same object. Later
     * calls only return the cached instance.
     */
    public synchronized static HttpParams getInstance() {
        if (mInstance == null) {
            mInstance = new HttpParams();
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance. The builders keep no per-instance state;
     * everything they read is static.
     */
    private HttpParams() {

    }

    /**
     * Static and shared by every builder that sends "token". Builders read it when called, so a
     * request built before setToken keeps the old value.
     */
    public static String token;

    /**
     * Updates the in-memory value and also saves it under "user_token", which lets loadToken
     * restore it in a later process.
     */
    public static void setToken(String token) {
        HttpParams.token = token;
        SpUtil.getInstance().saveStringToSp("user_token", token);
    }

    public static void loadToken() {
        // Reads back the value saved by setToken under the same key. Call it at startup, before
        // any builder that adds "token".
        token = SpUtil.getInstance().getStringValue("user_token", "");
    }

    /**
     * 注册
     */
    public RequestParams getRegisterParams(String account, String password, String code, String name, String address) {
        // Registration sends no token. The account travels in the "mobi" field, the same key used
        // by login and the verify-code request.
        RequestParams requestParams = new RequestParams(REGISTER_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("mobi", account);
        requestParams.addBodyParameter("code", code);
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("address", address);
        // Logs only the URI, so the password and other body fields added above do not reach this
        // log line.
        XLog.d(TAG, "getRegisterParams:%s", requestParams.getUri());
        return requestParams;
    }

    /**
     * 登录
     */
    public RequestParams getLoginParams(String account, String password) {
        RequestParams requestParams = new RequestParams(LOGIN_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("mobi", account);
        requestParams.addBodyParameter("password", password);
        // Login always sends the constant type "1"; callers cannot change it.
        requestParams.addBodyParameter("type", "1");
        XLog.d(TAG, "getLoginParams:%s", requestParams.getUri());
        return requestParams;
    }

    /**
     * 修改密码
     */
    public RequestParams getChangePasswordParams(String passwordOld, String passwordNew) {
        RequestParams requestParams = new RequestParams(CHANGE_PASSWORD_API);
        requestParams.setMethod(HttpMethod.POST);
        // Relies on a token already set by setToken or loadToken; otherwise the null field is
        // added.
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("password_old", passwordOld);
        requestParams.addBodyParameter("password_new", passwordNew);
        XLog.d(TAG, "getChangePasswordParams:%s", requestParams.getUri());
        return requestParams;
    }

    /**
     * 获取验证码
     */
    public RequestParams getVerifyCodeParams(String account) {
        RequestParams requestParams = new RequestParams(VERIFY_CODE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("mobi", account);
        // Only the phone number is sent; no token, since this runs before the user is logged in.
        XLog.d(TAG, "getVerifyCodeParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 获取验找回密码
     */
    public RequestParams getFindPasswordParams(String passwordNew, String mobi, String verifyCode) {
        RequestParams requestParams = new RequestParams(FIND_PASSWORD_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("password_new", passwordNew);
        requestParams.addBodyParameter("mobi", mobi);
        // The body keys must match the server's field names exactly as written, including
        // "verfiy_code"; renaming any of them changes what the server receives.
        requestParams.addBodyParameter("verfiy_code", verifyCode);
        XLog.d(TAG, "getFindPasswordParams:%s", requestParams.getUri());
        return requestParams;
    }

    /**
     * 获取用户信息
     */
    public RequestParams getUserInfoParams() {
        RequestParams requestParams = new RequestParams(USER_INFO_API);
        requestParams.setMethod(HttpMethod.POST);
        // The token is the only body field; the server is expected to identify the user from it.
        requestParams.addBodyParameter("token", token);
        XLog.d(TAG, "getUserInfoParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 出库接口
     *
     * @param id 快递列表中的key
     */
    public RequestParams getOutStorageParams(String id) {
        RequestParams requestParams = new RequestParams(OUT_STORAGE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // The id is sent as given, with no check for empty or null.
        requestParams.addBodyParameter("id", id);
        XLog.d(TAG, "getOutStorageParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 入库接口
     *
     * @param code        取件码，为空时不提交
     * @param company_id  公司Id
     * @param mobile      手机号码
     * @param name        收件人
     * @param address     收件地址
     * @param goods_type  类型
     * @param is_pay      是否需支付
     * @param pay_price   需支付时的金额
     * @param remind_type 提醒方式
     * @param template_id 短信模板id
     */
    public RequestParams getInStorageParams(String code, String company_id, String mobile, String name, String address,
                                            int goods_type, boolean is_pay, String pay_price, int remind_type, String template_id) {
        RequestParams requestParams = new RequestParams(IN_STORAGE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the field out of
        // the request entirely. The same rule applies to name and address below. company_id and
        // mobile are always added, even when empty.
        if (!TextUtils.isEmpty(code))
            requestParams.addBodyParameter("code", code);
        requestParams.addBodyParameter("company_id", company_id);
        requestParams.addBodyParameter("mobile", mobile);
        if (!TextUtils.isEmpty(name))
            requestParams.addBodyParameter("name", name);
        if (!TextUtils.isEmpty(address))
            requestParams.addBodyParameter("address", address);
        // The integer arguments are sent as decimal strings through String.valueOf.
        requestParams.addBodyParameter("goods_type", String.valueOf(goods_type));
        // The boolean is encoded as "1" or "0". pay_price is added only when it is "1". Example:
        // is_pay false with remind_type 4 gives token, company_id, mobile, goods_type, is_pay "0"
        // and remind_type "4", with neither pay_price nor sms_template_id.
        requestParams.addBodyParameter("is_pay", is_pay ? "1" : "0");
        if (is_pay)
            requestParams.addBodyParameter("pay_price", pay_price);
        requestParams.addBodyParameter("remind_type", String.valueOf(remind_type));
        if (remind_type != 4) {//提醒方式为4时不提交短信模板
            requestParams.addBodyParameter("sms_template_id", template_id);
        }
        XLog.d(TAG, "getInStorageParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 批量入库接口
     *
     * @param mobiles     接受者手机号码
     * @param remind_type 提醒方式
     * @param template_id 短信模板id
     * @param box_num     箱格数量
     */
    public RequestParams getInStorageMultipleParams(String mobiles, int remind_type, String template_id, String box_num) {
        RequestParams requestParams = new RequestParams(IN_STORAGE_MULTIPLE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // The whole mobiles string goes into one "mobile" field unchanged; this method does no
        // splitting or validation.
        requestParams.addBodyParameter("mobile", mobiles);
        requestParams.addBodyParameter("remind_type", String.valueOf(remind_type));
        // box_num is passed through as a string with no numeric check.
        requestParams.addBodyParameter("box_num", box_num);
        if (remind_type != 4) {//提醒方式为4时不提交短信模板
            requestParams.addBodyParameter("sms_template_id", template_id);
        }
        // The log label is the same text as the single-item builder's, so tell the two apart in
        // logs by the URI.
        XLog.d(TAG, "getInStorageParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 未出库快递列表接口
     *
     * @param page 页码
     * @param num  条数
     */
    public RequestParams getListUnsignedParams(String page, String num) {
        RequestParams requestParams = new RequestParams(LIST_UNSIGNED_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // page and num are sent verbatim as strings. This method does no paging arithmetic or
        // range check.
        requestParams.addBodyParameter("page", page);
        requestParams.addBodyParameter("num", num);
        XLog.d(TAG, "getListUnsignedParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 已出库快递列表接口
     *
     * @param page 页码
     * @param num  条数
     */
    public RequestParams getListSignedParams(String page, String num) {
        RequestParams requestParams = new RequestParams(LIST_SIGNED_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // Same paging fields as the unsigned list, sent to the signed-list URL.
        requestParams.addBodyParameter("page", page);
        requestParams.addBodyParameter("num", num);
        XLog.d(TAG, "getListSignedParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 公司列表
     */
    public RequestParams getListCompanyParams() {
        RequestParams requestParams = new RequestParams(LIST_COMPANY_API);
        requestParams.setMethod(HttpMethod.POST);
        // The token is the only body field; no filters are sent.
        requestParams.addBodyParameter("token", token);
        XLog.d(TAG, "getListCompanyParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 获取模板列表
     */
    public RequestParams getListSMSTemplateParams() {
        RequestParams requestParams = new RequestParams(GET_SMS_TEMPLATE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        XLog.d(TAG, "getListSMSTemplateParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 修改模板列表
     */
    public RequestParams getPutSMSTemplateParams(String id, String name, String address, String mobile) {
        RequestParams requestParams = new RequestParams(PUT_SMS_TEMPLATE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // Carries the same three fields as the add request plus the template id to update. Any
        // null value is passed to addBodyParameter unchanged.
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("address", address);
        requestParams.addBodyParameter("mobile", mobile);
        XLog.d(TAG, "getPutSMSTemplateParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 新增模板列表
     */
    public RequestParams getAddSMSTemplateParams(String name, String address, String mobile) {
        RequestParams requestParams = new RequestParams(ADD_SMS_TEMPLATE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // Carries no id. The template is identified only by these fields and the token.
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("address", address);
        requestParams.addBodyParameter("mobile", mobile);
        XLog.d(TAG, "getAddSMSTemplateParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 删除模板列表
     *
     * @param id 模板id
     */
    public RequestParams getDeleteSMSTemplateParams(String id) {
        RequestParams requestParams = new RequestParams(DELETE_SMS_TEMPLATE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // The template id is the only field besides the token.
        requestParams.addBodyParameter("id", id);
        XLog.d(TAG, "getDeleteSMSTemplateParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 调用微信支付
     */
    public RequestParams getWXPayParams(String pid) {
        RequestParams requestParams = new RequestParams(WXPAY_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // pid is passed through as given; the request carries no amount, only the token and
        // product id.
        requestParams.addBodyParameter("pid", pid);
        XLog.d(TAG, "getWXPayParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 获取支付产品列表
     */
    public RequestParams getPayProductListParams() {
        // Sends no body fields at all, not even the token, so it can run before login.
        RequestParams requestParams = new RequestParams(WXPAY_PRODUCT_LIST_API);
        requestParams.setMethod(HttpMethod.POST);
        XLog.d(TAG, "getPayProductListParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 抢件列表
     */
    public RequestParams getGrabInListParams(String page, String num) {
        RequestParams requestParams = new RequestParams(GRABIN_LIST_API);
        requestParams.setMethod(HttpMethod.POST);
        // Same paging fields as the parcel lists, sent to the pickup-list URL.
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("page", page);
        requestParams.addBodyParameter("num", num);
        XLog.d(TAG, "getGrabInListParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 抢件接口
     */
    public RequestParams getGrabInParams(String id) {
        RequestParams requestParams = new RequestParams(GRABIN_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // Sends a single id with the token; no page or count.
        requestParams.addBodyParameter("id", id);
        XLog.d(TAG, "getGrabInParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 代领列表
     */
    public RequestParams getGrabedListParams(String page, String num) {
        RequestParams requestParams = new RequestParams(GRABED_LIST_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("page", page);
        // Same token and paging fields as the pickup-list builder above, but for the GRABED_LIST
        // URL.
        requestParams.addBodyParameter("num", num);
        XLog.d(TAG, "getGrabedListParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 确认已取件
     */
    public RequestParams getGrabedParams(String id, String transport_no, String weight) {
        RequestParams requestParams = new RequestParams(GRABED_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("id", id);
        // transport_no and weight are sent as strings with no format or range check.
        requestParams.addBodyParameter("transport_no", transport_no);
        requestParams.addBodyParameter("weight", weight);
        XLog.d(TAG, "getGrabedParams:%s", requestParams.toString());
        return requestParams;
    }

    /**
     * 首页分析
     */
    public RequestParams getAnalyseParams(long startTime, long endTime) {
        RequestParams requestParams = new RequestParams(ANALYSE_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // If either bound is zero, both are replaced, so one explicit bound with a zero partner is
        // discarded. Non-zero values are sent unchanged with no unit conversion.
        if (startTime == 0 || endTime == 0) {
            // Integer division of the millisecond clock by 86,400,000 drops the time of day.
            // Multiplying by 86,400 then gives seconds at UTC midnight of the current day.
            // Example: 1,700,000,000,000 ms becomes 19,675 days, so start is 1,699,920,000 and end
            // is 1,700,006,400. The window is one UTC day, not the device's local day.
            // 24*60*60*1000 is 86,400,000, which fits in an int; dividing the long clock by it
            // yields a long.
            startTime = ((System.currentTimeMillis() / (24 * 60 * 60 * 1000)) * (24 * 60 * 60));
            endTime = startTime + 24 * 60 * 60;
        }
        requestParams.addBodyParameter("start", String.valueOf(startTime));
        requestParams.addBodyParameter("end", String.valueOf(endTime));
        XLog.d(TAG, "getAnalyseParams:%s", requestParams.toString());
        return requestParams;
    }

    public RequestParams getNotifyParams(long startTime, long endTime, boolean isResend) {
        RequestParams requestParams = new RequestParams(NOTIFY_API);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addBodyParameter("token", token);
        // Same default as the analysis request: both bounds become the current UTC day in seconds
        // when either one is zero.
        if (startTime == 0 || endTime == 0) {
            startTime = ((System.currentTimeMillis() / (24 * 60 * 60 * 1000)) * (24 * 60 * 60));
            endTime = startTime + 24 * 60 * 60;
        }
        requestParams.addBodyParameter("start", String.valueOf(startTime));
        requestParams.addBodyParameter("end", String.valueOf(endTime));
        // isResend picks between the two literal type values. true sends "fail_notify"; false
        // sends "not_notify".
        requestParams.addBodyParameter("type", isResend ? "fail_notify" : "not_notify");
        XLog.d(TAG, "getNotifyParams:%s", requestParams.toString());
        return requestParams;
    }

    public RequestParams getCommentParams(String id) {
        RequestParams requestParams = new RequestParams(COMMENT_API);
        requestParams.setMethod(HttpMethod.POST);
        // Sends only the pickup_id field, with no token.
        requestParams.addBodyParameter("pickup_id", id);
        XLog.d(TAG, "getCommentParams:%s", requestParams.toString());
        return requestParams;
    }

}
