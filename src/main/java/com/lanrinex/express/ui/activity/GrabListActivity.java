/*
 * Screen with two tabs, pending and grabbed orders. Each tab is a fragment in a ViewPager, and the
 * TabLayout takes its labels from the adapter's page titles.
 */
package com.lanrinex.express.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.ui.fragment.GrabInFragment;
import com.lanrinex.express.ui.fragment.GrabedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单列表 待抢单 已抢单
 */
public class GrabListActivity extends BaseActivity {

    /**
     * 下标 0 待抢单，1 已抢单
     */
    private List<Fragment> fragmentList;

    @Override
    protected int getContentView() {
        return R.layout.activity_grab_list;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("抢单");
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
    protected void initViewAndListener() {
        super.initViewAndListener();
        ViewPager viewPager = findView(R.id.view_pager);
        TabLayout tabLayout = findView(R.id.grab_tab);

        fragmentList = new ArrayList<>();
        // Insertion order sets the tab order and has to match getPageTitle, which labels pages by
        // position only.
        fragmentList.add(new GrabInFragment());
        fragmentList.add(new GrabedFragment());
        // FragmentPagerAdapter first looks in the FragmentManager for a fragment it already added
        // at a position, and calls getItem only when none is found.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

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
                // Any position other than 0 gets the grabbed title; with two fragments that can
                // only be position 1.
                return position == 0 ? "待抢单" : "已抢单";
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the adapter's two titles and keeps the selected tab in step with
        // page swipes.
        tabLayout.setupWithViewPager(viewPager);
    }
}
