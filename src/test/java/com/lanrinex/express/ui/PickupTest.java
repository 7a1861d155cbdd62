/*
 * Drives the courier's pickup-order screens under Robolectric against the test backend. newOrder
 * places a customer order on the backend, and each test then grabs it through the list's confirm
 * dialog or directly through ProductImpl before opening, completing, commenting on or reloading
 * it. The lists load asynchronously, so row() keeps polling the main looper until a row with the
 * order number shows in the wanted tab. The field orderNo is shared between newOrder and the row
 * lookups, so newOrder must run before any row(list, tab, orderNo) call.
 */
package com.lanrinex.express.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.CommentActivity;
import com.lanrinex.express.ui.activity.GrabDetailActivity;
import com.lanrinex.express.ui.activity.GrabListActivity;
import com.lanrinex.express.ui.activity.MainActivity;
import com.lanrinex.express.ui.fragment.GrabInFragment;
import com.lanrinex.express.utils.HttpParams;
import com.lanrinex.express.widget.flowlayout.TagFlowLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers' pickup orders: grab, complete with waybill and weight, the comment, the push that reloads. */
public class PickupTest extends AppTestCase {

    /**
     * Set by newOrder from System.nanoTime, so the order can be told apart from seed orders and
     * from orders that other tests create.
     */
    private String orderNo;

    @Test
    public void grabMovesOrderToGrabbedTab() throws Exception {
        registerAndLogin();
        newOrder();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's grab entry only records the intent it starts, so that intent is
        // replayed into a new GrabListActivity controller.
        click(home.findViewById(R.id.product_grab));
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Tapping the row's state only opens a confirmation AlertDialog; the grab request goes out
        // from its positive button.
        click(row(list, 0, orderNo).findViewById(R.id.order_state));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("抢单成功");
        row(list, 1, orderNo);
    }

    @Test
    public void grabbingTakenOrderShowsServerMessage() throws Exception {
        registerAndLogin();
        String id = newOrder();
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class).setup().get();
        View row = row(list, 0, orderNo);
        // The anonymous Result sends the request from its initializer and passes itself as the
        // callback; await hands back that same Result once it has answered.
        assertFalse(await(new Result<JSONObject>() {{ ProductImpl.getInstance().putGrabIn(id, this); }}).isError);
        click(row.findViewById(R.id.order_state));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("该订单已被抢");
    }

    @Test
    public void completeWithWaybillAndWeight() throws Exception {
        GrabDetailActivity detail = openDetail();
        assertEquals("张三丰", ((TextView) detail.findViewById(R.id.send_name_tv)).getText().toString());
        click(detail.findViewById(R.id.confirm_bt));
        waitForToast("运单号不能为空");
        shadowOf(detail).clickMenuItem(R.id.keyword);
        assertTrue(detail.findViewById(R.id.scan_layout).isShown());
        for (int key : new int[]{R.id.number_7, R.id.number_0, R.id.number_1, R.id.number_2}) {
            click(detail.findViewById(key));
        }
        ((EditText) detail.findViewById(R.id.weight_et)).setText("2.5");
        click(detail.findViewById(R.id.confirm_bt));
        waitForToast("提交成功");
        // Success closes the detail screen, so a fresh list activity is built to see the reloaded
        // row.
        assertTrue(detail.isFinishing());
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class).setup().get();
        assertEquals("7012", ((TextView) row(list, 1, orderNo).findViewById(R.id.order_code_tv)).getText().toString());
    }

    @Test
    public void voiceFillsWaybill() throws Exception {
        GrabDetailActivity detail = openDetail();
        click(detail.findViewById(R.id.voice_input_view));
        android.app.AlertDialog voice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) voice.findViewById(android.R.id.edit)).setText("SF 1234 5678");
        click(voice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("SF12345678", ((EditText) detail.findViewById(R.id.order_input_et)).getText().toString());
    }

    /** The lists' requests fail (a token the backend no longer knows) and answer after the screen was closed. */
    @Test
    public void listsAnsweredAfterLeavingDoNotCrash() throws Exception {
        // With an unknown token every list request fails, so the refresh indicator has to be
        // cleared on the error path too.
        HttpParams.setToken("expired");
        SwipeRefreshLayout refresh;
        // This thread holds server's monitor for the whole block, so the activity is set up, its
        // first tab's refresh view captured and the activity destroyed before the replies are
        // handled.
        synchronized (server) { // the backend answers once the screen is gone
            ActivityController<GrabListActivity> controller = Robolectric.buildActivity(GrabListActivity.class).setup();
            refresh = fragment(controller.get(), 0).getView().findViewById(R.id.refresh_layout);
            controller.pause().stop().destroy();
        }
        // Passes only if the failed replies, handled after destroy, still stop the spinner without
        // throwing.
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void completedOrderShowsCustomersComment() throws Exception {
        registerAndLogin();
        // the seed's order 101 (PK20240301001, sender 张伟) carries the customer's comment
        assertFalse(await(new Result<JSONObject>() {{ ProductImpl.getInstance().putGrabIn("101", this); }}).isError);
        assertFalse(await(new Result<JSONObject>() {{ ProductImpl.getInstance().putGrabed("101", "SF100", "1", this); }}).isError);
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class).setup().get();
        click(row(list, 1, "PK20240301001").findViewById(R.id.order_state));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        TextView content = comment.findViewById(R.id.comment_tv);
        // The comment arrives asynchronously; waiting for non-empty text keeps the assertions from
        // reading an empty view.
        waitFor(() -> content.length() > 0);
        assertEquals("上门很准时，包装也很仔细。", content.getText().toString());
        assertEquals(4.5f, ((RatingBar) comment.findViewById(R.id.ratingBar)).getRating(), 0);
        TagFlowLayout tags = comment.findViewById(R.id.flow_layout);
        assertEquals(3, tags.getChildCount());
        assertEquals("包装仔细", ((TextView) tags.getChildAt(2)).getText().toString());
        // The sender 张伟 is shown masked: first character kept, the rest replaced by *.
        assertEquals("张*", ((TextView) comment.findViewById(R.id.send_name_tv)).getText().toString());
        assertEquals("SF100", ((TextView) comment.findViewById(R.id.order_code_tv)).getText().toString());
    }

    @Test
    public void pushOfNewOrderReloadsOpenList() throws Exception {
        String phone = registerAndLogin();
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class).setup().get();
        SwipeRefreshLayout refresh = fragment(list, 0).getView().findViewById(R.id.refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        newOrder();
        assertTrue(JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), phone, "新订单", "有新的取件订单"));
        row(list, 0, orderNo);
    }

    /** A customer places an order; returns its id (its order_no in orderNo). */
    private String newOrder() {
        orderNo = "PK" + System.nanoTime();
        Map<String, Object> fields = new HashMap<>();
        fields.put("order_no", orderNo);
        fields.put("name", "张三丰");
        fields.put("address", "幸福小区1栋101");
        fields.put("service_time", "今天 10:00-12:00");
        // The fields become the pickup's data on the backend; the returned id is what
        // ProductImpl's grab calls take, while orderNo is what the rows show.
        return server.addPickup(fields);
    }

    /** Grabs a new order and opens it from the 已抢单 tab. */
    private GrabDetailActivity openDetail() throws Exception {
        registerAndLogin();
        String id = newOrder();
        assertFalse(await(new Result<JSONObject>() {{ ProductImpl.getInstance().putGrabIn(id, this); }}).isError);
        GrabListActivity list = Robolectric.buildActivity(GrabListActivity.class).setup().get();
        // Tapping the state of a grabbed, uncompleted order starts GrabDetailActivity, whose
        // recorded intent is replayed into a new controller.
        click(row(list, 1, orderNo).findViewById(R.id.order_state));
        return Robolectric.buildActivity(GrabDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Tab 0 is the GrabInFragment, and any other fragment counts as tab 1, because the boolean
     * instanceof result is compared with tab == 0. Throws AssertionError when no fragment fits,
     * for example before the pager has added them.
     */
    private static Fragment fragment(GrabListActivity list, int tab) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GrabInFragment == (tab == 0)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Waits until the tab's list (0 待抢单, 1 已抢单) shows a row with this order number. */
    private static View row(GrabListActivity list, int tab, String orderNo) throws Exception {
        // A one-element array lets the lambda hand the match out, since captured locals must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Advances the paused main looper by 20 ms on each poll so that posted callbacks and
            // adapter updates run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView recycler = fragment(list, tab).getView().findViewById(R.id.recycler_view);
            // Only attached child views are scanned, so a row scrolled off screen is not found.
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View child = recycler.getChildAt(i);
                // contentEquals compares with the CharSequence directly. If several rows match,
                // the last one wins.
                if (orderNo.contentEquals(((TextView) child.findViewById(R.id.order_id_tv)).getText())) {
                    found[0] = child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
