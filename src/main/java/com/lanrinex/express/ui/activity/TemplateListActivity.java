/*
 * Shows the message template list in a pull-to-refresh RecyclerView and lets the user add, edit,
 * pick or delete a template. ProductImpl loads the list when the screen starts and again on each
 * swipe. The adapter's list is the shared state that refresh, deletion and returned results all
 * change. Add and edit open TemplateCreateActivity for a result, and onActivityResult then
 * rebuilds rows from the local TemplateDao. Picking a template hands its id and formatted text
 * back to the calling activity and closes this screen.
 */
package com.lanrinex.express.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.db.TemplateDao;
import com.lanrinex.express.model.entity.Template;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.ui.adapter.AdapterItemListener;
import com.lanrinex.express.ui.adapter.TemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplateListActivity extends BaseActivity {



    /**
     * Request code for creating a template; onActivityResult uses it to append the single new row.
     */
    private static final int ADD_TEMPLATE = 1001;
    /**
     * Request code for editing; its result triggers a full reload from the local TemplateDao
     * instead of updating one row.
     */
    private static final int EDIT_TEMPLATE = 1002;


    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the rows shown; refresh, deletion and onActivityResult all replace or change its list.
     */
    private TemplateAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_template_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        // Created before the RecyclerView is wired, so item clicks route to onItemListener from
        // the first bind.
        mAdapter = new TemplateAdapter();
        mAdapter.setOnItemClickListener(onItemListener);
        refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        findView(R.id.add_template_fb).setOnClickListener(listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        // Posted to the view's queue so the spinner is switched on after the layout is attached;
        // setting it directly here may not display it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Calling setRefreshing(true) in code does not fire the OnRefreshListener, so the first
        // load is started explicitly.
        onRefreshData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTv = findView(R.id.toolbar_title_tv);
        titleTv.setText("短信模板");
        // The toolbar's own title is blanked so only the custom title TextView is visible.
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

    /**
     * The callback replaces the adapter's data with the result and stops the spinner; isError and
     * errorMsg are not read, so whatever result arrives is shown.
     */
    public void onRefreshData() {

        ProductImpl.getInstance().loadTemplateList(new BaseLoadCallback.ViewCallback<List<Template>>() {
            @Override
            public void onResult(List<Template> result, boolean isError, String errorMsg) {
                mAdapter.setData(result);
                mAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_template_fb:
                    startActivityForResult(new Intent(TemplateListActivity.this, TemplateCreateActivity.class), ADD_TEMPLATE);
                    break;
            }
        }
    };

    AdapterItemListener<Template> onItemListener = new AdapterItemListener<Template>() {
        @Override
        public void onItemClickListener(final Template data, final int position, int id) {

            switch (id) {
                // Opens the editor with the tapped template's id; its result comes back under
                // EDIT_TEMPLATE.
                case R.id.template_edit_tv://编辑
                    if (data != null)
                        startActivityForResult(new Intent(TemplateListActivity.this, TemplateCreateActivity.class).putExtra("template_id", data.getId()), EDIT_TEMPLATE);
                    break;
                case R.id.template_choose_tv://选择
                    if (data != null) {
                        // Returns the chosen template to the activity that started this one: its
                        // id under template_id and the text from format() under template_content.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("template_id", data.getId()).putExtra("template_content", data.format()));
                        finish();
                    }
                    break;
                case R.id.template_del_tv://删除
                    // The callback hides this dialog whether the deletion failed or succeeded; on
                    // failure the server's message is toasted.
                    showProgressDialog("删除中...", true);
                    if (data != null)
                        ProductImpl.getInstance().delTemplate(data.getId(), new BaseLoadCallback.ViewCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject result, boolean isError, String errorMsg) {
                                hideProgressDialog();
                                if (isError)
                                    showToastMsg(errorMsg);
                                else {
                                    // Removes by the position captured at click time. When rows
                                    // remain, notifyItemRemoved animates just that row; when the
                                    // list becomes empty, a full notifyDataSetChanged is sent.
                                    mAdapter.getData().remove(position);
                                    if (mAdapter.getItemCount() > 0)
                                        mAdapter.notifyItemRemoved(position);
                                    else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new template is read back from TemplateDao by the id the editor returned and
        // appended at the end. Example: with 3 rows it lands at index 3, getItemCount becomes 4
        // and notifyItemInserted(3) is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_TEMPLATE && data != null) {//新增模板
            Template template = new TemplateDao().queryById(data.getStringExtra("template_id"));
            if (template != null) {
                List<Template> templateList = mAdapter.getData();
                // The adapter has no list yet if no load has finished, so a fresh one is created
                // before appending.
                if (templateList == null) {
                    templateList = new ArrayList<>();
                }
                templateList.add(template);
                mAdapter.setData(templateList);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == EDIT_TEMPLATE) {
            // An edit may change any row, so the whole list is reread from TemplateDao and
            // redrawn; the returned Intent is not read.
            List<Template> templateList = new TemplateDao().queryList();
            mAdapter.setData(templateList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
