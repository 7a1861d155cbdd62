/*
 * Drives account flows end to end under Robolectric: each test builds activities, types into their
 * fields, clicks, and waits on asynchronous answers with the inherited waitFor, waitForToast and
 * await helpers. Most tests start from registerAndLogin, so a session exists before the home or
 * login screen is built. Screens hand control to each other only through the intents they start,
 * read back with shadowOf(...).getNextStartedActivity() and fed into the next built activity by
 * open or by hand. The UserImpl singleton and HttpParams hold the session state that logout and a
 * replaced token change between steps.
 */
package com.lanrinex.express.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.ui.activity.ChangePasswordActivity;
import com.lanrinex.express.ui.activity.LoginActivity;
import com.lanrinex.express.ui.activity.MainActivity;
import com.lanrinex.express.ui.activity.PushMessageListActivity;
import com.lanrinex.express.ui.activity.RegisterActivity;
import com.lanrinex.express.utils.HttpParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, change password, log out, the update dialog, push messages and a rejected token. */
public class AccountTest extends AppTestCase {

    /**
     * Sets the text of the EditText with the given id; a view of another type makes the cast throw
     * ClassCastException, and an id missing from the layout gives a NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the screen a previous screen asked for, after first asserting that the intent really
     * names that class, so wrong navigation fails as an assertion instead of the expected activity
     * being built anyway.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through create, start, resume and visible, so the returned
        // activity has its views laid out and the requests it starts on creation already sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home screen once its user info has loaded (so no request is left running). */
    private static MainActivity openHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the name view shows the account name, which happens once the user-info
        // answer has been applied to the screen.
        waitFor(() -> "测试驿站".equals(text(home, R.id.user_name_tv)));
        return home;
    }

    @Test
    public void registerReturnsToLoginFilledIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        type(register, R.id.phone_et, phone);
        // Waiting until the send-code view is no longer clickable orders the code lookup below
        // after the code request was handled.
        click(register.findViewById(R.id.send_code_tv));
        waitFor(() -> !register.findViewById(R.id.send_code_tv).isClickable());
        // The code is read back from the server for this phone, so the test never depends on a
        // real SMS.
        type(register, R.id.sms_code_et, server.lastVerifyCode(phone));
        type(register, R.id.password_et, "secret1");
        // secret9 differs from secret1 on purpose, so the second submit reaches the mismatch
        // check.
        type(register, R.id.confirm_password_et, "secret9");
        type(register, R.id.user_name_et, "测试驿站");
        // an empty field and then unequal passwords are refused before any request (else the last submit
        // would meet a used code or a taken phone)
        click(register.findViewById(R.id.submit_bt));
        // The first submit is refused because the address is still empty; completeness is checked
        // before the passwords are compared, as the second submit shows.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(register, R.id.address_et, "幸福小区");
        click(register.findViewById(R.id.submit_bt));
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_password_et, "secret1");
        click(register.findViewById(R.id.submit_bt));
        // Only the accepted submit finishes the screen, and it does so after the server answers,
        // hence the wait.
        waitFor(register::isFinishing);

        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The flags must equal exactly CLEAR_TOP|SINGLE_TOP, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // the login screen below it in the stack gets the intent through onNewIntent
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.newIntent(back);
        // The phone and password typed at registration come back prefilled, carried by that
        // intent.
        assertEquals(phone, text(login.get(), R.id.phone_et));
        assertEquals("secret1", text(login.get(), R.id.password_et));
    }

    @Test
    public void changedPasswordIsRememberedAndLogsIn() throws Exception {
        String phone = registerAndLogin();
        MainActivity home = openHome();
        // menu_main_layout3 is the entry that starts ChangePasswordActivity, as the open call
        // below asserts.
        click(home.findViewById(R.id.menu_main_layout3));
        ChangePasswordActivity change = open(ChangePasswordActivity.class, shadowOf(home).getNextStartedActivity());
        type(change, R.id.old_password_et, "secret1");
        type(change, R.id.new_password_et, "secret2");
        type(change, R.id.confirm_password_et, "secret2");
        click(change.findViewById(R.id.submit_bt));
        // The screen finishes only after a successful change, so the toast check follows the wait.
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // No callback is passed; the session ends, but the login screen below still shows the
        // remembered phone and the new password.
        UserImpl.getInstance().doLogout(null);
        // the remembered password is the new one
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, text(login, R.id.phone_et));
        assertEquals("secret2", text(login, R.id.password_et));
        // Logging in with the remembered password finishes the login screen and starts home, which
        // open checks by class.
        click(login.findViewById(R.id.login_bt));
        waitFor(login::isFinishing);
        open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutReturnsToLoginAndLauncherStopsSkipping() throws Exception {
        String phone = registerAndLogin();
        // logged in, the launcher goes straight on to home
        LoginActivity skipped = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session present the login screen finishes during setup, before any input.
        assertTrue(skipped.isFinishing());
        MainActivity home = open(MainActivity.class, shadowOf(skipped).getNextStartedActivity());
        waitFor(() -> "测试驿站".equals(text(home, R.id.user_name_tv)));

        // menu_main_layout4 logs out: home is already finishing when the click returns, and it has
        // started the login screen.
        click(home.findViewById(R.id.menu_main_layout4));
        assertTrue(home.isFinishing());
        LoginActivity login = open(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        // Without a session this login screen stays open, the opposite of the skipped one above.
        assertFalse(login.isFinishing());
        assertEquals(phone, text(login, R.id.phone_et));
        // the push alias went with the session
        assertFalse(JPushInterface.deliverMessage(login, phone, "新订单", "幸福小区有新的取件订单"));
    }

    @Test
    public void newerReleaseOffersUpdateThatOpensDownload() throws Exception {
        registerAndLogin();
        // The release description is injected through a system property before home is built,
        // since home checks for a release while it starts.
        System.setProperty("pgyer.release",
                "{\"versionCode\":2,\"releaseNote\":\"修复已知问题\",\"downloadURL\":\"http://dl.example/app.apk\"}");
        MainActivity home = openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The release note is the dialog's message text.
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts an ACTION_VIEW intent from home whose data is the download
        // URL.
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl.example/app.apk", download.getDataString());
    }

    @Test
    public void homePromptsRenewOnceBalanceIsBelowTenUntilToldNotTo() throws Exception {
        registerAndLogin();
        openHome();
        assertNull(ShadowDialog.getLatestDialog()); // a new account has ten
        Template template = new Template();
        template.setCompany("测试驿站");
        template.setLocation("幸福小区");
        template.setPhoneNumber("13800000000");
        // The double-brace subclass starts the request in its initializer, passing itself as the
        // callback that await waits on; the template's id is needed by submitProducts.
        Result<Template> added = await(new Result<Template>() {{ ProductImpl.getInstance().createTemplate(template, this); }});
        Result<JSONObject> sent = await(new Result<JSONObject>() {{
            // One phone submitted with type 1 uses one SMS, taking the balance from ten to nine,
            // as the dialog text at the next openHome shows.
            ProductImpl.getInstance().submitProducts("13800000001", 1, added.result.getId(), "A1", this);
        }});
        assertFalse(sent.errorMsg, sent.isError);

        // Building home again rechecks the balance, now nine and below ten, so the renew dialog
        // appears.
        openHome();
        Dialog renew = ShadowDialog.getLatestDialog();
        assertEquals("注意:您的剩余短信数量仅剩9条,为了不影响你的正常使用请前往充值",
                ((TextView) renew.findViewById(android.R.id.message)).getText().toString());
        click(((AlertDialog) renew).getButton(DialogInterface.BUTTON_NEUTRAL)); // 再不提示
        openHome();
        // After the neutral button a further home build opens no new dialog: the latest dialog is
        // still the same instance.
        assertSame(renew, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushMessageIsStoredAndListed() throws Exception {
        String phone = registerAndLogin();
        // The message is delivered to the application context before home opens, addressed by the
        // account's phone.
        assertTrue(JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), phone, "新订单", "幸福小区有新的取件订单"));
        MainActivity home = openHome();
        click(home.findViewById(R.id.message_layout));
        PushMessageListActivity list = open(PushMessageListActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The single delivery gives exactly one row, whose title and content views show what was
        // sent.
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("新订单", ((TextView) recycler.getChildAt(0).findViewById(R.id.push_title_tv)).getText().toString());
        assertEquals("幸福小区有新的取件订单",
                ((TextView) recycler.getChildAt(0).findViewById(R.id.push_content_tv)).getText().toString());
    }

    @Test
    public void rejectedTokenLogsOutAndOpensLogin() throws Exception {
        registerAndLogin();
        // Replacing the session token with one the server rejects makes home's first request fail
        // with the invalid-token answer.
        HttpParams.setToken("expired");
        // No reference is kept to home; the logout and the navigation are checked on the user DAO
        // and the application.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("token 无效!");
        // After the rejection no logged-in user remains stored.
        assertNull(UserImpl.getInstance().getUserDao().queryLoginUser());
        // The login screen is started from the application context, so it is found on the
        // application's shadow and must carry FLAG_ACTIVITY_NEW_TASK, which a start from a
        // non-activity context needs.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
