/*
 * Tests SMS top-up on PayActivity: openWithOffers waits for the offer tiles, payFor taps one and
 * returns the Intent aimed at WXPayEntryActivity, and building that entry activity with it hands
 * the payment answer to the app. An unpaid answer leaves the balance at ten; after
 * WXAPIFactory.setAnswerPaid(true) and the server being told the order was paid, the pay screen
 * shows the raised balance.
 */
package com.lanrinex.express.ui;

import android.content.Intent;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.Config;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.ui.activity.PayActivity;
import com.lanrinex.express.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS top-up: the offers, an order paid through WeChat (its stand-in), and the answer coming back. */
public class PayTest extends AppTestCase {

    private static PayActivity openWithOffers() throws Exception {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The third price is waited for as the sign that the offers were filled, then two others
        // are checked.
        waitFor(() -> "80元".equals(text(pay, R.id.sms_price3)));
        assertEquals("100条", text(pay, R.id.sms_count1));
        assertEquals("45元", text(pay, R.id.sms_price2));
        return pay;
    }

    /** Taps an offer and returns WeChat's answer, the Intent the stand-in sends to the app's entry screen. */
    private static Intent payFor(PayActivity pay, int tile) throws Exception {
        click(pay.findViewById(tile));
        // The pay request goes out asynchronously, so this waits until a started activity is
        // queued before taking it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent answer = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void topUpAnsweredUnpaid() throws Exception {
        registerAndLogin();
        PayActivity pay = openWithOffers();
        Intent answer = payFor(pay, R.id.tem_layout);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // Unpaid is the default answer: the entry screen shows a cancel toast and finishes.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        User user = await(new Result<User>() {{ UserImpl.getInstance().getUserInfo(this); }}).result;
        // The balance is unchanged at ten.
        assertEquals(10, user.getSmsCount());

        // the request's sign as WeChat documents it: sorted k=v pairs, &key=, MD5 in upper case
        PayReq req = pay.createPayReq("wx0001");
        // The prepay id passed in appears as prepayid, and the keys are in alphabetical order:
        // appid, noncestr, package, partnerid, prepayid, timestamp.
        String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
                + req.partnerId + "&prepayid=wx0001&timestamp=" + req.timeStamp + "&key=" + Config.WXPay.MD5;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032X pads the unsigned 128-bit digest to 32 upper-case hex digits, keeping leading
        // zeros that BigInteger alone would drop.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
    }

    @Test
    public void paidTopUpRefreshesBalance() throws Exception {
        registerAndLogin();
        WXAPIFactory.setAnswerPaid(true);
        PayActivity pay = openWithOffers();
        Intent answer = payFor(pay, R.id.tem2_layout);
        // WeChat's paid notice to the backend, for the order the answer is for
        assertTrue(server.confirmPayment(answer.getStringExtra("_wxapi_payresp_prepayid")));

        // Delivering the answer after the server knows the order is paid brings the success toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("充值成功!", ShadowToast.getTextOfLatestToast());
        // The displayed 510 is the ten a new account starts with plus this tile's 500.
        waitFor(() -> "剩余510条".equals(text(pay, R.id.mic_sms_number_tv)));
    }
}
