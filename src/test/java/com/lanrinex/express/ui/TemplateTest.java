/*
 * Tests the SMS template screens against the test backend. The @Before method registers, logs in
 * and loads the company list. Templates are seeded through ProductImpl, and the list, create and
 * check-in screens are driven by clicks. Results between activities are handed over with
 * receiveResult, since Robolectric only records the activities started. Each test checks both the
 * row text on screen and, through backendLocations, what the backend stores.
 */
package com.lanrinex.express.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Company;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.ProductAddActivity;
import com.lanrinex.express.ui.activity.TemplateCreateActivity;
import com.lanrinex.express.ui.activity.TemplateListActivity;
import com.lanrinex.express.ui.adapter.TemplateAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** SMS templates: add, edit, choose for a check-in, delete rows one after the other. */
public class TemplateTest extends AppTestCase {

    @Before
    public void logInWithCompanies() throws Exception {
        registerAndLogin();
        // The reply is not checked; the load is done only so later screens have companies to
        // offer.
        await(new Result<List<Company>>() {{ ProductImpl.getInstance().loadCompanyList(this); }});
    }

    /**
     * Every seeded template uses the same phone, so row texts differ only in company and location.
     * Returns the Template the callback hands back.
     */
    private static Template addTemplate(String company, String location) throws Exception {
        Template template = new Template();
        template.setCompany(company);
        template.setLocation(location);
        template.setPhoneNumber("13912345678");
        return await(new Result<Template>() {{ ProductImpl.getInstance().createTemplate(template, this); }}).result;
    }

    /** The backend's templates of this account, as the app loads them. */
    private static List<String> backendLocations() throws Exception {
        List<String> locations = new ArrayList<>();
        for (Template t : await(new Result<List<Template>>() {{ ProductImpl.getInstance().loadTemplateList(this); }}).result) {
            locations.add(t.getLocation());
        }
        return locations;
    }

    private static TemplateListActivity openList(Intent intent) throws Exception {
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
        TemplateAdapter adapter = (TemplateAdapter) recycler(list).getAdapter();
        // getData is null until the first load answers, so waiting on it makes the rows ready to
        // read.
        waitFor(() -> adapter.getData() != null);
        return list;
    }

    private static RecyclerView recycler(Activity list) {
        return list.findViewById(R.id.recycler_view);
    }

    /**
     * Returns a view inside the row at that adapter position; it throws NullPointerException when
     * that row is not laid out.
     */
    private static View row(Activity list, int position, int id) {
        return recycler(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Reads template_content_tv for every adapter position, so all rows must be on screen for
     * row() to find them.
     */
    private static List<String> shownRows(Activity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler(list).getAdapter().getItemCount(); i++) {
            rows.add(((TextView) row(list, i, R.id.template_content_tv)).getText().toString());
        }
        return rows;
    }

    /** Finishes the create screen with Save and hands its result back to the list. */
    private static void saveInto(TemplateListActivity list, TemplateCreateActivity create) throws Exception {
        click(create.findViewById(R.id.save_bt));
        // Save answers asynchronously, so the result code and intent are read only once the screen
        // is finishing.
        waitFor(create::isFinishing);
        ShadowActivity shadow = shadowOf(create);
        // The create screen's own intent serves as the request, and receiveResult matches it to
        // the startActivityForResult call the list made.
        shadowOf(list).receiveResult(create.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idling runs the work posted from the list's onActivityResult before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addTemplateFromList() throws Exception {
        TemplateListActivity list = openList(null);
        click(list.findViewById(R.id.add_template_fb));
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        TemplateCreateActivity create = Robolectric.buildActivity(TemplateCreateActivity.class, next).setup().get();

        click(create.findViewById(R.id.save_bt));
        waitForToast("请填写完整信息");
        ((Spinner) create.findViewById(R.id.company_spinner)).setSelection(1);
        ((EditText) create.findViewById(R.id.receive_location_et)).setText("幸福小区东门");
        ((EditText) create.findViewById(R.id.phone_et)).setText("13912345678");
        saveInto(list, create);

        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // A row's text uses the same wording as the SMS: company:请到location领取快递,如不方便领取,请致电phone.
        assertEquals("[中通快递:请到幸福小区东门领取快递,如不方便领取,请致电13912345678.]", shownRows(list).toString());
        assertEquals("[幸福小区东门]", backendLocations().toString());
    }

    /** A phone spoken in one go comes in the recognizer's last result alone. */
    @Test
    public void spokenPhoneFillsField() throws Exception {
        TemplateCreateActivity create = Robolectric.buildActivity(TemplateCreateActivity.class).setup().get();
        click(create.findViewById(R.id.phone_voice_view));
        android.app.AlertDialog voice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) voice.findViewById(android.R.id.edit)).setText("4001234567");
        // The field must take the dialog's text exactly as typed, with nothing added.
        click(voice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("4001234567", ((EditText) create.findViewById(R.id.phone_et)).getText().toString());
    }

    @Test
    public void editKeepsCompanyAndSavesChange() throws Exception {
        addTemplate("顺丰速运", "一号楼");
        addTemplate("圆通速递", "二号楼");
        TemplateListActivity list = openList(null);
        click(row(list, 1, R.id.template_edit_tv));
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        TemplateCreateActivity edit = Robolectric.buildActivity(TemplateCreateActivity.class, next).setup().get();

        assertEquals("圆通速递", ((Spinner) edit.findViewById(R.id.company_spinner)).getSelectedItem().toString());
        assertEquals("二号楼", ((EditText) edit.findViewById(R.id.receive_location_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.receive_location_et)).setText("三号楼");
        saveInto(list, edit);

        assertEquals("圆通速递:请到三号楼领取快递,如不方便领取,请致电13912345678.", shownRows(list).get(1));
        assertEquals("[一号楼, 三号楼]", backendLocations().toString());
    }

    @Test
    public void chosenTemplateGoesWithCheckIn() throws Exception {
        addTemplate("顺丰速运", "一号楼");
        Template chosen = addTemplate("中通快递", "二号楼");
        ProductAddActivity add = Robolectric.buildActivity(ProductAddActivity.class).setup().get();
        // Idling after performClick lets the radio's listener and any posted layout changes run
        // before the spinner is set.
        add.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) add.findViewById(R.id.notify_type_spinner)).setSelection(0); // 短信通知
        click(add.findViewById(R.id.choose_template));
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(TemplateListActivity.class.getName(), request.getComponent().getClassName());

        TemplateListActivity list = openList(request);
        waitFor(() -> recycler(list).getAdapter().getItemCount() == 2);
        // Choosing a row must finish the list with RESULT_OK and hand the picked template back in
        // the result intent.
        click(row(list, 1, R.id.template_choose_tv));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The form shows the chosen template's format() text, the same wording as the list rows.
        assertEquals(chosen.format(), ((TextView) add.findViewById(R.id.sms_template)).getText().toString());

        ((EditText) add.findViewById(R.id.account_phone_et)).setText("13800001111");
        click(add.findViewById(R.id.submit_bt));
        waitForToast("入库成功");
        // sum_has_notify of 1 shows that the check-in sent exactly one notice, which needs the
        // chosen template.
        JSONObject counts = await(new Result<JSONObject>() {{
            ProductImpl.getInstance().getAnalyse(0, 0, this);
        }}).result.getJSONObject("re_result");
        assertEquals(1, counts.getInt("sum_has_notify"));
    }

    @Test
    public void deleteTwoRowsOneAfterTheOther() throws Exception {
        addTemplate("顺丰速运", "一号楼");
        addTemplate("中通快递", "二号楼");
        addTemplate("圆通速递", "三号楼");
        TemplateListActivity list = openList(null);
        waitFor(() -> recycler(list).getAdapter().getItemCount() == 3);

        click(row(list, 0, R.id.template_del_tv));
        waitFor(() -> recycler(list).getAdapter().getItemCount() == 2);
        click(row(list, 0, R.id.template_del_tv));
        waitFor(() -> recycler(list).getAdapter().getItemCount() == 1);

        assertEquals("圆通速递:请到三号楼领取快递,如不方便领取,请致电13912345678.", shownRows(list).get(0));
        assertEquals("[三号楼]", backendLocations().toString());
        assertFalse(list.isFinishing());
    }
}
