package com.lanrinex.express;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrinex.express.db.DaoManager;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.ui.adapter.PhoneAdapter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend replacement per Robolectric sandbox (HttpParams reads its address once),
 * the app's database dropped after each test, and helpers that wait for the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("express.api.url", server.baseUrl());
        }
    }

    @After
    public void dropAppState() throws Exception {
        DaoManager.getInstance().getDbManager().close();
        x.app().deleteDatabase(Config.DbConfig.DB_NAME);
        new PhoneAdapter().removeAll(); // the batch form's rows are static: they outlive its screen
        WXAPIFactory.setAnswerPaid(false);
        System.clearProperty("pgyer.release");
    }

    /** A phone number no other test has used in this run. */
    protected static String newPhone() {
        return String.valueOf(13700000000L + System.nanoTime() % 1000000 * 100 + phones.incrementAndGet() % 100);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for a view callback and returns what it was given. */
    protected static <T> Result<T> await(Result<T> result) throws Exception {
        waitFor(() -> result.done);
        return result;
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text a screen's TextView (or EditText) shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new station account through the app's own code and logs it in; returns the phone. */
    protected static String registerAndLogin() throws Exception {
        String phone = newPhone();
        await(new Result<JSONObject>() {{ UserImpl.getInstance().doSendCode(phone, this); }});
        Result<JSONObject> registered = await(new Result<JSONObject>() {{
            UserImpl.getInstance().doRegister("secret1", phone, server.lastVerifyCode(phone), "测试驿站", "幸福小区", this);
        }});
        assertTrue(registered.errorMsg, !registered.isError);
        Result<JSONObject> loggedIn = await(new Result<JSONObject>() {{
            UserImpl.getInstance().doLogin(phone, "secret1", true, this);
        }});
        assertTrue(loggedIn.errorMsg, !loggedIn.isError);
        return phone;
    }

    /** A view callback that keeps what it was given. */
    protected static class Result<T> implements BaseLoadCallback.ViewCallback<T> {
        public volatile boolean done;
        public T result;
        public boolean isError;
        public String errorMsg;

        @Override
        public void onResult(T result, boolean isError, String errorMsg) {
            this.result = result;
            this.isError = isError;
            this.errorMsg = errorMsg;
            done = true;
        }
    }
}
