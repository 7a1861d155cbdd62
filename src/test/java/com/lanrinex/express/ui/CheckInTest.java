/*
 * Exercises parcel check-in on ProductAddActivity: each test builds the activity, switches to the
 * single or batch form with tab, fills it, submits, and reads what was stored back through
 * ProductImpl's unsigned list. tab and tap click a radio button or check box and drain the main
 * looper, so a fragment transaction or state change has run before the next step looks at it.
 * Tests that use the single form first load the company list, since that form needs cached
 * companies and closes the screen without them. The SMS test depends on a new account's balance of
 * ten.
 */
package com.lanrinex.express.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Company;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.ProductAddActivity;
import com.lanrinex.express.ui.fragment.AddFragment;
import com.lanrinex.express.ui.fragment.AddListFragment;
import com.lanrinex.express.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in on ProductAddActivity: one parcel (AddFragment) and a batch of phones (AddListFragment). */
public class CheckInTest extends AppTestCase {

    /**
     * Clicks the radio button, then finds the fragment the activity added under the class's simple
     * name; if none has that tag the lookup returns null and getView throws.
     */
    private static View tab(ProductAddActivity activity, int radio, Class<? extends Fragment> type) {
        tap(activity.findViewById(radio));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment.getView();
    }

    /** Clicks a radio button or check box (they have no click listener of their own). */
    private static void tap(View view) {
        // performClick runs the listeners synchronously, and idling the main looper then runs what
        // they posted, such as a committed fragment transaction.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Express> unsigned() throws Exception {
        // Lists unsigned parcels through listUnsigned(1, 20, ...) and returns only the result; the
        // tests that count them expect at most eleven.
        return await(new Result<List<Express>>() {{ ProductImpl.getInstance().listUnsigned(1, 20, this); }}).result;
    }

    /**
     * Creates a template on the server and returns it with the id it got there; the SMS test
     * stores that id as the template the batch form uses.
     */
    private static Template newTemplate() throws Exception {
        Template template = new Template();
        template.setCompany("幸福驿站");
        template.setLocation("幸福小区南门");
        template.setPhoneNumber("4001234567");
        return await(new Result<Template>() {{ ProductImpl.getInstance().createTemplate(template, this); }}).result;
    }

    /** Types a phone into the batch form; eleven digits add a row. */
    private static void addPhone(View form, String phone) {
        ((EditText) form.findViewById(R.id.product_phone_et)).setText(phone);
    }

    @Test
    public void singleCheckInIsStoredUnsigned() throws Exception {
        registerAndLogin();
        // Loading companies first fills the cache the single form reads; without it the form
        // closes the screen, as the empty-cache test shows.
        await(new Result<List<Company>>() {{ ProductImpl.getInstance().loadCompanyList(this); }});
        String phone = newPhone();
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        // radio2 selects the single-parcel form.
        View form = tab(activity, R.id.radio2, AddFragment.class);
        ((EditText) form.findViewById(R.id.order_input_et)).setText("ZT30001");
        ((Spinner) form.findViewById(R.id.express_company)).setSelection(1);
        ((EditText) form.findViewById(R.id.account_phone_et)).setText(phone);
        // The company at position 1 is the one the stored parcel reports below; the default notice
        // choice sends no SMS, so the template picker stays hidden.
        assertEquals("不发短信", ((Spinner) form.findViewById(R.id.notify_type_spinner)).getSelectedItem().toString());
        assertFalse(form.findViewById(R.id.choose_template).isShown());

        click(form.findViewById(R.id.submit_bt));
        waitForToast("入库成功");
        // A successful check-in clears the phone field, ready for the next parcel.
        assertEquals("", ((EditText) form.findViewById(R.id.account_phone_et)).getText().toString());
        // The newest stored parcel comes first in the list.
        Express stored = unsigned().get(0);
        assertEquals("ZT30001", stored.getCode());
        assertEquals("中通快递", stored.getExpress_company_name());
        assertEquals(phone, stored.getMobile());
    }

    @Test
    public void batchCheckInStoresEachPhoneWithItsNumber() throws Exception {
        registerAndLogin();
        String first = newPhone(), second = newPhone();
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        // radio1 selects the batch form.
        View form = tab(activity, R.id.radio1, AddListFragment.class);
        addPhone(form, first);
        addPhone(form, second);
        // Two rows, one per typed phone.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        click(form.findViewById(R.id.product_add_bt));
        waitForToast("入库成功");
        // The hint view is visible again after the submit.
        assertTrue(form.findViewById(R.id.product_add_hint_tv).isShown());
        List<Express> stored = unsigned();
        assertEquals(2, stored.size());
        // The list returns the latest first: the second phone came back with number 2 and the
        // first with 1, so numbers follow the order the phones were typed.
        assertEquals(second, stored.get(0).getMobile());
        assertEquals("2", stored.get(0).getExpress_shelves_box_num());
        assertEquals(first, stored.get(1).getMobile());
        assertEquals("1", stored.get(1).getExpress_shelves_box_num());
    }

    /** A new account has 10 SMS: eleven SMS notices are refused, the numbers stay, and they go without SMS. */
    /** The phone is spoken: the recognizer's last result carries the last digits. */
    @Test
    public void spokenPhoneAddsRow() throws Exception {
        // No login happens here; the row is added without a session.
        String phone = newPhone();
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        View form = tab(activity, R.id.radio1, AddListFragment.class);
        click(form.findViewById(R.id.product_voice));
        // This dialog is the platform AlertDialog, not the support one used for the renew dialog.
        android.app.AlertDialog voice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) voice.findViewById(android.R.id.edit)).setText(phone.substring(0, 3) + " " + phone.substring(3));
        // The text is split by a space after three digits, so a row count of one shows the form
        // joins the parts into the eleven digits.
        click(voice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** After a submit the rows' views are reused: a phone added without a number shows none. */
    @Test
    public void rowWithoutNumberShowsNoEarlierNumber() throws Exception {
        registerAndLogin();
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        View form = tab(activity, R.id.radio1, AddListFragment.class);
        RecyclerView rows = form.findViewById(R.id.recycler_view);
        addPhone(form, newPhone());
        // Waits until row 0 has been bound to a view holder, so the submit clears rows whose views
        // already showed a number.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        click(form.findViewById(R.id.product_add_bt));
        waitForToast("入库成功");
        // Tapping the number check box changes the setting, so the next phone is added without a
        // number.
        tap(form.findViewById(R.id.product_id_cb));
        addPhone(form, newPhone());
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // An empty text shows the reused holder was reset rather than left showing the earlier
        // row's number.
        assertEquals("", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_id_tv)).getText().toString());
    }

    @Test
    public void smsNoticesBeyondBalanceShowRenewDialogAndKeepNumbers() throws Exception {
        registerAndLogin();
        // The template id is saved under template_id before the screen opens, so the batch form
        // finds a template once SMS notice is chosen.
        SpUtil.getInstance().saveStringToSp("template_id", newTemplate().getId());
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        View form = tab(activity, R.id.radio1, AddListFragment.class);
        // Ticks SMS notice before any rows are added.
        tap(form.findViewById(R.id.notify_cb));
        // Eleven phones against a balance of ten SMS, one more than the balance covers.
        for (int i = 0; i < 11; i++) {
            addPhone(form, newPhone());
        }

        click(form.findViewById(R.id.product_add_bt));
        // Waits for the support AlertDialog in particular, since a progress dialog can be the
        // latest dialog while the request runs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew.isShowing());
        assertTrue(((TextView) renew.findViewById(android.R.id.message)).getText().toString().contains("前往充值"));
        // The refused submit stores nothing and keeps all eleven rows so they can be sent again.
        assertTrue(unsigned().isEmpty());
        assertEquals(11, ((RecyclerView) form.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Unticking SMS notice and submitting again stores all eleven without using the balance.
        tap(form.findViewById(R.id.notify_cb));
        click(form.findViewById(R.id.product_add_bt));
        waitForToast("入库成功");
        assertEquals(11, unsigned().size());
    }

    /** The answer to a submit comes after the screen was closed. */
    @Test
    public void submitAnsweredAfterLeavingDoesNotCrash() throws Exception {
        registerAndLogin();
        await(new Result<List<Company>>() {{ ProductImpl.getInstance().loadCompanyList(this); }});
        ActivityController<ProductAddActivity> controller = Robolectric.buildActivity(ProductAddActivity.class).setup();
        View form = tab(controller.get(), R.id.radio2, AddFragment.class);
        ((EditText) form.findViewById(R.id.order_input_et)).setText("ZT30003");
        ((EditText) form.findViewById(R.id.account_phone_et)).setText(newPhone());
        synchronized (server) { // the backend answers once the screen is gone
            click(form.findViewById(R.id.submit_bt));
            // Pausing, stopping and destroying inside the lock tears the screen down while the
            // request is still waiting for its answer.
            controller.pause().stop().destroy();
        }
        // The latest dialog is the progress dialog the submit opened; it must be dismissed once
        // the late answer arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The parcel is stored even though the screen was gone when the answer came.
        assertEquals("ZT30003", unsigned().get(0).getCode());
    }

    @Test
    public void switchingBackAndForthShowsOneForm() throws Exception {
        registerAndLogin();
        await(new Result<List<Company>>() {{ ProductImpl.getInstance().loadCompanyList(this); }});
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        tab(activity, R.id.radio2, AddFragment.class);
        View batch = tab(activity, R.id.radio1, AddListFragment.class);
        // Switching single, batch, then single again must show the returned form's view and hide
        // the batch one, so the two forms never show together.
        View single = tab(activity, R.id.radio2, AddFragment.class);
        assertTrue(single.isShown());
        assertFalse(batch.isShown());
    }

    @Test
    public void singleFormWithNoCompaniesCachedClosesWithoutCrash() throws Exception {
        // Built with no company load beforehand, so the single form finds no cached companies.
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        tab(activity, R.id.radio2, AddFragment.class);
        assertEquals("快递公司数据为空,请稍后重试", ShadowToast.getTextOfLatestToast());
        // The screen finishes rather than showing a form with no companies.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedWithoutRequest() throws Exception {
        registerAndLogin();
        await(new Result<List<Company>>() {{ ProductImpl.getInstance().loadCompanyList(this); }});
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        View batch = tab(activity, R.id.radio1, AddListFragment.class);
        // Submitting the batch form with no rows is refused by a toast.
        click(batch.findViewById(R.id.product_add_bt));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        View single = tab(activity, R.id.radio2, AddFragment.class);
        ((EditText) single.findViewById(R.id.order_input_et)).setText("ZT30002");
        click(single.findViewById(R.id.submit_bt));
        // The single form is refused too because the recipient phone is empty; no progress dialog
        // and nothing stored show that neither form sent a request.
        assertEquals("请填写收件人联系电话", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(unsigned().isEmpty());
    }
}
