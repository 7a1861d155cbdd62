/*
 * Shows recharge packages, starts a WeChat payment for the chosen one, and refreshes the user's
 * remaining balances when a success event arrives. On create it registers with EventBus and the
 * WeChat API. loadProduct then fills the price and count labels of the first three tiles from
 * PayProductDao, and falls back to a server fetch that calls loadProduct again once a list exists.
 * Tapping one of the first three tiles asks ProductImpl to create an order for the matching
 * product. createWXPay takes the prepay id from the reply, and doPay hands a signed PayReq to
 * WeChat. An EventParams with code 4 triggers a fresh user-info fetch that rewrites the two
 * balance labels.
 */
package com.lanrinex.express.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sum.xlog.core.XLog;
import com.sum.xlog.util.DateUtil;
import com.lanrinex.express.R;
import com.lanrinex.express.db.PayProductDao;
import com.lanrinex.express.model.entity.PayProduct;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.utils.CommonUtil;
import com.lanrinex.express.utils.EventParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";
    /**
     * Labels for the three package tiles and the two balance readouts; they are bound in
     * initViewAndListener and written by loadProduct and onEvent.
     */
    private TextView smsCount2,smsCount3,smsPrice1,smsPrice2,smsPrice3,micSmsNumber,micGrabNumber;
    /**
     * Cached product list; items 0, 1 and 2 feed the three tiles, so the list's order decides
     * which product each tile sells. It stays null until the DAO or the server supplies one.
     */
    private List<PayProduct> payProducts;
    private  TextView smsCount1;
    /**
     * Created in onCreate and released in onDestroy; doPay needs it set before any tile can lead
     * to a payment.
     */
    private IWXAPI wxAPI;

    @Override
    protected int getContentView() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration lets onEvent receive the payment result, and it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        wxAPI=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        loadProduct();
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        findViewById(R.id.tem_layout).setOnClickListener(listener);
        findViewById(R.id.tem2_layout).setOnClickListener(listener);
        findViewById(R.id.tem3_layout).setOnClickListener(listener);
        findViewById(R.id.tem4_layout).setOnClickListener(listener);
        findViewById(R.id.tem5_layout).setOnClickListener(listener);
        findViewById(R.id.tem6_layout).setOnClickListener(listener);
        smsCount1=findView(R.id.sms_count1);
        smsCount2=findView(R.id.sms_count2);
        smsCount3=findView(R.id.sms_count3);
        smsPrice1=findView(R.id.sms_price1);
        smsPrice2=findView(R.id.sms_price2);
        smsPrice3=findView(R.id.sms_price3);
        micSmsNumber=findView(R.id.mic_sms_number_tv);
        micGrabNumber=findView(R.id.mic_grab_number_tv);
        // The balances come from the stored login user; with no stored user both labels keep their
        // layout text until a success event refreshes them.
        User user=UserImpl.getInstance().getUserDao().queryLoginUser();
         if(user!=null){
             micSmsNumber.setText(String.format("剩余%s条",user.getSmsCount()));
             micGrabNumber.setText(String.format("剩余%s单",user.getMoney()));
          }
    }

    /**
     * Reads the DAO only while the cache is null, so a list already set by the server path is not
     * replaced. Only a null list leads to the network. A list with fewer than three items makes
     * get throw, and the catch logs it, so labels already set stay as they are. Example: with two
     * items, tiles 1 and 2 are filled and then get(2) throws.
     */
    private void loadProduct(){
        if(payProducts == null){
             payProducts=new PayProductDao().queryList();
        }
        if(payProducts == null){
            loadProductFromService();
        }else{
            try {
                smsPrice1.setText(String.format("%s元",payProducts.get(0).getPrice()));
                smsCount1.setText(String.format("%s条",payProducts.get(0).getNum()));
                smsPrice2.setText(String.format("%s元",payProducts.get(1).getPrice()));
                smsCount2.setText(String.format("%s条",payProducts.get(1).getNum()));
                smsPrice3.setText(String.format("%s元",payProducts.get(2).getPrice()));
                smsCount3.setText(String.format("%s条",payProducts.get(2).getNum()));
            }catch (Exception e){
                XLog.e(TAG,"加载支付商品失败",e);
            }
        }
    }

    private void loadProductFromService(){
        showProgressDialog("正在加载...",true);
        ProductImpl.getInstance().getPayProductList(new BaseLoadCallback.ViewCallback<List<PayProduct>>() {
            @Override
            public void onResult(List<PayProduct> result, boolean isError, String errorMsg) {
                hideProgressDialog();
                 // Both a failed request and a null list close the screen, since without products
                 // no tile can be bought.
                 if(isError){
                    showToastMsg(errorMsg);
                    finish();
                }else{
                     payProducts=result;
                     if(payProducts == null){
                         showToastMsg("服务器暂不开放购买");
                         finish();
                     }else {
                         // The recursion stops here: payProducts is now non-null, so loadProduct
                         // skips both the DAO and this fetch and goes straight to the labels.
                         loadProduct();
                     }
                 }
            }
        });
    }

    /**
     * Sends the request only if the installed WeChat reports an API level at or above the fixed
     * threshold; otherwise a toast is shown and no request is sent.
     */
    private void doPay(String pid){
        if(wxAPI.getWXAppSupportAPI() >= 570425345){
            wxAPI.sendReq(createPayReq(pid));
        }else{
            showToastMsg("你的系统版本不支持微信支付");
        }
    }

    /**
     * Builds the client-side pay request around a prepay id from the server. The nonce is a random
     * 64-bit value written in decimal, so it runs from 0 to 2^64-1 and has up to 20 digits. The
     * timestamp is in whole seconds.
     */
    public PayReq createPayReq(String prepayId) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = new BigInteger(64, new SecureRandom()).toString();
        request.timeStamp = String.valueOf(DateUtil.getCurrentTimeSeconds());
        // Signing is done last, once every other field is set, because getWechatSign is handed the
        // whole request.
        request.sign =  CommonUtil.getWechatSign(request);
        return request;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar=findView(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findView(R.id.toolbar_title_tv)).setText("充值");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tiles 1 to 3 buy products 0 to 2. Each tap is guarded by the list size, so a missing
            // or short list makes it do nothing. The other three tiles only show a toast.
            switch (v.getId()){
                case R.id.tem_layout:
                    if(payProducts!=null&&payProducts.size()>0) {
                        showProgressDialog("正在创建订单...",true);
                        ProductImpl.getInstance().createWXPay(payProducts.get(0).getId(),createWXPay);
                    }
                    break;
                case R.id.tem2_layout:
                    if(payProducts!=null&&payProducts.size()>1) {
                        showProgressDialog("正在创建订单...",true);
                        ProductImpl.getInstance().createWXPay(payProducts.get(1).getId(),createWXPay);
                    }
                    break;
                case R.id.tem3_layout:
                    if(payProducts!=null&&payProducts.size()>2) {
                        showProgressDialog("正在创建订单...",true);
                        ProductImpl.getInstance().createWXPay(payProducts.get(2).getId(),createWXPay);
                    }
                    break;
                case R.id.tem4_layout:
                    showToastMsg("暂未开放");
                    break;
                case R.id.tem6_layout:
                    showToastMsg("暂未开放");
                    break;
                case R.id.tem5_layout:
                    showToastMsg("暂未开放");
                    break;
            }
        }
    };

    //创建订单
    BaseLoadCallback.ViewCallback<JSONObject> createWXPay=new BaseLoadCallback.ViewCallback<JSONObject>() {
        // The reply must hold a re_result object with a prepay_id string. A missing key raises
        // JSONException, which is shown as a toast and logged, and no payment starts. The dialog
        // is hidden first, so it closes on every outcome.
        @Override
        public void onResult(JSONObject result, boolean isError, String errorMsg) {
            hideProgressDialog();
            if(isError){
               showToastMsg(errorMsg);
            }else{
                try{
                    doPay(result.getJSONObject("re_result").getString("prepay_id"));
                }catch (JSONException e){
                    showToastMsg("服务器返回异常,请联系客服");
                    XLog.e(TAG,"数据解析错误",e);
                }
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        wxAPI.unregisterApp();
    }

    /**
     * Runs on the main thread, so the labels can be written directly; only code 4 is handled and
     * any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventParams eventParams) {
        if(eventParams.getCode()==4){//充值成功
            showToastMsg("充值成功!");
            // The new balances are fetched from the server, not worked out locally; a null user
            // without an error leaves the labels unchanged.
            UserImpl.getInstance().getUserInfo(new BaseLoadCallback.ViewCallback<User>() {
                @Override
                public void onResult(User result, boolean isError, String errorMsg) {
                    if(isError){
                        showToastMsg(errorMsg);
                    }else{
                        if(result!=null){
                            micSmsNumber.setText(String.format("剩余%s条",result.getSmsCount()));
                            micGrabNumber.setText(String.format("剩余%s单",result.getMoney()));
                        }
                    }
                }
            });
        }
    }
}
