/*
 * Manages the account session: login, registration, verification codes, password reset and change,
 * profile refresh, logout, and a low-SMS warning. Each network call posts HttpParams-built forms
 * through xUtils with a BaseLoadCallback. Login and profile refresh override DbCallback to save
 * the user through the single UserDao this singleton holds, and login also stores the token and
 * push alias. Logout undoes that locally without a request. BaseLoadCallback calls it itself when
 * the server answers with either of two specific messages.
 */
package com.lanrinex.express.model.impl;

import android.content.Context;
import android.util.Log;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.db.UserDao;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.HttpParams;
import com.lanrinex.express.utils.SpUtil;
import com.lanrinex.express.widget.push.JPushClient;

import org.json.JSONObject;
import org.xutils.x;

public class UserImpl {
    private static final String TAG = "UserImpl";
    private static UserImpl mInstance;
    /**
     * One DAO instance, shared by every method here and handed out by getUserDao.
     */
    private UserDao userDao = new UserDao();

    public static synchronized UserImpl getInstance() {
        if (mInstance == null) {
            mInstance = new UserImpl();
        }
        return mInstance;
    }


    private UserImpl() {

    }

    public UserDao getUserDao() {
        return userDao;
    }

    /**
     * 登录
     *
     * @param account      登录账号(手机号)
     * @param password     登录密码
     * @param viewCallback
     */
    public void doLogin(final String account,
                        final String password,
                        final boolean isSavePassword, BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        XLog.startMethod(TAG, "doLogin");

        x.http().post(HttpParams.getInstance().getLoginParams(account, password),
                new BaseLoadCallback<JSONObject>(viewCallback, "doLogin") {
                    @Override
                    public JSONObject DbCallback(JSONObject data) throws Exception {
                        // the response carries the session token, so only the code is logged
                        XLog.d(TAG, "doLogin Result:%s", data.optInt("re_code"));
                        JSONObject result = data.getJSONObject("re_result");
                        // The token is passed to HttpParams before the user is saved; a missing
                        // token or uid throws, and the login is reported as failed.
                        HttpParams.setToken(result.getString("token"));
                        // The password is stored only when isSavePassword is true; otherwise null
                        // is stored in its place.
                        User user = User.create(account,isSavePassword?password:null,
                                result.getString("uid"), true);
                        // The push alias is set to the account; doLogout resets it with null.
                        JPushClient.getInstance().setAlias(account);
                        userDao.replace(user);
                        return data;
                    }
        });
    }

    /**
     * 注册
     *
     * @param password     登录密码
     * @param account      手机号码
     * @param code         验证码
     * @param express_name 公司名称
     * @param address      公司地址
     * @param viewCallback
     */
    public void doRegister(String password,
                           String account,
                           String code,
                           String express_name,
                           String address,
                           BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        XLog.startMethod(TAG, "doRegister");
        x.http().post(HttpParams.getInstance().getRegisterParams(account, password, code, express_name,
                address), new BaseLoadCallback<JSONObject>(viewCallback, "doRegister"));
    }

    /**
     * 发送验证码
     *
     * @param account      手机号
     * @param viewCallback
     */
    public void doSendCode(String account,
                           BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        XLog.startMethod(TAG, "doSendCode");
        x.http().post(HttpParams.getInstance().getVerifyCodeParams(account),
                new BaseLoadCallback<JSONObject>(viewCallback, "doSendCode"));
    }

    /**
     * 重置密码
     *
     * @param password     登录密码
     * @param account      手机号码
     * @param code         手机验证码
     * @param viewCallback
     */
    public void doFindPassword(String password,
                               String account,
                               String code,
                               BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        XLog.startMethod(TAG, "doFindPassword");
        x.http().post(HttpParams.getInstance().getFindPasswordParams(password, account, code),
                new BaseLoadCallback<JSONObject>(viewCallback, "doFindPassword"));
    }

    /**
     * 修改密码
     *
     * @param password_old 旧密码
     * @param password_new 新密码
     * @param viewCallback
     */
    public void doChangePassword(String password_old,
                                 String password_new,
                                 BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        XLog.startMethod(TAG, "doChangePassword");
        x.http().post(HttpParams.getInstance().getChangePasswordParams(password_old, password_new),
                new BaseLoadCallback<JSONObject>(viewCallback, "doChangePassword"));
    }

    /**
     * 获取用户信息
     *
     * @param viewCallback
     */
    public void getUserInfo(BaseLoadCallback.ViewCallback<User> viewCallback) {
        XLog.startMethod(TAG, "getUserInfo");
        x.http().post(HttpParams.getInstance().getUserInfoParams(),
                new BaseLoadCallback<User>(viewCallback, "getUserInfo") {
                    @Override
                    protected User DbCallback(JSONObject data) throws Exception {
                        XLog.d(TAG, "doLogin Result:%s", data.toString());
                        // Starts from the stored login user and overwrites its fields with values
                        // from the response.
                        User user = userDao.queryLoginUser();
                        JSONObject result = data.getJSONObject("re_result");
                        user.setExpressId(result.optString("express_id","123"));
                        user.setName(result.optString("name",""));
                        // The counts arrive as strings and default to "0" when absent; a
                        // non-numeric value makes Integer.valueOf throw, and onSuccess reports it
                        // as an error.
                        user.setMonthCount(Integer.valueOf(result.optString("count_0","0")));
                        user.setDayCount(Integer.valueOf(result.optString("count_1","0")));
                        user.setUndoneCount(Integer.valueOf(result.optString("count_2","0")));
                        user.setSmsCount(Integer.valueOf(result.optString("sms_num","0")));
                        user.setMoney(Integer.valueOf(result.optString("money","0")));
                        Log.d(TAG,user.toString());
                        userDao.replace(user);
                        return user;
                    }
                });
    }


    /**
     * 退出登录
     */
    public void doLogout(BaseLoadCallback.ViewCallback<JSONObject> viewCallback) {
        // Local only: no request is sent, and viewCallback, when given, receives a success
        // synchronously; BaseLoadCallback passes null here.
        userDao.updateUserLoginState();
        JPushClient.getInstance().setAlias(null);
        if (viewCallback != null)
            viewCallback.onResult(null, false, null);
    }

    /**
     * 检查短信数量是否少于10
     */
    public void checkSMSCount(Context context) {
        // The pay_hint flag defaults to true when never set, so the check runs until something
        // stores false.
        if (SpUtil.getInstance().getBooleanValue("pay_hint", true)) {
            //可以再次提示
            Log.d(TAG, "checkSMSCount");
            User user = getUserDao().queryLoginUser();
            // Example: 9 remaining messages shows the renew dialog, 10 does not; when no login
            // user is stored, nothing is shown.
            if (user != null && user.getSmsCount() < 10) {
                //低于10条，需要提示
                DialogUtil.showRenewDialog(context, user.getSmsCount());
            }
        }
    }
}
