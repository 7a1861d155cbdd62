/*
 * Lets the user build a list of phone numbers, each paired with a product ID, and submit them in
 * one request together with the chosen SMS template. Typing an eleventh character in the phone
 * field adds a row to the adapter. With the auto-increment box checked, the ID field then
 * advances, and the last used ID is kept in preferences so the next session continues from it. The
 * template ID is read from preferences when the view is built, or taken from the template picker's
 * result, and is sent with the submit. A successful submit clears the adapter and shows the empty
 * hint again.
 */
package com.lanrinex.express.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinex.express.R;
import com.lanrinex.express.db.TemplateDao;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.activity.TemplateListActivity;
import com.lanrinex.express.ui.adapter.AdapterItemListener;
import com.lanrinex.express.ui.adapter.PhoneAdapter;
import com.lanrinex.express.utils.CommonUtil;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.SpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 批量手工添加并提交手机号码
 */
public class AddListFragment extends Fragment implements AdapterItemListener<HashMap<String, String>> {

    /**
     * Request code that onActivityResult matches to recognise the template picker's result.
     */
    private static final int CHOOSE_TEMPLATE = 1; // 模板选择

    private TextView templateContentTv; // 短信模板内容

    /**
     * notifyCb chooses the value sent as the second submit argument; productIdCb turns the
     * auto-increment of product IDs on and off.
     */
    private CheckBox notifyCb, productIdCb;

    private EditText productIdEt, productPhoneEt;  // 商品ID,商品手机号码编辑框

    private Button productAddBt;

    private RecyclerView recyclerView;

    private PhoneAdapter adapter;

    private ImageView productVoice;

    private TextView productAddHintTv; // 提示

    /**
     * Kept as a field so the submit callback can dismiss it. It is created cancelable, so the user
     * may close it while the request is still running.
     */
    private ProgressDialog progressDialog;

    /**
     * Optional host hook for voice input and for tracking which edit field has focus. While it is
     * null, the voice button and focus changes do nothing.
     */
    private AddFragment.KeywordInput keywordInput;

    public void setKeywordInput(AddFragment.KeywordInput keywordInput) {
        this.keywordInput = keywordInput;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.template_content_tv:
                    startActivityForResult(new Intent(getActivity(), TemplateListActivity.class), CHOOSE_TEMPLATE);
                    break;
                case R.id.product_add_bt:
                    doSubmitProducts();
                    break;
                case R.id.product_voice:
                    if (keywordInput != null) {
                        keywordInput.beginVoice(productPhoneEt);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so rows already added outlive a rebuilt view.
        adapter = new PhoneAdapter();
        adapter.addOnItemClick(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_add, null);
        initViewAndListener(view);
        return view;
    }

    private void initViewAndListener(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        templateContentTv = view.findViewById(R.id.template_content_tv);

        notifyCb = view.findViewById(R.id.notify_cb);
        productIdCb = view.findViewById(R.id.product_id_cb);
        productIdEt = view.findViewById(R.id.product_id_et);
        productAddBt = view.findViewById(R.id.product_add_bt);

        productVoice = view.findViewById(R.id.product_voice);
        productPhoneEt = view.findViewById(R.id.product_phone_et);
        productAddHintTv = view.findViewById(R.id.product_add_hint_tv);

        productAddBt.setOnClickListener(listener);
        productVoice.setOnClickListener(listener);
        templateContentTv.setOnClickListener(listener);
        productIdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Suggests the ID after the last stored one; with nothing stored, the default
                    // 0 gives 1.
                    productIdEt.setText(String.valueOf(SpUtil.getInstance().getIntValue("max_product_id", 0) + 1));
                } else {
                    productIdEt.setText(null);
                }
            }
        });

        productPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && keywordInput != null) {
                    keywordInput.onChangeEditView(productPhoneEt);
                }
            }
        });

        productIdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && keywordInput != null) {
                    keywordInput.onChangeEditView(productIdEt);
                }
            }
        });

        productPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field below calls this watcher again with empty text, which the
                // length check ignores, so each 11-character entry adds one row.
                if (s != null && s.length() == 11) {  // 输入满11位手机号时自动添加
                    doAdd();
                    productPhoneEt.setText(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter may already hold rows from before the view was rebuilt; in that case the
        // empty hint stays hidden.
        if (adapter.getItemCount() > 0) {
            productAddHintTv.setVisibility(View.GONE);
        }

        templateId = SpUtil.getInstance().getStringValue("template_id", "");
        // If no stored template matches the ID, the text view keeps the text it had.
        Template template = new TemplateDao().queryById(templateId);
        if (template != null) {
            templateContentTv.setText(Html.fromHtml(template.formatHtml()));
        }
        // Set after the listener is attached, so that when this changes the box's state the
        // listener fills in the next ID.
        productIdCb.setChecked(true); // 自动增加商品ID
    }

    /**
     * Both values are taken as raw text, so a row can carry an empty product ID when
     * auto-increment is off and the field is blank.
     */
    private void doAdd() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("phone", productPhoneEt.getText().toString());
        data.put("product_id", productIdEt.getText().toString());

        // 添加商品时,自动隐藏提示信息
        productAddHintTv.setVisibility(View.GONE);

        adapter.addData(data);

        if (productIdCb.isChecked()) { // 如果选中的自增商品ID
            // The ID just used becomes the stored maximum and the field moves one past it. With
            // "7" in the field, the row gets 7, 7 is saved and the field shows 8.
            int maxProductId = CommonUtil.optInt(productIdEt.getText().toString()); // 最大添加的商品Id，将数据保存起来，下次填充
            SpUtil.getInstance().saveIntToSp("max_product_id", maxProductId);
            productIdEt.setText(String.valueOf(maxProductId + 1));
        }

        // The new row is the last one, at index count minus one.
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1); // 滚动到最底部
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    /**
     * Sent with every submit. It is read from preferences when the view is created and replaced
     * when a template is picked.
     */
    private String templateId; // 模板ID

    private void doSubmitProducts() {
        String[] datas = adapter.toDatas();
        // Anything other than a two-element array with a non-empty first element is treated as no
        // phone numbers entered, and nothing is sent.
        if (datas == null || datas.length != 2 || TextUtils.isEmpty(datas[0])) {
            Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = ProgressDialog.show(getActivity(), null, "正在提交...", true, true);

        // The first element goes out as the first argument and the second element as the fourth.
        // The checkbox maps to 1 when checked and 4 otherwise.
        ProductImpl.getInstance().submitProducts(datas[0], notifyCb.isChecked() ? 1 : 4, templateId, datas[1], new BaseLoadCallback.ViewCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result, boolean isError, String errorMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The screen was left while the request was pending: there is no screen to show
                // the result on.
                if (getActivity() == null)
                    return;

                // That exact error text opens the renew dialog instead of a toast. Other non-empty
                // messages are toasted, and an empty one is dropped silently.
                if (isError) {
                    if ("短信余额不足".equals(errorMsg)) { // 短信余额不足
                        DialogUtil.showRenewDialog(getActivity(), 0);
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "入库成功", Toast.LENGTH_LONG).show();
                    // Only a successful submit empties the list; on error the rows stay so the
                    // user can submit again.
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();

                    // 全部删除提示显示
                    productAddHintTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the current template untouched.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == CHOOSE_TEMPLATE) {
            // 从模板列表页面返回
            templateId = data.getStringExtra("template_id");
            // Saved so the next view creation restores the same template.
            SpUtil.getInstance().saveStringToSp("template_id", templateId); // 将模板信息保存起来
            Template template = new TemplateDao().queryById(templateId);
            if (template != null) {
                templateContentTv.setText(Html.fromHtml(template.formatHtml()));
            }
        }
    }

    @Override
    public void onItemClickListener(HashMap<String, String> data, int position, int id) {
        // Only the row's delete control is handled; other clicks on a row are ignored.
        if (id == R.id.delete) {
            adapter.remove(position);
            adapter.notifyItemRemoved(position);
            // Shows the hint again once the last row is removed, the reverse of adding a row
            // hiding it.
            if (adapter.getItemCount() == 0) {
                productAddHintTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
