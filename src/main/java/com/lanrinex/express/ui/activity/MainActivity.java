/*
 * Runs the courier home screen: it starts a background service, checks for app updates, and loads
 * the user's profile and order counts into the header through a pull-to-refresh layout. One shared
 * click listener sends every button, menu row and title control to its target screen or action.
 * The search box is filled by hand or by a barcode scan result and queries local express records.
 * Matches are shown in a dialog whose confirm button submits the parcel for sign-off. The
 * isShowUpdateVersionDialog flag links the update check to the profile load, which skips the
 * SMS-balance check once an update dialog has been shown.
 */
package com.lanrinex.express.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.lanrinex.express.R;
import com.lanrinex.express.db.ExpressDao;
import com.lanrinex.express.db.PushMsgDao;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.service.LazyService;
import com.lanrinex.express.utils.DialogUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述 : 主页面
 */
public class MainActivity extends BaseActivity {


    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerlayout;

    /**
     * Navigation drawer panel; opened from the title user area and slid in alongside the content
     * by the drawer listener.
     */
    private View mMenuView;
    private EditText mOrderEdit;

    /**
     * Request code for the scanner activity, matched in onActivityResult so only scan results fill
     * the order field.
     */
    private final int SCAN_CODE = 1;

    private TextView mMonthCountTv;
    private TextView mDayCountTv;
    private TextView mUndoneCountTv;
    private TextView expressIdTv;
    private TextView userNameTv;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service starts before any view work, so it runs even if the profile load later
        // fails.
        startService(new Intent(this, LazyService.class)); //开启服务
        setSwipeBackEnable(false);

        doUpdateVersion(); //自动更新检查

        // refreshLayout must already be set by initViewAndListener. Posting defers the spinner and
        // first load until the view is attached, so the refresh indicator actually shows.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadUserInfo();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mDrawerlayout = findViewById(R.id.drawer_layout);
        mMenuView = findViewById(R.id.navigation);
        findViewById(R.id.title_user_layout).setOnClickListener(listener);
        findViewById(R.id.title_msg_view).setOnClickListener(listener);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        mOrderEdit = findViewById(R.id.order_input_et);
        mMonthCountTv = findViewById(R.id.moth_count_tv);
        mDayCountTv = findViewById(R.id.day_count_tv);
        mUndoneCountTv = findViewById(R.id.undone_count_tv);
        userNameTv = findView(R.id.user_name_tv);
        expressIdTv = findView(R.id.user_id_tv);

        // Pull-to-refresh reloads the profile; the same loadUserInfo path is used for the initial
        // load in onCreate.
        refreshLayout = findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });

        findViewById(R.id.scan_view).setOnClickListener(listener);
        findViewById(R.id.search_view).setOnClickListener(listener);
        findViewById(R.id.moth_count_tv).setOnClickListener(listener);

        findViewById(R.id.product_add).setOnClickListener(listener);
        findViewById(R.id.product_grab).setOnClickListener(listener);
        findViewById(R.id.product_move).setOnClickListener(listener);
        findViewById(R.id.product_notify).setOnClickListener(listener);

        findViewById(R.id.menu_main_layout1).setOnClickListener(listener);
        findViewById(R.id.menu_main_layout2).setOnClickListener(listener);
        findViewById(R.id.menu_main_layout3).setOnClickListener(listener);
        findViewById(R.id.menu_main_layout4).setOnClickListener(listener);
        findViewById(R.id.contact_view).setOnClickListener(listener);

        findViewById(R.id.message_layout).setOnClickListener(listener);

        findViewById(R.id.undone_count_layout).setOnClickListener(listener);

        // The drawer listener pushes the main content sideways instead of letting the drawer
        // overlay it.
        mDrawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Offsets the first child (the main content) by the drawer's width times the slide
                // fraction, e.g. a 600 px drawer at 0.5 shifts the content 300 px, and at 1.0 the
                // full 600 px.
                mDrawerlayout.getChildAt(0).setTranslationX(drawerView.getMeasuredWidth() * slideOffset);

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    /**
     * 点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Many views share this one listener, so several ids fall through to the same case
            // (message icon and message row, grab button and undone-count row, both SMS purchase
            // rows).
            switch (v.getId()) {
                case R.id.title_msg_view: //消息
                case R.id.message_layout:
                    // The list screen opens whenever the query returns a non-null result, even an
                    // empty list; only a null result shows the no-data toast.
                    if (new PushMsgDao().queryList() != null) {
                        startActivity(new Intent(MainActivity.this, PushMessageListActivity.class));
                    } else {
                        showToastMsg("暂无数据");
                    }
                    break;

                case R.id.title_user_layout:
                    mDrawerlayout.openDrawer(mMenuView);
                    break;

                case R.id.scan_view: //扫描
                    startActivityForResult(new Intent(MainActivity.this, MipcaActivityCapture.class), SCAN_CODE);
                    break;

                case R.id.search_view: //查询
                    doSearch();
                    break;

                case R.id.undone_count_layout: //抢单
                case R.id.product_grab:
                    startActivity(new Intent(MainActivity.this, GrabListActivity.class));
                    break;

                case R.id.product_add: //揽收录入
                    startActivity(new Intent(MainActivity.this, ProductAddActivity.class));
                    break;

                case R.id.product_move: //出库
                    startActivity(new Intent(MainActivity.this, ProductListActivity.class));
                    break;

                case R.id.product_notify: //派件通知
                    startActivity(new Intent(MainActivity.this, NotifyActivity.class));
                    break;

                case R.id.menu_main_layout1: //买短信
                case R.id.menu_main_layout2:
                    startActivity(new Intent(MainActivity.this, PayActivity.class));
                    break;

                case R.id.menu_main_layout3: //修改密码
                    startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
                    break;

                case R.id.menu_main_layout4: //退出登录
                    // Only a successful logout moves to the login screen and finishes this one; on
                    // error the user stays here with no message.
                    UserImpl.getInstance().doLogout(new BaseLoadCallback.ViewCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result, boolean isError, String errorMsg) {
                            if (!isError) {
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                finish();
                            }
                        }
                    });
                    break;

                case R.id.contact_view: //客服联系
                    // ACTION_CALL dials the number directly instead of opening the dialer with it
                    // pre-filled.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the activity finishes only when the exit dialog invokes
        // this listener.
        DialogUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * 检查版本更新
     */
    private void doUpdateVersion() {
        // Registers with the update SDK; when a newer build exists, the listener parses the
        // result, shows an update dialog, and starts the download from the chosen URL.
        PgyUpdateManager.register(this,
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        final AppBean appBean = getAppBeanFromString(result);
                        DialogUtil.updateVersionDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadTask(
                                        MainActivity.this,
                                        appBean.getDownloadURL());
                            }
                        }, appBean);
                        // Recorded after the dialog is shown so loadUserInfo can skip its
                        // SMS-balance check while the update prompt is up.
                        isShowUpdateVersionDialog = true;
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });
    }


    /**
     * Looks up a parcel in the local database by the typed key and offers sign-off for the first
     * match.
     */
    private void doSearch() {
        String key = mOrderEdit.getText().toString();

        if (TextUtils.isEmpty(key)) {
            showToastMsg("请输入快递单号");

            return;
        }

        Express foundExpress = null;

        // An 11-character key is treated as a phone number and only the first of its matching
        // records is used; any other length is looked up as a tracking code.
        if (key.length() == 11) {
            List<Express> expressList = new ExpressDao().queryByPhone(key);
            if (expressList != null && expressList.size() > 0) {
                foundExpress = expressList.get(0);
            }
        } else {
            foundExpress = new ExpressDao().queryByCode(key);
        }

        if (foundExpress == null) {
            showToastMsg("本地无记录!");
            return;
        }
        // foundExpress is reassigned above, so the anonymous listener needs this final copy to
        // capture it.
        final Express express = foundExpress;
        // The confirm button closes the detail dialog, shows a blocking progress dialog, and sends
        // the parcel for sign-off. The progress dialog is dismissed in the callback whatever the
        // outcome.
        DialogUtil.showExpressDetail(this, foundExpress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, null, "签收中...", true);
                ProductImpl.getInstance().outStorage(express, new BaseLoadCallback.ViewCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, boolean isError, String errorMsg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (!isError) {
                            showToastMsg("签收成功!");
                        } else {
                            // An error with an empty message is ignored, so the user gets no
                            // toast.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                showToastMsg(errorMsg);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and scans that return no data leave the input unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SCAN_CODE) {
                // Only fills the order field with the scanned text; the user still has to tap
                // search to look it up.
                mOrderEdit.setText(data.getStringExtra("result"));
            }
        }
    }

    /**
     * Stays false unless an update dialog has been shown; it is never reset, so the SMS check
     * stays suppressed for the life of this activity.
     */
    private boolean isShowUpdateVersionDialog = false;

    private void loadUserInfo() {
        // The spinner is cleared before the request is sent, not in the callback, so it stops
        // immediately whatever the request's outcome.
        refreshLayout.setRefreshing(false);
        UserImpl.getInstance().getUserInfo(new BaseLoadCallback.ViewCallback<User>() {
            @Override
            public void onResult(User result, boolean isError, String errorMsg) {
                // A null user without an error flag also counts as failure and shows errorMsg as a
                // toast.
                if (!isError && result != null) {
                    userNameTv.setText(result.getName());
                    expressIdTv.setText(result.getAccount());
                    mMonthCountTv.setText(String.format("当月抢单 %s", result.getMonthCount()));
                    mDayCountTv.setText(String.format("当天抢单 %s", result.getDayCount()));
                    mUndoneCountTv.setText(String.format("未完成 %s", result.getUndoneCount()));
                    if (!isShowUpdateVersionDialog) {
                        UserImpl.getInstance().checkSMSCount(MainActivity.this);
                    }
                } else {
                    showToastMsg(errorMsg);
                }
            }
        });

        Log.d(TAG, "loadUserInfo");
    }
}
