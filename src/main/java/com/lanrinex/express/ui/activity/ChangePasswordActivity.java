/*
 * Screen that checks three password fields locally and sends the change through UserImpl. On
 * success it updates the locally remembered password and closes. The toolbar's back arrow only
 * finishes the screen.
 */
package com.lanrinex.express.ui.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.UserImpl;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("修改密码");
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

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        oldPasswordEdit = findView(R.id.old_password_et);
        newPasswordEdit = findView(R.id.new_password_et);
        confirmPasswordEdit = findView(R.id.confirm_password_et);
        findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * 三项都必填，新密码与确认密码须完全一致
     */
    private void doSubmit() {
        // Values are taken as typed, without trimming, so a password made of spaces passes the
        // empty check and is compared as is.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            showToastMsg("请填写完整信息");
        } else if (!newPassword.equals(confirmPassword)) {
            showToastMsg("两次密码不一致");
        } else {
            // Cancelable, so back dismisses only the dialog. The callback can still arrive later,
            // and its hideProgressDialog call then does nothing.
            showProgressDialog("正在提交...", true);
            // newPassword is read inside the callback, which Java allows because the local is
            // effectively final.
            UserImpl.getInstance().doChangePassword(oldPassword, newPassword, new BaseLoadCallback.ViewCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result, boolean isError, String errorMsg) {
                    hideProgressDialog();
                    if (isError) {
                        // The screen stays open on error, so the user can correct the fields and
                        // submit again.
                        showToastMsg(errorMsg);
                    } else {
                        // 记住的密码换成新密码，没有保存密码的账户仍不保存
                        User user = UserImpl.getInstance().getUserDao().queryLoginUser();
                        if (user != null && !TextUtils.isEmpty(user.getPassword())) {
                            user.setPassword(newPassword);
                            // replace overwrites the row keyed by account. Its other columns keep
                            // the values just queried, so only the password changes.
                            UserImpl.getInstance().getUserDao().replace(user);
                        }
                        showToastMsg("修改成功");
                        finish();
                    }
                }
            });
        }
    }
}
