/*
 * Lets the user look up locally stored parcels by parcel code or by phone number, then shows the
 * results on two pager tabs: waiting to be signed and signed. The spinner decides the query kind
 * and the keyboard type, and the search button runs doSearch against ExpressDao. doSearch splits
 * the results by sign time and hands each list to its fragment. The scan button opens the capture
 * screen, and its returned text fills the input field.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanrinex.express.R;
import com.lanrinex.express.db.ExpressDao;
import com.lanrinex.express.model.entity.Express;
import com.lanrinex.express.ui.fragment.ReceiveFragment;
import com.lanrinex.express.ui.fragment.UnreceiveFragment;
import com.lanrinex.express.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description :获取条子列表 待签收 已签收
 */
public class ProductListActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTablayout;
    private EditText mOrderEt;
    /**
     * These constants double as spinner positions: queryType takes the selected position directly,
     * so the spinner's first entry must be the code search and its second the phone search.
     */
    public final int ORDER_CODE = 0;
    public final int ORDER_PHONE = 1;
    /**
     * A search made before the spinner reports any selection runs as a code search.
     */
    private int queryType = ORDER_CODE;
    /**
     * Request code that ties the scanner's reply back to onActivityResult.
     */
    private final int SCAN_CODE = 2;
    private FragmentPagerAdapter pagerAdapter;
    private Spinner queryTypeSpinner;
    /**
     * Order matters: doSearch casts index 0 to UnreceiveFragment and index 1 to ReceiveFragment.
     */
    private List<Fragment> fragmentList;

    @Override
    protected int getContentView() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        mViewPager = findView(R.id.view_pager);
        mTablayout = findView(R.id.product_model_tab);
        mOrderEt = findView(R.id.number_et);
        queryTypeSpinner = findView(R.id.selsct_type_spinner);
        queryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any other position is still stored but keeps the current input type, and
                // doSearch then builds no list and shows the no-record toast.
                queryType = position;
                switch (position) {
                    case ORDER_CODE:
                        mOrderEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case ORDER_PHONE:
                        mOrderEt.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fragmentList = new ArrayList<>();
        fragmentList.add(new UnreceiveFragment());
        fragmentList.add(new ReceiveFragment());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow fragmentList order: page 0 is waiting to be signed, and every
                // other page is signed.
                return position == 0 ? "待签收" : "已签收";
            }

            /**
             * After a recreation the pager shows the fragments the manager restored, not those
             * getItem returns, so the list takes the ones shown and doSearch fills them.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragmentList.set(position, fragment);
                return fragment;
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        mTablayout.setTabsFromPagerAdapter(pagerAdapter);
        // Links tab taps and page swipes in both directions.
        mTablayout.setupWithViewPager(mViewPager);
        findViewById(R.id.scan_layout).setOnClickListener(listener);
        findViewById(R.id.search_ibt).setOnClickListener(listener);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        findViewById(R.id.title_back_imb).setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back_imb:
                    finish();
                    break;
                case R.id.scan_layout:
                    startActivityForResult(new Intent(ProductListActivity.this, MipcaActivityCapture.class), SCAN_CODE);
                    break;
                case R.id.search_ibt:
                    doSearch();
                    break;
            }
        }
    };

    private void doSearch() {
        String key = mOrderEt.getText().toString();
        // Blank input stops here, before any database access.
        if (TextUtils.isEmpty(key)) {
            showToastMsg("查询不能为空");
        } else {
            List<Express> allExpressList = null;
            ExpressDao expressDao = new ExpressDao();
            switch (queryType) {
                case ORDER_CODE:
                    // A code lookup gives at most one record, which is wrapped in a one-item list
                    // so both query kinds share the split below; no match leaves the list null.
                    Express found = expressDao.queryByCode(key);
                    if (found != null) {
                        allExpressList = new ArrayList<>();
                        allExpressList.add(found);
                    }
                    break;
                case ORDER_PHONE:
                    allExpressList = expressDao.queryByPhone(key);
                    break;

            }
            // If CommonUtil.isEmpty judges the result empty, only the toast appears and both
            // fragments keep what they last showed.
            if (!CommonUtil.isEmpty(allExpressList)) {
                List<Express> receiveExpressList = new ArrayList<>();
                List<Express> unreceiveExpressList = new ArrayList<>();
                int size = allExpressList.size();
                // Walks backwards, so each list holds records in the reverse of DAO order; for
                // example, DAO results A, B, C, all unsigned, reach the fragment as C, B, A.
                for (int i = size - 1; i >= 0; i--) {
                    Express express = allExpressList.get(i);
                    // A record counts as signed only when its sign time is non-empty; null or ""
                    // means it is still waiting.
                    if (TextUtils.isEmpty(express.getSign_time())) {
                        unreceiveExpressList.add(express);
                    } else {
                        receiveExpressList.add(express);
                    }
                }
                ((UnreceiveFragment) fragmentList.get(0)).setLocalData(unreceiveExpressList);
                ((ReceiveFragment) fragmentList.get(1)).setLocalData(receiveExpressList);
                // Switches tabs only when the waiting tab is showing and has nothing; for example,
                // a phone search that returns two signed parcels while tab 0 is open moves to tab
                // 1.
                if (CommonUtil.isEmpty(unreceiveExpressList) && mViewPager.getCurrentItem() == 0) {
                    mViewPager.setCurrentItem(1);
                }
            } else {
                showToastMsg("本地库暂无记录!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a reply with no data leaves the field untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case SCAN_CODE:
                    // Only fills the field; the user still presses search to run the query.
                    mOrderEt.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }
}
