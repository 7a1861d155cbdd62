/*
 * Launcher screen that either sends a logged-in user straight on to MainActivity or shows the
 * login form. The form is filled in layers: the most recent user first, then any account passed
 * back by registration. The registration values are applied again when a new intent arrives
 * through onNewIntent. Login goes through UserImpl.doLogin with the remember-password choice and
 * opens MainActivity on success.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.UserImpl;

import org.json.JSONObject;

/**
 * 登录页面(启动页)
 * <p>
 * 仍处于登录状态的用户直接进入主页。否则显示登录表单：先用最近登录的账户填写(密码只在保存过时填写)，
 * 注册成功后 RegisterActivity 带着 "username"/"password" 回到这里，再用它们覆盖。
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit, passwordEdit;
    private CheckBox rememberPasswordCb;

    /**
     * RegisterActivity 传回的账号和密码，没有时为 null
     */
    private String registerAccount, registerPassword;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already parsed the intent and built and filled the form, so the
        // logged-in check below runs after that setup.
        super.onCreate(savedInstanceState);
        // 启动页没有上一页可回，不开启侧滑返回
        setSwipeBackEnable(false);

        // 仍处于登录状态，直接进入主页
        if (UserImpl.getInstance().getUserDao().queryLoginUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // Reset first, so a later intent without extras clears values from an earlier one instead
        // of keeping them.
        registerAccount = null;
        registerPassword = null;
        if (intent != null) {
            registerAccount = intent.getStringExtra("username");
            registerPassword = intent.getStringExtra("password");
        }
    }

    /**
     * RegisterActivity 以 CLEAR_TOP|SINGLE_TOP 回到已有的登录页时走这里
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the new intent from now on.
        setIntent(intent);
        parserIntent(intent);
        // The views already exist here, so only the registration values are refilled; the
        // most-recent-user fill is not repeated.
        fillRegisterAccount();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findView(R.id.toolbar_title_tv)).setText("登录");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        phoneEdit = findView(R.id.phone_et);
        passwordEdit = findView(R.id.password_et);
        rememberPasswordCb = findView(R.id.remember_password_cb);
        // One listener serves both views and tells them apart by id.
        findViewById(R.id.login_bt).setOnClickListener(listener);
        findViewById(R.id.register_tv).setOnClickListener(listener);

        // 最近登录的账户：账号总是填写，密码只在保存过时填写
        User lastUser = UserImpl.getInstance().getUserDao().queryLastUser();
        if (lastUser != null) {
            phoneEdit.setText(lastUser.getAccount());
            if (!TextUtils.isEmpty(lastUser.getPassword())) {
                passwordEdit.setText(lastUser.getPassword());
                rememberPasswordCb.setChecked(true);
            }
        }
        // Runs after the most-recent-user fill, so values from registration take precedence.
        fillRegisterAccount();
    }

    /**
     * 用注册页传回的账号密码填写表单
     */
    private void fillRegisterAccount() {
        // Only a non-empty account triggers the fill. The password is then set even when it is
        // null, which clears the field, and the checkbox is left as it was.
        if (!TextUtils.isEmpty(registerAccount)) {
            phoneEdit.setText(registerAccount);
            passwordEdit.setText(registerPassword);
        }
    }

    /**
     * A field initialiser runs before onCreate, so the listener exists by the time
     * initViewAndListener attaches it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view id fall through without action.
            switch (v.getId()) {
                case R.id.login_bt:
                    doLogin();
                    break;
                case R.id.register_tv:
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
            }
        }
    };

    private void doLogin() {
        String account = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only emptiness is checked here; there is no phone number format check.
        if (TextUtils.isEmpty(account)) {
            showToastMsg("请填写手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToastMsg("请填写密码");
        } else {
            showProgressDialog("正在登录...", true);
            // The checkbox is read when the button is pressed, so the remember choice is what the
            // box shows at that moment.
            UserImpl.getInstance().doLogin(account, password, rememberPasswordCb.isChecked(),
                    new BaseLoadCallback.ViewCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result, boolean isError, String errorMsg) {
                            hideProgressDialog();
                            if (isError) {
                                showToastMsg(errorMsg);
                            } else {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Finishing removes the login screen, so back from MainActivity
                                // does not return to it.
                                finish();
                            }
                        }
                    });
        }
    }
}
