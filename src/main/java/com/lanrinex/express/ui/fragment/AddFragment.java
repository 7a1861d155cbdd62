/*
 * Form for checking an express item into storage. The user enters an order number, courier
 * company, recipient phone, name and address, a product type, a notify type and an optional
 * pay-on-delivery price, then submits through ProductImpl. The host supplies a KeywordInput that
 * runs voice input into a given field and learns which field gained focus. Scanning and template
 * choice open other activities, and onActivityResult writes their results back into the form. A
 * successful submit clears the text fields only.
 */
package com.lanrinex.express.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Company;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.MipcaActivityCapture;
import com.lanrinex.express.ui.activity.TemplateListActivity;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.SpUtil;

import org.json.JSONObject;

/**
 * 商品入库
 */


public class AddFragment extends Fragment {

    private EditText mOrderEt, mLocationEd, mPhoneEd, mNameEd, mTimelyPriceEd;
    private Spinner mExpressCompanySp, mProductDetailSp, mNotifySp;

    private View mTimelyLayout;
    private CheckBox mTimelyPaySwitch;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CHOOSE_TEMPLATE = 1;
    private static final int SCAN_CODE = 2;
    /**
     * Stays empty until a template is picked, and is sent with every submit.
     */
    private String templateId = "";
    private TextView templateTv;
    private ProgressDialog progressDialog;

    /**
     * Implemented by the host. beginVoice starts voice input into the given field, and
     * onChangeEditView is told which of the order, phone or price fields gained focus.
     */
    public interface KeywordInput {
        void beginVoice(EditText editText);

        void onChangeEditView(EditText editText);
    }

    private KeywordInput keywordInput;

    public void setKeywordInput(KeywordInput keywordInput) {
        this.keywordInput = keywordInput;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters in fragment_add are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_add, null);
        initViewAndListener(view);

        return view;
    }

    public void initViewAndListener(View view) {
        mOrderEt = view.findViewById(R.id.order_input_et);
        mExpressCompanySp = view.findViewById(R.id.express_company);
        try {
            // The company list is read from ProductImpl's singleton when the view is created. Its
            // items become the spinner entries, and the selected Company supplies company_id on
            // submit.
            mExpressCompanySp.setAdapter(new ArrayAdapter<Company>(getActivity(), R.layout.item_spinner_textview, ProductImpl.getInstance().getCompanyList()));
        } catch (Exception e) {
            // setAdapter threw after taking the adapter over the null list and can't be called again, so the
            // spinner leaves the form before a layout pass asks that adapter for its count
            ((ViewGroup) mExpressCompanySp.getParent()).removeView(mExpressCompanySp);
            Toast.makeText(getActivity(), "快递公司数据为空,请稍后重试", Toast.LENGTH_LONG).show();
            // finish() does not end this method, so the rest of the form is still wired before the
            // activity goes away.
            getActivity().finish();
        }
        mProductDetailSp = view.findViewById(R.id.product_detail_spinner);
        mPhoneEd = view.findViewById(R.id.account_phone_et);
        mNameEd = view.findViewById(R.id.account_name_et);
        mLocationEd = view.findViewById(R.id.account_location_et);
        mNotifySp = view.findViewById(R.id.notify_type_spinner);
        mTimelyPaySwitch = view.findViewById(R.id.timely_pay_switch);
        mTimelyLayout = view.findViewById(R.id.timely_pay_layout);
        mTimelyPriceEd = view.findViewById(R.id.timely_pay_price);
        templateTv = view.findViewById(R.id.sms_template);
        mNotifySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getView() is null until onCreateView returns, so a selection callback arriving
                // before then is ignored instead of failing.
                if (getView() != null) {
                    // The template picker is shown only for the first notify option, which is the
                    // one doSubmit sends as type 1.
                    getView().findViewById(R.id.choose_template).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Focus changes on the phone, order and price fields tell the host which field is active.
        // The name and address fields are not reported.
        mPhoneEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && keywordInput != null) {
                    keywordInput.onChangeEditView(mPhoneEd);
                }
            }
        });

        mOrderEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && keywordInput != null) {
                    keywordInput.onChangeEditView(mOrderEt);
                }
            }
        });

        mTimelyPriceEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && keywordInput != null) {
                    keywordInput.onChangeEditView(mTimelyPriceEd);
                }
            }
        });
        // Defaults to the second notify option. For that option the selection listener hides the
        // template picker and doSubmit sends type 4.
        mNotifySp.setSelection(1);
        mTimelyPaySwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The price field is visible only while the switch is checked, and doSubmit
                // requires a price only in that state.
                mTimelyLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        view.findViewById(R.id.voice_input_view).setOnClickListener(listener);
        view.findViewById(R.id.scan_input_view).setOnClickListener(listener);

        view.findViewById(R.id.account_phone_voice_view).setOnClickListener(listener);
        view.findViewById(R.id.account_name_voice_view).setOnClickListener(listener);
        view.findViewById(R.id.account_location_voice_view).setOnClickListener(listener);

        view.findViewById(R.id.submit_bt).setOnClickListener(listener);
        view.findViewById(R.id.choose_template).setOnClickListener(listener);
    }


    /**
     * One handler serves every clickable view wired above, dispatched by view id. The voice
     * buttons do nothing when no KeywordInput has been set.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.submit_bt:
                    doSubmit();
                    break;
                case R.id.voice_input_view:
                    if (keywordInput != null) {
                        keywordInput.beginVoice(mOrderEt);
                    }
                    break;
                case R.id.scan_input_view:
                    // The scanned code comes back in the "result" extra and replaces whatever was
                    // typed in the order field.
                    startActivityForResult(new Intent(getActivity(), MipcaActivityCapture.class), SCAN_CODE);
                    break;
                case R.id.account_location_voice_view:
                    if (keywordInput != null) {
                        keywordInput.beginVoice(mLocationEd);
                    }
                    break;
                case R.id.account_phone_voice_view:
                    if (keywordInput != null) {
                        keywordInput.beginVoice(mPhoneEd);
                    }
                    break;
                case R.id.account_name_voice_view:
                    if (keywordInput != null) {
                        keywordInput.beginVoice(mNameEd);
                    }
                    break;
                case R.id.choose_template:
                    startActivityForResult(new Intent(getActivity(), TemplateListActivity.class), CHOOSE_TEMPLATE);
                    break;
            }
        }
    };

    /**
     * 提交信息
     */
    @SuppressWarnings("ConstantConditions")
    private void doSubmit() {
        // The order number is not required here. Only the phone is required, plus the price when
        // pay-on-delivery is checked.
        String orderId = mOrderEt.getText().toString();
        String mobile = mPhoneEd.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), "请填写收件人联系电话", Toast.LENGTH_LONG).show();
            return;
        }
        String pay_price = mTimelyPriceEd.getText().toString();
        boolean is_pay = mTimelyPaySwitch.isChecked();
        if (is_pay) {
            if (TextUtils.isEmpty(pay_price)) {
                Toast.makeText(getActivity(), "请填写到付价格", Toast.LENGTH_LONG).show();
                return;
            }
        }
        String name = mNameEd.getText().toString();
        String address = mLocationEd.getText().toString();
        Company company = (Company) mExpressCompanySp.getSelectedItem();
        String company_id = company.getId();
        // The product index is sent 1-based, so the first product option becomes 1 and the second
        // becomes 2.
        int productDetailIndex = mProductDetailSp.getSelectedItemPosition() + 1;
        // Notify type mapping: spinner index 0 gives position 1 and sends 1. Any other index sends
        // 4, so the default index 1 gives position 2 and sends 4.
        int position = mNotifySp.getSelectedItemPosition() + 1;
        // The dialog is indeterminate and cancelable, so the user can dismiss it while the request
        // continues, and the callback still runs afterwards.
        progressDialog = ProgressDialog.show(getActivity(), null, "正在提交...", true, true);
        ProductImpl.getInstance().submitProduct(orderId, company_id, mobile, name, address,
                productDetailIndex, is_pay, pay_price, position == 1 ? 1 : 4, templateId, new BaseLoadCallback.ViewCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result, boolean isError, String errorMsg) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The screen was left while the request was pending: there is no screen to
                        // show the result on.
                        if (getActivity() == null)
                            return;
                        if (isError) {
                            // This single server message opens the renew dialog instead of a
                            // toast. An error with an empty message shows nothing at all.
                            if ("短信余额不足".equals(errorMsg)) {
                                DialogUtil.showRenewDialog(getActivity(), 0);
                            } else if (!TextUtils.isEmpty(errorMsg)) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "入库成功", Toast.LENGTH_LONG).show();
                            // Only the text fields are cleared. Company, product, notify type, the
                            // pay switch and the chosen template stay for the next entry.
                            clearEditText();
                        }
                    }
                });
    }

    private void clearEditText() {
        mOrderEt.setText(null);
        mPhoneEd.setText(null);
        mTimelyPriceEd.setText(null);
        mNameEd.setText(null);
        mLocationEd.setText(null);
    }

    /*
       选择短信模板，或者扫描物流单号
        */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so the current template and
        // order number are kept.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case CHOOSE_TEMPLATE: {
                    String templateContent = data.getStringExtra("template_content");
                    // The id is kept both for the next submit and in SpUtil under "template_id".
                    // The returned content text is only displayed.
                    templateId = data.getStringExtra("template_id");
                    SpUtil.getInstance().saveStringToSp("template_id", templateId);
                    templateTv.setText(templateContent);
                }
                break;
                case SCAN_CODE: {
                    mOrderEt.setText(data.getStringExtra("result"));
                }
                break;
            }
        }
    }
}
