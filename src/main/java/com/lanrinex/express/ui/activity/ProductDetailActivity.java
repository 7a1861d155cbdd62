/*
 * Sets up a delivery-notice screen. It binds the voice and scan input views, the order input, the
 * receiver and sender labels, the product, weight and reservation labels, and the confirm button
 * to fields. It also gives the toolbar a custom title and a back arrow that finishes the activity.
 * No data is written into these views here.
 */
package com.lanrinex.express.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrinex.express.R;

/**
 * 快递具体信息
 */
public class ProductDetailActivity extends BaseActivity {
    private View mVoiceInputView;
    private View mScanInputView;
    private EditText mOrderInputEt;
    private TextView mReceiveNameTv;
    private TextView mReceivePhoneTv;
    private TextView mReceiveLocationTv;
    private TextView mSendNameTv;
    private TextView mSendPhoneTv;
    private TextView mSendLocationTv;
    private TextView mProductNameTv;
    private TextView mWeightTv;
    private Button mConfirmBt;
    private TextView mReservationTimeTv;

    @Override
    protected int getContentView() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        // Each lookup expects its id in activity_product_detail; an id missing from that layout
        // leaves its field null.
        mVoiceInputView = findViewById(R.id.voice_input_view);
        mScanInputView = findViewById(R.id.scan_input_view);
        mOrderInputEt = findViewById(R.id.order_input_et);
        mReceiveNameTv = findViewById(R.id.receive_name_tv);
        mReceivePhoneTv = findViewById(R.id.receive_phone_tv);
        mReceiveLocationTv = findViewById(R.id.receive_location_tv);
        mSendNameTv = findViewById(R.id.send_name_tv);
        mSendPhoneTv = findViewById(R.id.send_phone_tv);
        mSendLocationTv = findViewById(R.id.send_location_tv);
        mProductNameTv = findViewById(R.id.product_name_tv);
        mWeightTv = findViewById(R.id.weight_tv);
        mConfirmBt = findViewById(R.id.confirm_bt);
        mReservationTimeTv = findViewById(R.id.reservation_time_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar=findView(R.id.toolbar);
        // The toolbar's own title is blanked, so the only title text is the one set on
        // toolbar_title_tv; setSupportActionBar then makes the toolbar the action bar.
        toolbar.setTitle("");
        ((TextView)findView(R.id.toolbar_title_tv)).setText("派件通知");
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
     * A press on any view that uses this listener matches no case and does nothing.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
        }
    };
}
