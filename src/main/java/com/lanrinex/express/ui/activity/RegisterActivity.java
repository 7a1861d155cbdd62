/*
 * Registration form that sends a verification code to the entered phone and then submits the
 * account through UserImpl. A successful send starts a 60-second countdown that greys out and
 * disables the send button until the countdown ends. Submitting needs all six fields filled and
 * matching passwords. Success opens the login screen with the phone and password and closes this
 * screen.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.UserImpl;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    /**
     * All six fields must be non-empty before doSubmit contacts the server.
     */
    private EditText phoneEdit, verifyCodeEdit, passwordEdit, confirmPasswordEdit, userNickEdit, addressEdit;

    /**
     * Serves as both the send button and the countdown display.
     */
    private TextView sendCodeView;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        phoneEdit = findView(R.id.phone_et);
        verifyCodeEdit = findView(R.id.sms_code_et);
        passwordEdit = findView(R.id.password_et);
        confirmPasswordEdit = findView(R.id.confirm_password_et);
        userNickEdit = findView(R.id.user_name_et);
        addressEdit = findView(R.id.address_et);
        sendCodeView = findView(R.id.send_code_tv);
        sendCodeView.setOnClickListener(listener);
        findViewById(R.id.submit_bt).setOnClickListener(listener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("注册账号");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_bt:
                    doSubmit();
                    break;
                case R.id.send_code_tv:
                    doSendCode();
                    break;
            }
        }
    };

    /**
     * Runs 60 000 ms with a tick every 1 000 ms; onTick shows the whole seconds left through
     * integer division, so 59 400 ms left displays 59.
     */
    private CountDownTimer countTask = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setText(String.format("获取验证码(%s秒)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the text, red background and clickability that a successful send switched
            // off.
            sendCodeView.setText("获取验证码");
            sendCodeView.setBackgroundResource(R.drawable.rec_solid_corners_red);
            sendCodeView.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would keep this closed screen alive and go on updating its views.
        countTask.cancel();
    }

    private void doSendCode() {
        final String phone = phoneEdit.getText().toString();
        // Only emptiness is checked here; the phone format is left to the server.
        if (TextUtils.isEmpty(phone)) {
            showToastMsg("请填写手机号");
        } else {
            UserImpl.getInstance().doSendCode(phone, new BaseLoadCallback.ViewCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result, boolean isError, String errorMsg) {
                    if (!isError) {
                        // Cancelling before starting makes a repeated success restart the full 60
                        // seconds rather than continue an older countdown.
                        countTask.cancel();
                        countTask.start();
                        // Grey and unclickable until onFinish, so no new code can be requested
                        // during the countdown.
                        sendCodeView.setBackgroundResource(R.drawable.rec_solid_corners_grey);
                        sendCodeView.setClickable(false);
                    } else {
                        // On failure the button stays usable and the timer is left as it was.
                        showToastMsg(errorMsg);
                    }
                }
            });
        }
    }

    private void doSubmit() {
        final String phone = phoneEdit.getText().toString();
        String code = verifyCodeEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String name = userNickEdit.getText().toString();
        String address = addressEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            showToastMsg("请填写完整信息");
        } else {
            // Exact string comparison, so letter case and spaces must match.
            if (!password.equals(confirmPassword)) {
                showToastMsg("两次密码不一致");
            } else {
                // The argument order here is password first, then phone, code, name and address.
                UserImpl.getInstance().doRegister(password, phone, code, name, address, new BaseLoadCallback.ViewCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, boolean isError, String errorMsg) {
                        if (isError) {
                            showToastMsg(errorMsg);
                        } else {
                            showToastMsg("注册成功");
                            // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the
                            // task, removes the screens above it and delivers this intent to it,
                            // instead of stacking a second login screen.
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The phone number serves as the username, so the login screen
                            // receives both credentials through these extras.
                            intent.putExtra("username", phone);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            // Closing here keeps the back button from returning to a finished
                            // registration.
                            finish();
                        }
                    }
                });
            }
        }
    }
}
