/*
 * Shows the rating and comment left on an order. The order arrives serialized in the launching
 * intent under the key "order", and parserIntent stores it or finishes the screen.
 * initViewAndListener binds the views, fills the order fields straight from that object, and then
 * calls loadComment. loadComment fetches the comment by the order's id and, on success, fills the
 * text, time, stars and tag chips from the callback. initTitle sets up a toolbar with a separate
 * title view and a back arrow that finishes the activity.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Comment;
import com.lanrinex.express.model.entity.Order;
import com.lanrinex.express.model.impl.BaseLoadCallback;
import com.lanrinex.express.model.impl.ProductImpl;
import com.lanrinex.express.utils.CommonUtil;
import com.lanrinex.express.widget.flowlayout.FlowLayout;
import com.lanrinex.express.widget.flowlayout.TagAdapter;
import com.lanrinex.express.widget.flowlayout.TagFlowLayout;

import java.util.List;

public class CommentActivity extends BaseActivity{

    private TagFlowLayout flow_layout;
    private RatingBar ratingBar;
    private TextView product_name_tv;
    private TextView order_id_tv;
    private TextView order_code_tv;
    private TextView create_time_tv;
    private TextView done_time_tv;
    private TextView comment_tv;
    private TextView comment_time_tv;
    private TextView send_name_tv;

    /**
     * Set only by parserIntent. initViewAndListener reads it without a null check, so it depends
     * on parserIntent having found the extra.
     */
    private Order order;

    @Override
    protected int getContentView() {
        return R.layout.activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();

        send_name_tv= findView(R.id.send_name_tv);
        product_name_tv= findView(R.id.product_name_tv);
        order_id_tv= findView(R.id.order_id_tv);
        order_code_tv= findView(R.id.order_code_tv);
        create_time_tv= findView(R.id.create_time_tv);
        done_time_tv= findView(R.id.done_time_tv);

        comment_tv= findView(R.id.comment_tv);
        comment_time_tv= findView(R.id.comment_time_tv);

        ratingBar= findView(R.id.ratingBar);
        flow_layout= findView(R.id.flow_layout);

        // Only the sender's name passes through CommonUtil.hideName; the other order fields are
        // shown as given.
        send_name_tv.setText(CommonUtil.hideName(order.getSendAccountName()));
        product_name_tv.setText(order.getProductName());
        order_id_tv.setText(order.getOrderId());
        order_code_tv.setText(order.getOrderCode());
        create_time_tv.setText(order.getCreateTime());
        done_time_tv.setText(order.getAddTime());

        // Called last, so every view field is assigned before the callback can write to them.
        loadComment();
    }

    private void loadComment(){
        showProgressDialog("正在加载...",true);
        ProductImpl.getInstance().getComment(
                order.getId(), new BaseLoadCallback.ViewCallback<Comment>() {
                    @Override
                    public void onResult(Comment result, boolean isError, String errorMsg) {
                        // Hidden before the branch, so the dialog closes on both the error path
                        // and the success path.
                        hideProgressDialog();
                        // A null result with no error flag is also handled as a failure, and the
                        // toast shows errorMsg whatever it holds.
                        if (isError || result == null){
                            showToastMsg(errorMsg);
                            return;
                        }
                        comment_tv.setText(result.getContent());
                        comment_time_tv.setText("评价时间:"+result.getAdd_time());
                        ratingBar.setRating(result.getStarNum());
                        List<String> tags = result.getTagList();

                        // Builds a fresh adapter for each loaded comment. Each tag becomes one
                        // TextView inflated from item_tag_textview with no parent, so the flow
                        // layout attaches it itself.
                        flow_layout.setAdapter(new TagAdapter<String>(tags) {
                            @Override
                            public View getView(FlowLayout parent, int position, String o) {
                                TextView tv= (TextView) View.inflate(parent.getContext(), R.layout.item_tag_textview,null);
                                tv.setText(o);
                                return tv;
                            }
                        });
                    }
                });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        // Blanked before setSupportActionBar, so the toolbar's own title stays empty and only the
        // separate title TextView shows text.
        toolbar.setTitle("");
        ((TextView) findView(R.id.toolbar_title_tv)).setText("评价详情");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
            }
        });
    }

    @Override
    protected void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if (intent != null)
            order= (Order) intent.getSerializableExtra("order");

        // This covers both a missing intent and a missing extra. The finishing screen skips the rest
        // of set-up, which reads order.
        if (order == null){
            // Finishing here does not end the current call, so set-up after parserIntent still has
            // to cope with a finishing screen.
            showToastMsg("数据出错,请稍后再试");
            finish();
        }
    }
}
