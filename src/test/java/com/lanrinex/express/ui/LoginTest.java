/*
 * Checks the login entry: the package's launch intent resolves to LoginActivity, which with no
 * session shows an empty form, and a registered account logs in and reaches a home screen that
 * loads its name and zeroed counts.
 */
package com.lanrinex.express.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.ui.activity.LoginActivity;
import com.lanrinex.express.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherFromManifestShowsLoginForm() throws Exception {
        // The launch intent comes from the manifest through the package manager, so this also
        // checks that LoginActivity is the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.phone_et)).getText().toString());
        assertTrue(activity.findViewById(R.id.login_bt).isShown());
        // No session exists, so the screen stays instead of finishing and skipping to home.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logInOpensHomeWithCounts() throws Exception {
        String phone = registerAndLogin();
        // Logging out ends the session so the login form stays open for typing.
        UserImpl.getInstance().doLogout(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        click(login.findViewById(R.id.login_bt));
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Home is built with the exact intent login started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView name = home.findViewById(R.id.user_name_tv);
        // contentEquals compares against the CharSequence directly, since getText need not return
        // a String.
        waitFor(() -> "测试驿站".contentEquals(name.getText()));
        // A new account has no orders yet, so both counts are 0.
        assertEquals("当月抢单 0", text(home, R.id.moth_count_tv));
        assertEquals("未完成 0", text(home, R.id.undone_count_tv));
    }
}
