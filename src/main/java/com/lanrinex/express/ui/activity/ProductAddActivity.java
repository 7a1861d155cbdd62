/*
 * Hosts two package-entry fragments behind a radio toggle and gives them a shared on-screen number
 * pad and voice input. The radio listener hides the fragment named by currentFragmentTag, then
 * shows the chosen one, creating and adding it the first time it is needed. Fragments report their
 * active EditText through onChangeEditView, and every keypad button writes into that field;
 * beginVoice fills a field from speech recognition instead. Checking radio1 at the end of
 * initTitle fires the listener, so the screen opens on the list fragment.
 */
package com.lanrinex.express.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lanrinex.express.R;
import com.lanrinex.express.ui.fragment.AddFragment;
import com.lanrinex.express.ui.fragment.AddListFragment;
import com.lanrinex.express.utils.DialogUtil;
import com.lanrinex.express.utils.RecognizerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递录入
 */
public class ProductAddActivity extends BaseActivity implements AddFragment.KeywordInput{
    private static final String TAG="ProductAddActivity";
    /**
     * Panel holding the number pad; the keyword button shows and hides it.
     */
    private View keywordView;
    /**
     * The field the keypad writes to, set only when a fragment calls onChangeEditView; while it is
     * null, every keypad button does nothing.
     */
    private EditText editText;
    /**
     * Tag of the fragment now shown, so the next switch knows which one to hide; it is null before
     * the first switch, when nothing is hidden.
     */
    private String currentFragmentTag;
    /**
     * Pieces of one voice session; they are reset at each beginVoice call and joined when the last
     * piece arrives.
     */
    private List<String> voiceResults;

    @Override
    protected int getContentView() {
        return R.layout.activity_product_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        keywordView=findView(R.id.scan_layout);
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

    @Override
    protected void initTitle() {
        super.initTitle();
        findViewById(R.id.keyword).setOnClickListener(listener);
        findViewById(R.id.title_back_imb).setOnClickListener(listener);


        ((RadioGroup)findViewById(R.id.radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The hide, add and show steps all go into one transaction that is committed at
                // the end, so the switch is applied as one change.
                FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                Fragment hideFragment=getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
                if(hideFragment!=null)
                    ft.hide(hideFragment);
                switch (checkedId){
                    case R.id.radio1:
                        // Fragments are looked up by their class's simple name, so each one is
                        // created once and then reused by showing it again; the same tag is stored
                        // in currentFragmentTag.
                        Fragment addListFragment=getSupportFragmentManager().findFragmentByTag(AddListFragment.class.getSimpleName());
                        if(addListFragment==null){
                            // A new fragment gets this activity as its KeywordInput before it is
                            // added, so it can report its EditText and ask for voice input.
                            addListFragment=new AddListFragment();
                            ((AddListFragment) addListFragment).setKeywordInput(ProductAddActivity.this);
                            ft.add(R.id.fragment,addListFragment,AddListFragment.class.getSimpleName());
                        }
                        currentFragmentTag=AddListFragment.class.getSimpleName();
                        ft.show(addListFragment);
                        break;
                    case R.id.radio2:
                        Fragment addFragment=getSupportFragmentManager().findFragmentByTag(AddFragment.class.getSimpleName());
                        if(addFragment==null){
                            addFragment=new AddFragment();
                            ((AddFragment) addFragment).setKeywordInput(ProductAddActivity.this);
                            ft.add(R.id.fragment,addFragment,AddFragment.class.getSimpleName());
                        }
                        currentFragmentTag=AddFragment.class.getSimpleName();
                        ft.show(addFragment);
                        break;

                }
                ft.commit();
            }
        });
        ((RadioButton)findViewById(R.id.radio1)).setChecked(true);
    }

    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.keyword:
                    // isShown is false when the panel or any ancestor is hidden, so a press in
                    // that state sets the panel itself visible.
                    if(keywordView.isShown()){
                        keywordView.setVisibility(View.GONE);
                    }else{
                        keywordView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.number_1:
                    // Digits go in at the selection start. If a range is selected, the digit goes
                    // in before it and the range is kept. Example: in 123 with the cursor after 2,
                    // key 5 gives 1253.
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"1");
                    break;
                case R.id.number_2:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"2");
                    break;
                case R.id.number_3:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"3");
                    break;
                case R.id.number_4:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"4");
                    break;
                case R.id.number_5:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"5");
                    break;
                case R.id.number_6:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"6");
                    break;
                case R.id.number_7:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"7");
                    break;
                case R.id.number_8:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"8");
                    break;
                case R.id.number_9:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"9");
                    break;
                case R.id.number_0:
                    if(editText!=null)
                        editText.getText().insert(editText.getSelectionStart(),"0");
                    break;
                case R.id.number_backpace:
                    if(editText!=null){
                        // nothing to delete when the cursor is at the start
                        if(!TextUtils.isEmpty(editText.getText()) && editText.getSelectionStart()>0){
                            // Removes the one character just before the cursor; 123 with the
                            // cursor after 2 becomes 13.
                            editText.getText().delete(editText.getSelectionStart()-1, editText.getSelectionStart());
                        }
                    }
                    break;
                case R.id.number_clear:
                    if(editText!=null){
                        // Empties the whole field, wherever the cursor is.
                        editText.setText("");
                    }
                    break;
                case R.id.title_back_imb:
                    finish();
                    break;

            }
        }
    };

    @Override
    public void onChangeEditView(EditText editText) {
        // Fragments call this to point the keypad at a field; only the last field passed here gets
        // keypad input.
        this.editText=editText;
    }

    @Override
    public void beginVoice(final EditText view) {
            if(view!=null) {
                if(voiceResults==null)
                    voiceResults=new ArrayList<>();
                voiceResults.clear();
                view.setText(null);
                DialogUtil.showRecognizerDialog(this, new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                        // Every piece is gathered, the final callback's too; the final callback
                        // then joins them in arrival order.
                        voiceResults.add(RecognizerUtil.parseIatResult(recognizerResult.getResultString()));
                        if(isLast){
                            StringBuilder stringBuilder=new StringBuilder();
                            for (String string:voiceResults)
                                stringBuilder.append(string);
                            // Example: pieces 12 and 34 followed by a last piece 5 give the field
                            // 12345.
                            view.setText(stringBuilder.toString());
                        }
                    }
                    @Override
                    public void onError(SpeechError speechError) {
                        // An error is shown as a toast. The field stays empty as cleared at the
                        // start, and pieces gathered so far are never written to it.
                        showToastMsg(speechError.getPlainDescription(true));
                    }
                });
            }


    }
}
