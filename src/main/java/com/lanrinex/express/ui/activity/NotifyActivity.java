/*
 * Shows dispatch-notification statistics for a date range and lets the user send or resend SMS
 * notifications for that range. startTime and endTime hold whole-day bounds in seconds: they start
 * as today and change when the two date labels are picked, with the shared listener recording
 * which bound is being edited. A refresh loads the user's SMS balance first and then the range's
 * analysis counts in a chained callback, and only that second callback stops the spinner. Sending
 * uses the same range, and an insufficient-balance error opens a renewal dialog instead of a
 * toast.
 */
package com.lanrinex.express.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sum.xlog.core.XLog;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.User;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.model.impl.UserImpl;
import com.lanrinex.express.utils.DateUtil;
import com.lanrinex.express.utils.DialogUtil;

import org.json.JSONObject;

public class NotifyActivity extends BaseActivity {

    private static final String TAG = "NotifyActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView orderReceiveCountTv;
    private TextView orderAllCountTv;
    private TextView orderUnreceiveCountTv;
    private TextView smsCountTv;
    private TextView notifyTv;
    private TextView notifyCompleteTv;
    private TextView notifyFailTv;

    @Override
    protected int getContentView() {
        return R.layout.activity_notify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private TextView startTimeTv, endTimeTv;

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        swipeRefreshLayout = findView(R.id.refresh_layout);
        // Pull-to-refresh reruns the chained balance-and-statistics load for the current range.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefreshData();
            }
        });
        startTimeTv = findView(R.id.start_time_tv);
        endTimeTv = findView(R.id.end_time_tv);

        orderReceiveCountTv = findView(R.id.order_receive_count);
        orderAllCountTv = findView(R.id.order_all_count);
        orderUnreceiveCountTv = findView(R.id.order_unreceive_count);
        smsCountTv = findView(R.id.sms_count);

        notifyTv = findView(R.id.notify_tv);
        notifyCompleteTv = findView(R.id.notify_complete_tv);
        notifyFailTv = findView(R.id.notify_fail_tv);

        findViewById(R.id.notify_send_tv).setOnClickListener(listener);
        findViewById(R.id.notify_resend_tv).setOnClickListener(listener);
        findViewById(R.id.pay_bt).setOnClickListener(listener);
        startTimeTv.setOnClickListener(listener);
        endTimeTv.setOnClickListener(listener);

        //初始化时间
        startTime = System.currentTimeMillis() / (24 * 60 * 60 * 1000) * 86400;
        endTime = startTime + 86400; //一天的时间为86400秒
        // The start label is formatted one millisecond after the start instant and the end label
        // one millisecond before the exclusive end, so each label falls inside the covered range.
        startTimeTv.setText(DateUtil.millis2String(startTime * 1000 + 1, "yyyy-MM-dd"));
        endTimeTv.setText(DateUtil.millis2String(endTime * 1000 - 1, "yyyy-MM-dd"));

        // Deferred until the layout is attached so the refresh spinner is visible for the first
        // load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                doRefreshData();
            }
        });
    }

    /**
     * Sends or resends notifications for the current startTime and endTime range; isResend chooses
     * which request the server gets.
     */
    private void doSend(boolean isResend) {
        ProductImpl.getInstance().getNotify(startTime, endTime, isResend, new BaseLoadCallback.ViewCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result, boolean isError, String errorMsg) {
                if (isError) {
                    // This one server message, meaning the SMS balance is too low, opens the
                    // renewal dialog and skips the toast; every other error is shown as text.
                    if ("短信余额不足".equals(errorMsg)) {
                        DialogUtil.showRenewDialog(NotifyActivity.this, 0);
                        return;
                    }
                    showToastMsg(errorMsg);
                } else {
                    showToastMsg("通知成功,请稍候刷新数据");
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitleTv = findView(R.id.toolbar_title_tv);
        toolbarTitleTv.setText("派件通知");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Label that the next picked date is written to; set by the click handler just before the date
     * dialog opens.
     */
    private TextView pickerTv;

    /**
     * Range bounds in seconds; endTime is exclusive, one day past the last selected day.
     */
    private long startTime;
    private long endTime;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_time_tv:
                    pickerTv = startTimeTv;
                    // isStartTime tells onDateSetListener which bound to update; it must be set
                    // before the dialog opens because both labels share one date listener.
                    isStartTime = true;
                    DialogUtil.showDateDialog(NotifyActivity.this, onDateSetListener);
                    break;

                case R.id.end_time_tv:
                    pickerTv = endTimeTv;
                    isStartTime = false;
                    DialogUtil.showDateDialog(NotifyActivity.this, onDateSetListener);
                    break;

                case R.id.pay_bt: //充值
                    startActivity(new Intent(NotifyActivity.this, PayActivity.class));
                    break;

                case R.id.notify_send_tv: //发送通知
                    doSend(false);
                    break;

                case R.id.notify_resend_tv: //重发通知
                    doSend(true);
                    break;

                default:
                    break;
            }
        }
    };

    private boolean isStartTime = true;
    /**
     * 时间监听器
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (pickerTv != null) {
                // Month is 0-based from the picker, so 1 is added for display, without zero
                // padding, e.g. index 2 shows as 3. The raw index is still passed to YMD2long
                // below.
                pickerTv.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
            }

            if (isStartTime) {
                // Rounds down to a multiple of 86400, e.g. a value of 90000 becomes 86400.
                startTime = DateUtil.YMD2long(year, monthOfYear, dayOfMonth) / 86400 * 86400;
            } else {
                // Rounds down to the day and adds one, so the end covers the whole chosen day,
                // e.g. 90000 becomes 172800.
                endTime = ((DateUtil.YMD2long(year, monthOfYear, dayOfMonth) / 86400) + 1) * 86400;
            }
            XLog.d(TAG, "StartTime:%s, EndTime:%s", startTime, endTime);
        }
    };

    /**
     * Loads the SMS balance, then the range statistics; the statistics request runs even when the
     * user request fails.
     */
    public void doRefreshData() {
        UserImpl.getInstance().getUserInfo(new BaseLoadCallback.ViewCallback<User>() {
            @Override
            public void onResult(User result, boolean isError, String errorMsg) {
                if (!isError && result != null) {
                    smsCountTv.setText(String.valueOf(result.getSmsCount()));
                    UserImpl.getInstance().checkSMSCount(NotifyActivity.this);
                }

                ProductImpl.getInstance().getAnalyse(startTime, endTime, new BaseLoadCallback.ViewCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, boolean isError, String errorMsg) {
                        try {
                            // The spinner is stopped first, inside the try, so it clears on both
                            // error and success.
                            swipeRefreshLayout.setRefreshing(false);
                            if (isError) {
                                showToastMsg(errorMsg);
                            } else {
                                // A missing re_result object throws here and is caught below as a
                                // server-data error, while each missing count inside it falls back
                                // to 0 through optInt.
                                JSONObject jsonObject = result.getJSONObject("re_result");
                                orderReceiveCountTv.setText(String.valueOf(jsonObject.optInt("sum_sign", 0)));
                                orderAllCountTv.setText(String.valueOf(jsonObject.optInt("sum_all", 0)));
                                orderUnreceiveCountTv.setText(String.valueOf(jsonObject.optInt("sum_not_sign", 0)));
                                notifyTv.setText(String.valueOf(jsonObject.optInt("sum_not_notify", 0)));
                                notifyFailTv.setText(String.valueOf(jsonObject.optInt("sum_notify_fail", 0)));
                                notifyCompleteTv.setText(String.valueOf(jsonObject.optInt("sum_has_notify", 0)));
                            }
                        } catch (Exception e) {
                            XLog.e(TAG, "Json解析失败", e);
                            showToastMsg("服务器数据出错");
                        }
                    }
                });
            }
        });

    }

}
