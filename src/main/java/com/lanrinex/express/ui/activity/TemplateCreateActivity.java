/*
 * Creates or edits an SMS template made of a parcel company, a pickup location and a contact
 * phone, with optional voice input for the two text fields. When parserIntent receives a template
 * id, the stored template pre-fills the form. setTemplate copies the form into the template before
 * a preview or a save. Saving creates or updates the template through ProductImpl depending on
 * whether it already has an id. On success the result is written to TemplateDao and its id is
 * returned to the caller.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lanrinex.express.R;
import com.lanrinex.express.db.TemplateDao;
import com.lanrinex.express.model.entity.Company;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.RecognizerUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateCreateActivity extends BaseActivity {
    private Spinner companySp;
    private EditText locationEd;
    private EditText phoneEd;
    private Button submitBt;
    private TextView contentLenghtTv;
    private TextView contentTv;
    /**
     * Stays null for a new template until setTemplate creates one; parserIntent loads it when
     * editing.
     */
    private Template template;
    /**
     * Spinner entries come straight from this list, and ArrayAdapter displays each Company through
     * its toString.
     */
    private List<Company> companyList;

    @Override
    protected int getContentView() {
        return R.layout.activity_template_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        companySp = findView(R.id.company_spinner);
        locationEd = findView(R.id.receive_location_et);
        phoneEd = findView(R.id.phone_et);
        submitBt = findView(R.id.save_bt);
        contentLenghtTv = findView(R.id.sms_count);
        contentTv = findView(R.id.sms_content);

        // The voice buttons are wired whether or not company data exists.
        findViewById(R.id.account_location_voice_view).setOnClickListener(listener);
        findViewById(R.id.phone_voice_view).setOnClickListener(listener);

        companyList = ProductImpl.getInstance().getCompanyList();
        // Without companies no template can be built, so the screen shows a toast and closes, and
        // save and preview are never wired.
        if (companyList != null && companyList.size() != 0) {
            companySp.setAdapter(new ArrayAdapter<Company>(this, R.layout.item_spinner_textview, companyList));
            if (template != null) {
                // The last matching name wins; no match leaves -1, and the selection below maps it
                // to the first entry, so a match at 2 selects 2, and a match at 0 or no match
                // selects 0.
                int index = -1;
                for (int i = 0; i < companyList.size(); i++) {
                    if (companyList.get(i).getName().equals(template.getCompany()))
                        index = i;
                }
                companySp.setSelection(index > 0 ? index : 0);
                locationEd.setText(template.getLocation());
                phoneEd.setText(template.getPhoneNumber());
            }
            submitBt.setOnClickListener(listener);
            findViewById(R.id.sms_preview).setOnClickListener(listener);
        } else {
            showToastMsg("快递公司数据为空,请稍后再试");
            finish();
        }

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("短信模板");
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
    protected void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // A non-empty id puts the screen in edit mode; a missing or empty one starts a new
        // template.
        String templateId = intent.getStringExtra("template_id");
        if (!TextUtils.isEmpty(templateId)) {
            template = new TemplateDao().queryById(templateId);
        }
    }

    private void setTemplate() {
        // Reusing the loaded object keeps its id, which makes submitTemplate update instead of
        // create.
        if (template == null) {
            template = new Template();
        }
        // Only the company's name is stored in the template, and that name is what the edit-mode
        // lookup matches on.
        Company company = (Company) companySp.getSelectedItem();
        template.setCompany(company.getName());
        template.setPhoneNumber(phoneEd.getText().toString());
        template.setLocation(locationEd.getText().toString());
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_location_voice_view:
                    beginVoice(locationEd);
                    break;
                case R.id.phone_voice_view:
                    beginVoice(phoneEd);
                    break;
                case R.id.sms_preview:
                    doPreview();
                    break;
                case R.id.save_bt:
                    submitTemplate();
                    break;
            }
        }
    };

    private void doPreview() {
        setTemplate();
        // Shows the HTML form but counts the plain format() text, so a 52-character message reads
        // "52/70".
        contentTv.setText(Html.fromHtml(template.formatHtml()));
        contentLenghtTv.setText(String.format("%s/70", template.format().length()));
    }

    private void submitTemplate() {
        setTemplate();
        // The check runs after setTemplate, so the template already holds the blank values even
        // when saving is refused.
        if (TextUtils.isEmpty(template.getLocation()) || TextUtils.isEmpty(template.getPhoneNumber())) {
            showToastMsg("请填写完整信息");
        } else {
            // An empty id means the template was never saved, so it is created; otherwise
            // putTemplate updates it.
            if (TextUtils.isEmpty(template.getId())) {
                ProductImpl.getInstance().createTemplate(template, createTemplate);
            } else {
                ProductImpl.getInstance().putTemplate(template, createTemplate);
            }
        }
    }

    /**
     * Handles the reply for both create and update.
     */
    BaseLoadCallback.ViewCallback<Template> createTemplate = new BaseLoadCallback.ViewCallback<Template>() {
        @Override
        public void onResult(Template result, boolean isError, String errorMsg) {
            if (isError) {
                showToastMsg(errorMsg);
            } else {
                // A reply with no error but a null template leaves the screen open without any
                // message.
                if (result != null) {
                    // Stores the server's version locally before returning its id, so the caller
                    // can read it from TemplateDao.
                    new TemplateDao().replace(result);
                    setResult(RESULT_OK, new Intent().putExtra("template_id", result.getId()));
                    finish();
                }
            }
        }
    };

    /**
     * Holds the pieces of the current dictation; both voice buttons share it, and each new
     * dictation clears it.
     */
    List<String> voiceResults;

    private void beginVoice(final EditText editText) {
        if (editText != null) {
            if (voiceResults == null) {
                voiceResults = new ArrayList<>();
            }
            voiceResults.clear();
            // The target field is emptied before dictation starts.
            editText.setText(null);
            DialogUtil.showRecognizerDialog(this, new RecognizerDialogListener() {
                @Override
                public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                    // Each chunk is parsed and kept, and the field is written only on the last
                    // one, joining the chunks in arrival order; for example, "138" then "0013"
                    // gives "1380013".
                    voiceResults.add(RecognizerUtil.parseIatResult(recognizerResult.getResultString()));
                    if (isLast) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String str :
                                voiceResults) {
                            stringBuilder.append(str);
                        }
                        editText.setText(stringBuilder.toString());
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // On error the parsed pieces are never written, so the field stays empty
                    // unless the user types into it.
                    showToastMsg(speechError.getPlainDescription(true));
                }
            });
        }
    }
}
