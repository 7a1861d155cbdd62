/*
 * Records the waybill code and actual weight for an order and submits them. It shows the sender,
 * receiver and waybill details of an Order passed in the intent under "order". The two input
 * fields can be filled from an on-screen digit pad, from a scan screen started for a result, or by
 * voice recognition. The pad writes into whichever field last gained focus, tracked in editText,
 * and a menu item toggles the pad's panel. doSubmit checks both fields, stores the code on the
 * order, sends the order id, code and weight through ProductImpl, and finishes on success.
 */
package com.lanrinex.express.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Order;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.RecognizerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户的订单详情页
 */
public class GrabDetailActivity extends BaseActivity {

    /**
     * 收件人信息
     */
    private TextView mReceiveNameTv;
    private TextView mReceivePhoneTv;
    private TextView mReceiveLocationTv;

    /**
     * 发件人信息
     */
    private TextView mSendNameTv;
    private TextView mSendPhoneTv;
    private TextView mSendLocationTv;

    /**
     * 运单信息
     */
    private TextView mProductNameTv;
    private TextView mWeightTv;
    private TextView mReservationTimeTv;
    private TextView mInsurancePriceTv;
    private TextView mDiscountPriceTv;

    /**
     * 运单号输入框
     */
    private EditText orderInputEt;
    private EditText mWeightEt;
    /**
     * Target of the digit pad. It starts as the waybill field and is switched by the focus
     * listeners, so once initViewAndListener has run it is never null.
     */
    EditText editText;

    /**
     * Set in parserIntent. initViewAndListener and doSubmit read it without a check, which is why
     * a missing extra finishes the screen.
     */
    public Order order;

    /**
     * Request code that onActivityResult matches to recognise the reply from the scan screen.
     */
    private final int SCAN_CODE =1;

    /**
     * The digit-pad panel, whose visibility the keyword menu item flips.
     */
    private View keywordView;


    @Override
    protected int getContentView() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void parserIntent(Intent intent) {
        order = (Order) intent.getSerializableExtra("order");
        // The finishing screen skips the rest of setup, which reads order.
        if (order == null){
            showToastMsg("数据错误");
            finish();
        }
    }
    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        // Both names point at the waybill field at first, so pad taps go there until the weight
        // field takes focus.
        editText = orderInputEt = findView(R.id.order_input_et);
        mReceiveNameTv= findViewById(R.id.receive_name_tv);
        mReceivePhoneTv= findViewById(R.id.receive_phone_tv);
        mReceiveLocationTv= findViewById(R.id.receive_location_tv);

        mSendNameTv= findViewById(R.id.send_name_tv);
        mSendPhoneTv= findViewById(R.id.send_phone_tv);
        mSendLocationTv= findViewById(R.id.send_location_tv);

        mProductNameTv= findViewById(R.id.product_name_tv);
        mWeightTv= findViewById(R.id.weight_tv);
        mReservationTimeTv= findViewById(R.id.reservation_time_tv);
        mInsurancePriceTv= findViewById(R.id.insurance_price_tv);
        mDiscountPriceTv= findViewById(R.id.discount_price_tv);

        mWeightEt= findViewById(R.id.weight_et);

        keywordView = findView(R.id.scan_layout);

        mReceiveNameTv.setText(order.getReceiveAccountName());
        mReceivePhoneTv.setText(order.getReceiveAccountPhone());
        mReceiveLocationTv.setText(order.getReceiveAccountLocation());

        mSendNameTv.setText(order.getSendAccountName());
        mSendPhoneTv.setText(order.getSendAccountPhone());
        mSendLocationTv.setText(order.getSendAccountLocation());

        mProductNameTv.setText(order.getProductName());
        mWeightTv.setText(order.getProductWeight());
        mReservationTimeTv.setText(order.getReservationTime());

        // An empty discount hides the whole discount row. Otherwise the amount gets the yuan
        // suffix, e.g. "12.5" shows as "12.5元".
        if (TextUtils.isEmpty(order.getDiscountPrice()))
            findViewById(R.id.discount_price_layout).setVisibility(View.GONE);
        else
            mDiscountPriceTv.setText(order.getDiscountPrice()+"元");

        // The insurance price is shown with no empty check, so an empty value displays just the
        // suffix "元".
        mInsurancePriceTv.setText(order.getInsurancePrice()+"元");



        // The listeners only reassign on gaining focus. Losing focus leaves editText pointing at
        // the last focused field, so pad taps still go there.
        orderInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    editText = orderInputEt;
                }
            }
        });

        mWeightEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    editText = mWeightEt;
                }
            }
        });



        // All fifteen buttons (scan, voice, confirm, ten digits, backspace and clear) share one
        // listener that dispatches on the view id.
        findViewById(R.id.scan_input_view).setOnClickListener(listener);
        findViewById(R.id.voice_input_view).setOnClickListener(listener);
        findViewById(R.id.confirm_bt).setOnClickListener(listener);
        findViewById(R.id.number_0).setOnClickListener(listener);
        findViewById(R.id.number_1).setOnClickListener(listener);
        findViewById(R.id.number_2).setOnClickListener(listener);
        findViewById(R.id.number_3).setOnClickListener(listener);
        findViewById(R.id.number_4).setOnClickListener(listener);
        findViewById(R.id.number_5).setOnClickListener(listener);
        findViewById(R.id.number_6).setOnClickListener(listener);
        findViewById(R.id.number_7).setOnClickListener(listener);
        findViewById(R.id.number_8).setOnClickListener(listener);
        findViewById(R.id.number_9).setOnClickListener(listener);
        findViewById(R.id.number_backpace).setOnClickListener(listener);
        findViewById(R.id.number_clear).setOnClickListener(listener);


    }

    /**
     * Created as a field initializer, so it already exists when initViewAndListener attaches it to
     * the buttons.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scan_input_view://扫码
                    startActivityForResult(new Intent(GrabDetailActivity.this, MipcaActivityCapture.class), SCAN_CODE);
                    break;
                case R.id.voice_input_view://语音
                    // Voice input always targets the waybill field, whatever has focus, and
                    // beginVoice clears that field before listening.
                    beginVoice(orderInputEt);
                    break;
                case R.id.confirm_bt://确定
                    doSubmit();
                    break;
                case R.id.number_backpace://删除
                    // Removes the character just before the cursor, and does nothing on an empty
                    // field or with the cursor at 0. Example: "1234" with the cursor at 3 deletes
                    // range 2–3 and leaves "124".
                    if (!TextUtils.isEmpty(editText.getText()) && editText.getSelectionStart() > 0) {
                        editText.getText().delete(editText.getSelectionStart() - 1, editText.getSelectionStart());
                    }
                    break;
                case R.id.number_clear://清空
                    // Clears only the current pad target, not both fields.
                    editText.setText("");
                    break;
                case R.id.number_0:
                    // Each digit is inserted at the cursor rather than appended. Example: "24"
                    // with the cursor at 1, then pressing 7, gives "274".
                    editText.getText().insert(editText.getSelectionStart(), "0");
                    break;
                case R.id.number_1://1
                    editText.getText().insert(editText.getSelectionStart(), "1");
                    break;
                case R.id.number_2://2
                    editText.getText().insert(editText.getSelectionStart(), "2");
                    break;
                case R.id.number_3://3
                    editText.getText().insert(editText.getSelectionStart(), "3");
                    break;
                case R.id.number_4://4
                    editText.getText().insert(editText.getSelectionStart(), "4");
                    break;
                case R.id.number_5://5
                    editText.getText().insert(editText.getSelectionStart(), "5");
                    break;
                case R.id.number_6://6
                    editText.getText().insert(editText.getSelectionStart(), "6");
                    break;
                case R.id.number_7://7
                    editText.getText().insert(editText.getSelectionStart(), "7");
                    break;
                case R.id.number_8://8
                    editText.getText().insert(editText.getSelectionStart(), "8");
                    break;
                case R.id.number_9://9
                    editText.getText().insert(editText.getSelectionStart(), "9");
                    break;

            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the keypad toggle item; returning true lets it be shown.
        getMenuInflater().inflate(R.menu.keyword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()){
            case R.id.keyword:
                // isShown is also false when an ancestor is hidden or the view is detached, so
                // this checks more than the view's own visibility.
                if (keywordView.isShown()){
                    keywordView.setVisibility(View.GONE);
                }else{
                    keywordView.setVisibility(View.VISIBLE);
                }
                handled = true;
                break;
            default:
                // Other items, including the toolbar's navigation, go to the base handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("订单详情");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrabDetailActivity.this.finish();
            }
        });
    }

    /**
     * 提交
     */
    private void doSubmit(){
        // The checks run in order, so a missing waybill is reported before a missing weight and
        // nothing is sent until both fields hold text.
        if (orderInputEt == null || TextUtils.isEmpty(orderInputEt.getText())){
            showToastMsg("运单号不能为空");
            return;
        }
        if (mWeightEt == null || TextUtils.isEmpty(mWeightEt.getText())) {
            showToastMsg("实际重量不能为空");
            return;
        }
        // The code is written onto the order before the request, so it stays on the object even if
        // the submission fails.
        order.setOrderCode(orderInputEt.getText().toString());
        // The weight is sent as the raw entered string, with no numeric parsing here.
        String weight = mWeightEt.getText().toString();
        showProgressDialog("正在提交...",true);
        ProductImpl.getInstance().putGrabed(
                order.getId(), order.getOrderCode(),weight,
                new BaseLoadCallback.ViewCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, boolean isError, String errorMsg) {
                        hideProgressDialog();
                        // On failure the screen stays open with the inputs kept for another try;
                        // on success it closes.
                        if (isError){
                            showToastMsg(errorMsg);
                        }else{
                            showToastMsg("提交成功");
                            GrabDetailActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * 语音
     */
    List<String> voiceResults;
    /**
     * The editText parameter shadows the field of the same name, so results go to the field passed
     * in, not to the pad's current target. The results list is created once and reused; clearing
     * it and the field first keeps earlier dictation out of this one.
     */
    private void beginVoice(final EditText editText){
        if (editText != null) {
            if (voiceResults == null)
                voiceResults = new ArrayList<String>();
            voiceResults.clear();
            editText.setText(null);
            DialogUtil.showRecognizerDialog(GrabDetailActivity.this, new RecognizerDialogListener() {
                @Override
                public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                    // Every result, the final one too, is parsed and buffered. The final callback
                    // joins the buffer in arrival order and writes it to the field.
                    voiceResults.add(RecognizerUtil.parseIatResult(recognizerResult.getResultString()));
                    // Example: partial results "123", "45" and then a final "6" write "123456".
                    if (isLast) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String str : voiceResults)
                            stringBuilder.append(str);
                        editText.setText(stringBuilder.toString());
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // Errors only show a toast; the field stays as cleared at the start, or holds
                    // nothing new.
                    showToastMsg(speechError.getPlainDescription(true));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan or a reply with no data leaves the field unchanged. A successful scan
        // overwrites the waybill field with the "result" extra.
        if (resultCode== Activity.RESULT_OK&& data!=null){
            switch (requestCode){
                case SCAN_CODE://扫码
                    orderInputEt.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }


}
