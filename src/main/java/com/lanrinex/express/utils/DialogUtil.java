/*
 * Static helpers that build and immediately show the app's dialogs, each returning the shown
 * Dialog so the caller can dismiss it later. The dialogs cover exit and sign-off confirmation,
 * version update, order grabbing, parcel details, date picking, Mandarin speech input and a
 * low-SMS renewal prompt. Callers pass in click or result listeners, and the helpers only wire
 * them to buttons. Only the renewal dialog acts on its own: it opens the payment screen or writes
 * a preference flag.
 */
package com.lanrinex.express.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.pgyersdk.javabean.AppBean;
import com.sum.xlog.core.XLog;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.ui.activity.PayActivity;

import java.util.Calendar;

public class DialogUtil {

	private static final String TAG = "DialogUtil";

	/**
	 * 展示是否退出对话框
	 */
	public static Dialog showExitDialog(Context context, DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage("确定要退出程序么?");
		builder.setPositiveButton(android.R.string.ok, onClick);
		builder.setNegativeButton(android.R.string.cancel, null);
		// show() both creates and displays the dialog, so the caller gets an already visible
		// dialog; the cancel button has a null listener and only closes it.
		return builder.show();
	}

	/**
	 * 语音输入监听器对话框
	 */
	public static Dialog showRecognizerDialog(final Context context, RecognizerDialogListener recognizerDialogListener) {
		// The init callback reports failure with a nonzero code, logging it and toasting on the
		// caller's context, but the dialog is still configured and shown afterwards.
		RecognizerDialog dialog = new RecognizerDialog(context, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != 0) {
					// 添加显示Toast
					XLog.d(TAG,"语音监听初始化失败 ErrorCode:%s", code);
					Toast.makeText(context, "语音监听初始化失败", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Parameters must be set before show(), so recognition runs in Chinese with the Mandarin
		// accent.
		dialog.setParameter("language", "zh_cn");
		dialog.setParameter("accent", "mandarin");
		// Recognized text reaches the caller only through this listener; this helper never reads
		// the results itself.
		dialog.setListener(recognizerDialogListener);
		dialog.show();
		return dialog;
	}

	/**
	 * The negative button labelled 确定 just closes the dialog, while the sign-off action is
	 * delegated entirely to signListener.
	 */
	public static Dialog showExpressDetail(Context context, Express express, DialogInterface.OnClickListener signListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示");
		builder.setNegativeButton("确定", null);
		// Only a parcel not yet signed off (empty sign time) offers the sign button.
		if (TextUtils.isEmpty(express.getSign_time()) && signListener != null){	// 如果是派送单则提供签收
			builder.setPositiveButton("签收", signListener);
		}
		// Nine detail rows, one per field, indexed 0 to 8; adding a row means enlarging this
		// array.
		String[] strings = new String[9];
		strings[0] = String.format("快递公司:%s", express
				.getExpress_company_name());
		strings[1] = String.format("快递单号:%s", express.getCode());
		strings[2] = String.format("货物描述:%s", express.getGoods_type());
		strings[3] = String.format("签收人电话:%s", express.getSign_mobile());
		strings[4] = String.format("收件人电话:%s", express.getMobile());
		strings[5] = String.format("是否到付:%s", express.isIs_pay() ? "是" : "否");
		strings[6] = String.format("是否签收:%s", TextUtils.isEmpty(express.getSign_time()) ? "否" : "是");
		// An empty sign time shows "N/A"; otherwise the stored time string is shown as is.
		strings[7] = String.format("签收时间:%s", TextUtils.isEmpty(express
				.getSign_time()) ? "N/A" : express.getSign_time());
		strings[8] = String.format("入库时间:%s",
				express.getAdd_time());
		// The rows are given a null click listener, so they only display information.
		builder.setItems(strings, null);

		return builder.show();
	}

	/**
	 * 确认签收对话框
	 */
	public static Dialog confirmReceiveDialog(Context context, DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage("此操作不可撤回, 确定签收?");
		builder.setPositiveButton(android.R.string.ok, onClick);
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.show();
	}
	
	/**
	 * 更新APP版本对话框
	 */
	public static Dialog updateVersionDialog(Context context, DialogInterface.OnClickListener onClick, AppBean appBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		// The message is the release note carried by appBean, so appBean must not be null.
		builder.setMessage(appBean.getReleaseNote());
		builder.setPositiveButton("升级", onClick);
		builder.setNegativeButton("下次再说", null);
		return builder.show();
	}

	/**
	 * 是否确认抢单
	 */
	public static Dialog showConfirmGrabDialog(Context context, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage("注意：成功抢单后，立即（30秒内）联系客户咨询相关收件事宜；除预约时间外，需在接单后的60分钟之内完成此订单。");
		builder.setPositiveButton("确定", onClickListener);
		builder.setNegativeButton("放弃", null);
		return builder.show();
	}

	/**
	 * 日期选择对话框
	 */
	public static Dialog showDateDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener) {
		// The picker opens on today's date; Calendar.MONTH is zero-based, which is the form
		// DatePickerDialog expects.
		DatePickerDialog dialog = new DatePickerDialog(
				context, onDateSetListener,
				Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}


	/**
	 * 短信数量不足对话框
	 */
	public static Dialog showRenewDialog(final Context context, int smsCount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("剩余短信不足");
		// The count is inserted verbatim, so smsCount 5 yields a message saying only 5 messages
		// remain.
		builder.setMessage(String.format("注意:您的剩余短信数量仅剩%s条,为了不影响你的正常使用请前往充值",smsCount));
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Recharging opens PayActivity from the context that created the dialog.
				context.startActivity(new Intent(context, PayActivity.class));
			}
		});
		builder.setNegativeButton("下次再说",null);
		builder.setNeutralButton("再不提示", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Never remind" stores false under the key pay_hint; this dialog never reads that
				// key back.
				SpUtil.getInstance().saveBoolenTosp("pay_hint",false);
			}
		});
		return builder.show();
	}
}
