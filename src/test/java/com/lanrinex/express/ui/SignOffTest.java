/*
 * Exercises signing parcels off from the home search dialog and from the unsigned/signed list
 * screen, against the test backend. Parcels are checked in through ProductImpl, and the unsigned
 * list is fetched once so that the app's local cache, which the home search reads, holds them. The
 * tests check the dialog rows and sign time, the no-record toast, the move between list tabs and
 * searching after the activity is recreated.
 */
package com.lanrinex.express.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.MainActivity;
import com.lanrinex.express.ui.activity.ProductListActivity;
import com.lanrinex.express.ui.fragment.ReceiveFragment;
import com.lanrinex.express.ui.fragment.UnreceiveFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing parcels off: from the home search and from the unsigned list. */
public class SignOffTest extends AppTestCase {

    /** Checks a parcel in without SMS and loads the unsigned page, which fills the local cache. */
    private static void checkIn(String code, String phone) throws Exception {
        Result<JSONObject> in = await(new Result<JSONObject>() {{
            ProductImpl.getInstance().submitProduct(code, "1", phone, "", "", 1, false, "", 4, "", this);
        }});
        // errorMsg is the assertion message, so a refused check-in shows the backend's reason.
        assertFalse(in.errorMsg, in.isError);
        await(new Result<List<Express>>() {{ ProductImpl.getInstance().listUnsigned(1, 10, this); }});
    }

    /**
     * Types the key and taps search. It returns the latest dialog, which is the detail dialog only
     * when a local record matched; otherwise a toast is shown and an older dialog, or null, comes
     * back.
     */
    private static AlertDialog search(MainActivity home, String key) {
        ((EditText) home.findViewById(R.id.order_input_et)).setText(key);
        click(home.findViewById(R.id.search_view));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each adapter item becomes text through String.valueOf, so rows read like 是否签收:否. The signed
     * dialog's row at index 7 is expected to be the sign time.
     */
    private static List<String> rows(AlertDialog dialog) {
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            rows.add(String.valueOf(items.getItem(i)));
        }
        return rows;
    }

    @Test
    public void homeSearchSignsOffAndShowsSignTime() throws Exception {
        // The default zone is saved and restored in finally so later tests keep the JVM's zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is afternoon now, where a 12-hour clock differs from the 24-hour one.
            int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
            registerAndLogin();
            checkIn("YT2001", newPhone());
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

            AlertDialog detail = search(home, "YT2001");
            assertTrue(rows(detail).contains("是否签收:否"));
            assertTrue(detail.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
            // Truncated to whole seconds because the shown sign time has no milliseconds; after is
            // left as is since it is the upper bound.
            long before = System.currentTimeMillis() / 1000 * 1000;
            click(detail.getButton(DialogInterface.BUTTON_POSITIVE));
            waitForToast("签收成功!");
            long after = System.currentTimeMillis();

            AlertDialog signed = search(home, "YT2001");
            assertFalse(signed.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
            assertTrue(rows(signed).contains("是否签收:是"));
            // Parsed with the 24-hour HH pattern in an afternoon zone, so a 12-hour rendering (03
            // instead of 15) lands twelve hours early and fails the range check.
            String time = rows(signed).get(7).substring("签收时间:".length());
            long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            assertTrue(time, millis >= before && millis <= after);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void homeSearchWithoutLocalRecordSaysSo() throws Exception {
        registerAndLogin();
        checkIn("YT2002", newPhone());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither an unknown code nor another phone number matches YT2002's record, so both
        // searches must end in the no-record toast.
        search(home, "YT9999");
        assertEquals("本地无记录!", ShadowToast.getTextOfLatestToast());
        search(home, newPhone());
        assertEquals("本地无记录!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the recycler of the pager fragment of that type; throws when that fragment is not
     * attached.
     */
    private static RecyclerView list(ProductListActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void signOffFromUnsignedListMovesParcelToSignedTab() throws Exception {
        registerAndLogin();
        String phone = newPhone();
        checkIn("YT2003", phone);
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        RecyclerView unsigned = list(activity, UnreceiveFragment.class);
        // findViewHolderForAdapterPosition stays null until the row is laid out, so this wait
        // covers both loading and layout.
        waitFor(() -> unsigned.findViewHolderForAdapterPosition(0) != null);

        click(unsigned.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.order_state));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView signed = list(activity, ReceiveFragment.class);
        waitFor(() -> signed.getAdapter().getItemCount() == 1);
        assertEquals(0, unsigned.getAdapter().getItemCount());

        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.product_model_tab)).getTabAt(1).select();
        // The signed list's holders exist only once its tab is shown and laid out, hence both
        // conditions.
        waitFor(() -> signed.isShown() && signed.findViewHolderForAdapterPosition(0) != null);
        TextView code = signed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.express_id_tv);
        TextView signTime = signed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.receive_time_tv);
        assertEquals("YT2003", code.getText().toString());
        assertFalse(signTime.getText().toString().isEmpty());
    }

    /** The screen is turned: the pager shows the fragments it restored, and a search fills them. */
    @Test
    public void searchAfterRotationShowsResult() throws Exception {
        registerAndLogin();
        checkIn("YT2004", newPhone());
        checkIn("YT2005", newPhone());
        // recreate() destroys and rebuilds the activity, so list() has to find the fragments the
        // pager restored rather than new ones.
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class).setup().recreate().get();
        RecyclerView unsigned = list(activity, UnreceiveFragment.class);
        waitFor(() -> unsigned.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.number_et)).setText("YT2005");
        click(activity.findViewById(R.id.search_ibt));
        // There is no wait here: the test expects the filter to have applied by the time the click
        // returns, leaving only YT2005 of the two rows.
        assertEquals(1, unsigned.getAdapter().getItemCount());
    }
}
