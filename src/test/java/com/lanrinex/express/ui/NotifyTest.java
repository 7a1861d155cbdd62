/*
 * Tests notice sending on NotifyActivity. checkInPending stores parcels through submitProduct
 * without a notice so they wait as pending, and open builds the screen and waits until its total
 * count and the SMS balance of ten are shown. Each test then clicks send or resend, waits for the
 * resulting toast, and refreshes or inspects the dialog to see counts and balance change.
 */
package com.lanrinex.express.ui;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.NotifyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Dispatch notices: today's counts, sending the pending notices and resending the failed ones. */
public class NotifyTest extends AppTestCase {

    /** Checks parcels in without a notice (remind_type 4), so their notices are pending. */
    private static void checkInPending(String... mobiles) throws Exception {
        // One request per mobile, each awaited and asserted, so every parcel is stored before the
        // screen opens.
        for (String mobile : mobiles) {
            Result<JSONObject> done = await(new Result<JSONObject>() {{
                ProductImpl.getInstance().submitProduct(null, "1", mobile, null, null, 1, false, null, 4, null, this);
            }});
            assertTrue(done.errorMsg, !done.isError);
        }
    }

    private static NotifyActivity open(String allCount) throws Exception {
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // Waits for both the expected total and the balance of 10, since they arrive in separate
        // answers.
        waitFor(() -> allCount.equals(text(notify, R.id.order_all_count)) && "10".equals(text(notify, R.id.sms_count)));
        return notify;
    }

    @Test
    public void sendPendingThenResendFailed() throws Exception {
        registerAndLogin();
        checkInPending("13800000001", "13800000002", "12345"); // the last number can't take an SMS
        // Three parcels give a total of 3.
        NotifyActivity notify = open("3");
        assertEquals("3", text(notify, R.id.notify_tv));
        assertEquals("3", text(notify, R.id.order_unreceive_count));

        click(notify.findViewById(R.id.notify_send_tv));
        waitForToast("通知成功,请稍候刷新数据");
        // Refreshing asks the server again for the balance and the counts.
        notify.doRefreshData();
        // the counts arrive after the balance (getAnalyse is asked from getUserInfo's answer)
        waitFor(() -> "8".equals(text(notify, R.id.sms_count)) && "2".equals(text(notify, R.id.notify_complete_tv)));
        // Of the three, two notices went out, costing two SMS (10 to 8), and the short number
        // failed; none remain pending.
        assertEquals("0", text(notify, R.id.notify_tv));
        assertEquals("2", text(notify, R.id.notify_complete_tv));
        assertEquals("1", text(notify, R.id.notify_fail_tv));

        // Resetting toasts makes the wait below succeed only on the toast the resend shows, not
        // the earlier one.
        ShadowToast.reset();
        click(notify.findViewById(R.id.notify_resend_tv)); // only the failed one is due now
        waitForToast("通知成功,请稍候刷新数据");
    }

    @Test
    public void noneDueShowsServerMessageAndEmptyBalanceOffersTopUp() throws Exception {
        registerAndLogin();
        NotifyActivity notify = open("0");
        click(notify.findViewById(R.id.notify_send_tv));
        // With no parcels, the server's message is shown as a toast.
        waitForToast("暂无需要通知的快递");

        // eleven pending notices and ten SMS: the eleventh fails, and resending it finds no balance
        StringBuilder mobiles = new StringBuilder("13800000010");
        for (int i = 11; i <= 20; i++) {
            mobiles.append('|').append(13800000000L + i);
        }
        assertTrue(!await(new Result<JSONObject>() {{
            // Type 4 stores them without notices, so all eleven are pending.
            ProductImpl.getInstance().submitProducts(mobiles.toString(), 4, null, "", this);
        }}).isError);
        click(notify.findViewById(R.id.notify_send_tv));
        waitForToast("通知成功,请稍候刷新数据");
        // Sending used the whole balance without a renew dialog; only the failed eleventh is left.
        assertNull(ShadowDialog.getLatestDialog());
        // Resending that one with a balance of 0 brings up the renew dialog instead.
        click(notify.findViewById(R.id.notify_resend_tv));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew.isShowing());
        assertEquals("注意:您的剩余短信数量仅剩0条,为了不影响你的正常使用请前往充值",
                ((TextView) renew.findViewById(android.R.id.message)).getText().toString());
    }
}
